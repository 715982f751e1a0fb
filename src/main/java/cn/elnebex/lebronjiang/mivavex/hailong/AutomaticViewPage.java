/*
 * A single self-reposting Runnable on the view's Handler does the paging: each tick advances one
 * page and queues the next. A tick returns without reposting when there is no adapter, there is
 * one page or fewer, or a finger is down, and after that only a touch release, an attach or
 * stopScrollAndAutoScroll starts it again. The setCurrentItem override turns the index just past
 * the last page into 0, which produces the wrap.
 */
package cn.elnebex.lebronjiang.mivavex.hailong;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pages forward every 4000 ms while untouched, and wraps from the last page to the first. The
 * timer starts with the XML-inflation constructor and on each attach to a window, and stops on
 * detach.
 */
public class AutomaticViewPage extends ViewPager{
	private PagerAdapter pagerAdapter;
	private final static int POST_DELAYED_TIME = 4000;
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, then read by each tick.
	 */
	private boolean touching;
	
	private Handler handler = new Handler();
	
	public AutomaticViewPage(Context context) {
		super(context);
	}


	public AutomaticViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler.postDelayed(runnable, POST_DELAYED_TIME);		
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() == null){ return; }
			
			if (getAdapter().getCount() <= 1){ return; }
			
			if (touching){ return; }
			
			// Drops any other queued copy, for example when both the constructor and the attach
			// posted one, so only one chain goes on.
			handler.removeCallbacks(runnable);
			setCurrentItem(getCurrentItem() + 1, true);
			handler.postDelayed(runnable, POST_DELAYED_TIME);
		}
	};
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		this.pagerAdapter = adapter;
	}
	
	@Override
	public PagerAdapter getAdapter() {
		return pagerAdapter;
	}
	
	@Override
	public int getCurrentItem() {
		return super.getCurrentItem();
	}
	
	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}
	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// Needs setAdapter to have been called first. Only an index equal to the count wraps: with
		// 3 pages, 2 + 1 = 3 becomes 0.
		item = (item == pagerAdapter.getCount()) ? 0 : item;
		super.setCurrentItem(item, smoothScroll);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN){
			touching = true;
			handler.removeCallbacks(runnable);

		}else if (ev.getAction() == MotionEvent.ACTION_UP ||
				ev.getAction() == MotionEvent.ACTION_CANCEL){
			touching = false;
			handler.postDelayed(runnable, POST_DELAYED_TIME);
		}

		return super.onTouchEvent(ev);
	}
	
	public void stopScrollAndAutoScroll(){
		handler.postDelayed(runnable, POST_DELAYED_TIME);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.postDelayed(runnable, POST_DELAYED_TIME);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}
	
}
