/*
 * Draws a regular pentagon outline in white, point up, with thin spokes from each corner to its
 * centre, inside a 2px margin. onMeasure keeps height at RATE times width. onDraw takes the
 * circumradius from the view width, so the shape matches the measured size only while that ratio
 * holds.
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

public class PentagonView extends View {
	
	public static final float SIN72 = (float)Math.sin(Math.PI/5*2);
	public static final float COS72 = (float)Math.cos(Math.PI/5*2);
	public static final float SIN36 = (float)Math.sin(Math.PI/5);
	public static final float COS36 = (float)Math.cos(Math.PI/5);
	/**
	 * Height over width for a pentagon with circumradius r: the width is 2·r·sin72 and the height
	 * is r·(1+cos36), which gives about 1.809 / 1.902 ≈ 0.951.
	 */
	final static float RATE = (1+COS36) / (2*SIN72);
	static float MIN_WIDTH = 100;
	final static float MIN_HEIGHT = RATE * MIN_WIDTH;
	
	Paint paint = new Paint();
	Path path = new Path();
	
	public PentagonView(Context context) {
		super(context);
	}
	
	public PentagonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor reads the dimension resource. It writes the static MIN_WIDTH, so
		// every instance shares the value, while MIN_HEIGHT was fixed at class load from the
		// initial 100.
		MIN_WIDTH = context.getResources().
				getDimensionPixelSize(R.dimen.pentagon_width);
	}
	
	public PentagonView(Context context, AttributeSet attrs, int defStyle) {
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
			 height = width * RATE;
			 
		 } else if (heightMode == MeasureSpec.EXACTLY) {
			 
			 height = heightSize;
			 width = height / RATE;
			 
		 } else {
			 
			 width = MIN_WIDTH;
			 // Height is recomputed from the current MIN_WIDTH rather than taken from MIN_HEIGHT,
			 // so it follows the resource value.
			 height = RATE * MIN_WIDTH;
			 
		 }
		 
		 setMeasuredDimension((int)width, (int)height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();//预留2px边距
		canvas.translate(2, 2);
		
		// The circumradius comes from the width minus the 2px margin on each side: a width of 104
		// gives 100 / (2·0.951), about 52.6.
		float radius = (getWidth()-4) / (2*SIN72);
		
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(getContext().getResources()
				.getDimensionPixelSize(R.dimen.pentagon_stroke_width_big));
		paint.setStyle(Style.STROKE);
		// The reset clears the outline left by the previous draw, so segments do not build up
		// across redraws.
		path.reset();
		path.moveTo(SIN72*radius, 0);
		path.lineTo(2*SIN72*radius, (1-COS72)*radius);
		path.lineTo((SIN72+SIN36)*radius, (1+COS36)*radius);
		path.lineTo((SIN72-SIN36)*radius, (1+COS36)*radius);
		path.lineTo(0, (1-COS72)*radius);
		path.close();
		canvas.drawPath(path, paint);
		
		paint.setStrokeWidth(getContext().getResources()
				.getDimensionPixelSize(R.dimen.pentagon_stroke_width_small));
		// The centre sits at (SIN72·r, r), and each line runs from one of the five corners to it.
		canvas.drawLine(SIN72*radius,0, SIN72*radius, radius, paint);
		canvas.drawLine(2*SIN72*radius, (1-COS72)*radius, SIN72*radius, radius, paint);
		canvas.drawLine((SIN72+SIN36)*radius, (1+COS36)*radius, SIN72*radius, radius, paint);
		canvas.drawLine((SIN72-SIN36)*radius, (1+COS36)*radius, SIN72*radius, radius, paint);
		canvas.drawLine(0, (1-COS72)*radius, SIN72*radius, radius, paint);
		canvas.restore();
		
	}

}
