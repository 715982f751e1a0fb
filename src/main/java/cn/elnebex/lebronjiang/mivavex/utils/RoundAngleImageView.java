/*
 * Draws an ImageView clipped to a rounded rectangle covering the whole view, with corner radii
 * read once from layout attributes in the constructor.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.Mivavex.R;

/**
 * ImageView drawn with rounded corners; corner radii from the roundWidth/roundHeight attributes
 * (default 5dp).
 */
public class RoundAngleImageView extends ImageView {

    private float roundWidth;
    private float roundHeight;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5 dp in pixels, e.g. 7.5 px at density 1.5; getDimension also returns pixels, so both
        // radii share one unit.
        float def = 5 * context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
        roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, def);
        roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, def);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        // roundWidth is the horizontal and roundHeight the vertical radius of each corner.
        clipPath.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
        // restoreToCount returns the canvas to the state saved here, dropping the clip before
        // anything else draws.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
