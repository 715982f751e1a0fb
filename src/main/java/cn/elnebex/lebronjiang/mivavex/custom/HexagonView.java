/*
 * Draws a filled hexagon with a point at the top, split by three white lines that join opposite
 * corners. onMeasure sizes the view from whichever dimension the parent fixes, keeping width equal
 * to height times RATE. onDraw takes the side length from the measured height alone, so the
 * drawing fills the view only when that ratio holds.
 */
package cn.elnebex.lebronjiang.mivavex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.Mivavex.R;

public class HexagonView extends View {
	
	/**
	 * RATE is sqrt(3)/2, about 0.866: a regular hexagon with a point at the top and side s is 2s
	 * tall and 2·s·RATE wide, so width = height × RATE.
	 */
	public static final float RATE = (float) (Math.sqrt(3) / 2);
	final static float MIN_WIDTH = 100;
	final static float MIN_HEIGHT = MIN_WIDTH / RATE;
	
	Paint paint = new Paint();
	Path path = new Path();

	public HexagonView(Context context) {
		super(context);
	}
	
	public HexagonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HexagonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		 int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		 int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		 int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		 
		 float width, height;
		 if (widthMode == MeasureSpec.EXACTLY
				 && heightMode == MeasureSpec.EXACTLY) {
			 
			 width = widthSize;
			 height = heightSize;
			 
		 } else if (widthMode == MeasureSpec.EXACTLY) {
			 
			 width = widthSize;
			 // Only the width is fixed, so height follows from it: a width of 173px gives a height
			 // of 173 / 0.866, about 200.
			 height = width / RATE;
			 
		 } else if (heightMode == MeasureSpec.EXACTLY) {
			 
			 height = heightSize;
			 width = height * RATE;
			 
		 } else {
			 
			 // When neither side is fixed, the size falls back to 100 wide by about 115 tall after
			 // the int cast, and any AT_MOST limit is not consulted.
			 width = MIN_WIDTH;
			 height = MIN_HEIGHT;
			 
		 }
		 
		 setMeasuredDimension((int)width, (int)height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Half the height is the side length: a height of 200 gives a side of 100, and the corners
		// span x from 0 to about 173.
		float sidelen = getHeight()/2;
		
		//画六边形
		paint.setColor(getResources().getColor(R.color.bg_hexagon));
		paint.setStyle(Style.FILL);
		path.moveTo(sidelen*RATE, 0);
		path.lineTo(sidelen*RATE*2, sidelen/2);
		path.lineTo(sidelen*RATE*2, sidelen/2*3);
		path.lineTo(sidelen*RATE, sidelen*2);
		path.lineTo(0, sidelen/2*3);
		path.lineTo(0, sidelen/2);
		path.close();
		canvas.drawPath(path, paint);
		
		//画分割线
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		canvas.drawLine(sidelen*RATE, 0, sidelen*RATE, sidelen*2, paint);
		canvas.drawLine(0, sidelen/2, RATE*sidelen*2, sidelen/2*3, paint);
		canvas.drawLine(RATE*sidelen*2, sidelen/2, 0, sidelen/2*3, paint);
	}

}
