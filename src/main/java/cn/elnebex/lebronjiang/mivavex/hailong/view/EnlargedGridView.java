/*
 * Makes a GridView as tall as all its rows together.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures all its rows, for use inside list rows and scrolling parents.
 */
public class EnlargedGridView extends GridView {

	public EnlargedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a very large size lets GridView measure every row; shifting right
		// by 2 keeps the size within the 30 bits a MeasureSpec holds beside its mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
