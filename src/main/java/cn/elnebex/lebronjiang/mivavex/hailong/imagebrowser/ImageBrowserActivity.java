/*
 * Opens a swipeable gallery: the activity reads the picture list from its intent, and a pager
 * builds one ZoomImageView per page while a label tracks the page number. Each ZoomImageView owns
 * a TouchGestureDetector that feeds it drag, fling and scale callbacks, all applied to one matrix
 * holding the picture's placement. The zoom level decides whether the pager may take a swipe, so
 * paging and panning never share one gesture.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.imagebrowser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.hailong.adapter.GalleryDisplayGroupAdapter;
import cn.elnebex.lebronjiang.mivavex.hailong.photoview.gestures.GestureDetector;
import cn.elnebex.lebronjiang.mivavex.hailong.photoview.gestures.OnGestureListener;

import com.Mivavex.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen pager over the pictures in the extra "imageUrl" (URLs, or local paths when
 * "isFileList" is set), starting at "position". Pictures zoom with two fingers and pan when zoomed.
 */
public class ImageBrowserActivity extends Activity {

	/** Set by a chat before it opens the browser, so that the chat does not reload on return. */
	public static boolean NOCHANGE = false;

	private ArrayList<String> urls;
	private boolean isFileList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);
		// A missing extra becomes an empty list, so the adapter and label never see null.
		urls = getIntent().getStringArrayListExtra("imageUrl");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		isFileList = getIntent().getBooleanExtra("isFileList", false);
		final TextView index = (TextView) findViewById(R.id.image_browser_index);
		ViewPager pager = (ViewPager) findViewById(R.id.image_browser_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built fresh, not reused; the new view has no size yet, so fitting
				// waits until onSizeChanged.
				ZoomImageView imageView = new ZoomImageView(ImageBrowserActivity.this);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if (isFileList) {
					imageView.setImageBitmap(GalleryDisplayGroupAdapter.getZoomBitmapFromURI(urls.get(position),
							getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
				} else {
					Glide.with(ImageBrowserActivity.this).load(urls.get(position)).into(imageView);
				}
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// One-based: the third of five pictures shows 3/5.
				index.setText((position + 1) + "/" + urls.size());
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position);
		// The start is clamped for the label, e.g. position 9 with 5 pictures shows 5/5, and an
		// empty list shows 0/0.
		index.setText((Math.min(position, urls.size() - 1) + 1) + "/" + urls.size());
	}

	/** Turns touch events into drag, fling and scale callbacks. */
	static class TouchGestureDetector implements GestureDetector {
		/**
		 * Must be set before the first event; every callback uses it without a null check.
		 */
		private OnGestureListener listener;
		private final ScaleGestureDetector scaleDetector;
		private final float minFling;
		private VelocityTracker velocity;
		private float lastX, lastY;

		TouchGestureDetector(Context context) {
			minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Fed first so isInProgress is current when ACTION_MOVE chooses between dragging and
			// leaving the movement to the pinch.
			scaleDetector.onTouchEvent(ev);
			// The average of the pointers, so that adding or lifting a finger does not jump.
			float x = 0, y = 0;
			for (int i = 0; i < ev.getPointerCount(); i++) {
				x += ev.getX(i) / ev.getPointerCount();
				y += ev.getY(i) / ev.getPointerCount();
			}
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					velocity = VelocityTracker.obtain();
					velocity.addMovement(ev);
					break;
				case MotionEvent.ACTION_MOVE:
					if (!scaleDetector.isInProgress()) {
						listener.onDrag(x - lastX, y - lastY);
					}
					if (velocity != null) {
						velocity.addMovement(ev);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (velocity != null) {
						velocity.addMovement(ev);
						// 1000 gives pixels per second, the unit of minFling; either axis reaching
						// it is enough, e.g. vx 50 and vy 900 against a minimum of 150 fling.
						velocity.computeCurrentVelocity(1000);
						float vx = velocity.getXVelocity(), vy = velocity.getYVelocity();
						if (Math.max(Math.abs(vx), Math.abs(vy)) >= minFling) {
							listener.onFling(x, y, vx, vy);
						}
					}
					// fall through
				case MotionEvent.ACTION_CANCEL:
					if (velocity != null) {
						velocity.recycle();
						velocity = null;
					}
					break;
			}
			// Updated on every event, finger changes included, so each move's delta starts from
			// the current centroid.
			lastX = x;
			lastY = y;
			return true;
		}

		@Override
		public boolean isScaling() {
			return scaleDetector.isInProgress();
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			this.listener = listener;
		}
	}

	/** A picture fitted to the view that can be zoomed (1x to 4x) and moved around when zoomed. */
	static class ZoomImageView extends ImageView implements OnGestureListener {
		private static final float MAX_SCALE = 4f;
		private final Matrix matrix = new Matrix();
		private final RectF rect = new RectF();
		private final GestureDetector detector;
		private final OverScroller scroller;
		/**
		 * Zoom relative to the fitted size, from 1 to MAX_SCALE; 1 means fit placed the whole
		 * picture.
		 */
		private float scale = 1f;

		ZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			detector = new TouchGestureDetector(context);
			detector.setOnGestureListener(this);
			scroller = new OverScroller(context);
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			super.setImageDrawable(drawable);
			fit();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			fit();
		}

		/** Shows the whole picture centred, at scale 1. */
		private void fit() {
			Drawable d = getDrawable();
			// Without a drawable size or a laid-out view there is nothing to fit; a later call
			// completes it.
			if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
				return;
			}
			scale = 1f;
			// CENTER keeps the aspect ratio: a 2000x1000 picture in a 1000x1600 view becomes
			// 1000x500 starting at y 550.
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			setImageMatrix(matrix);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// A new touch stops a running fling, so the finger catches the picture.
				scroller.forceFinished(true);
			}
			detector.onTouchEvent(ev);
			// While zoomed the pager must not take the gesture as a page swipe.
			getParent().requestDisallowInterceptTouchEvent(scale > 1.01f || detector.isScaling());
			return true;
		}

		@Override
		public void onDrag(float dx, float dy) {
			// A scale up to 1.01 counts as unzoomed: the picture does not pan and page swipes pass
			// through.
			if (scale > 1.01f) {
				matrix.postTranslate(dx, dy);
				keepInside();
			}
		}

		@Override
		public void onFling(float startX, float startY, float velocityX, float velocityY) {
			if (scale <= 1.01f) {
				return;
			}
			mapped();
			// Offsets start at 0,0, and the bounds are how far the picture may travel before an
			// edge meets the view, e.g. spanning -500 to 1500 in a 1000-wide view gives -500 to
			// 500.
			scroller.fling(0, 0, (int) velocityX, (int) velocityY,
					(int) Math.min(0, getWidth() - rect.right), (int) Math.max(0, -rect.left),
					(int) Math.min(0, getHeight() - rect.bottom), (int) Math.max(0, -rect.top));
			ViewCompat.postOnAnimation(this, new Runnable() {
				int lastX, lastY;

				@Override
				public void run() {
					if (scroller.computeScrollOffset()) {
						// Applies only the change since the last frame, then reposts until the
						// scroller finishes.
						matrix.postTranslate(scroller.getCurrX() - lastX, scroller.getCurrY() - lastY);
						lastX = scroller.getCurrX();
						lastY = scroller.getCurrY();
						keepInside();
						ViewCompat.postOnAnimation(ZoomImageView.this, this);
					}
				}
			});
		}

		@Override
		public void onScale(float scaleFactor, float focusX, float focusY) {
			// Clamped to 1..4, e.g. scale 3 times 1.5 gives 4, applied as a 4/3 step around the
			// pinch focus.
			float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
			if (target == 1f) {
				// At 1 the matrix is rebuilt by fit, dropping any leftover translation so the
				// picture is exactly centred.
				fit();
				return;
			}
			matrix.postScale(target / scale, target / scale, focusX, focusY);
			scale = target;
			keepInside();
		}

		private void mapped() {
			Drawable d = getDrawable();
			rect.set(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
			matrix.mapRect(rect);
		}

		/** Centres a side smaller than the view, else keeps the view covered. */
		private void keepInside() {
			mapped();
			// For a 1000-wide view: an 800-wide picture at left 50 moves by 50 to be centred; a
			// 2000-wide one at left 100 moves by -100 to close the gap; one spanning -300 to 1700
			// stays.
			float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
					: rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
			float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
					: rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
			matrix.postTranslate(dx, dy);
			// This is the only place besides fit that hands the matrix to the view, so drag, fling
			// and scale all show through here.
			setImageMatrix(matrix);
		}
	}
}
