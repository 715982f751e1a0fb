// Stand-in for Android-PullToRefresh's PullToRefreshBase: header label, refreshable view, footer label; a drag or pullFromStart/pullFromEnd starts a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has DISABLED and MANUAL_REFRESH_ONLY, which this stub lacks.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean start() {
            return this != PULL_FROM_END;
        }

        boolean end() {
            return this != PULL_FROM_START;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * A plain centred text row, whereas the library's loading layout also shows an image or
     * progress indicator and a last-updated line.
     */
    private static class LoadingLayout extends TextView {
        CharSequence pullLabel, refreshingLabel, releaseLabel;

        LoadingLayout(Context context, CharSequence pull, CharSequence refreshing, CharSequence release) {
            super(context);
            pullLabel = pull;
            refreshingLabel = refreshing;
            releaseLabel = release;
            setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(0, pad, 0, pad);
            setVisibility(GONE);
        }

        void show(CharSequence label) {
            setText(label);
            setVisibility(VISIBLE);
        }
    }

    /**
     * Only the three labels can be set here; the library's proxy also sets the last-updated label
     * and the loading drawable.
     */
    public static class LoadingLayoutProxy {
        private final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

        public void setPullLabel(CharSequence label) {
            for (LoadingLayout l : layouts) l.pullLabel = label;
        }

        public void setRefreshingLabel(CharSequence label) {
            for (LoadingLayout l : layouts) l.refreshingLabel = label;
        }

        public void setReleaseLabel(CharSequence label) {
            for (LoadingLayout l : layouts) l.releaseLabel = label;
        }
    }

    private static final int RESET = 0, PULLING = 1, RELEASE = 2, REFRESHING = 3;

    private final T refreshableView;
    private final LoadingLayout header, footer;
    private final int touchSlop;
    private final float pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private int state = RESET;
    private boolean fromStart, dragging;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
        header = new LoadingLayout(context, "下拉刷新", "正在刷新...", "放开以刷新");
        footer = new LoadingLayout(context, "上拉加载更多", "正在加载...", "放开以加载");
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) proxy.layouts.add(header);
        if (includeEnd) proxy.layouts.add(footer);
        return proxy;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return state == REFRESHING;
    }

    /**
     * Both rows are hidden at once, where the library scrolls the header back into hiding with an
     * animation.
     */
    public final void onRefreshComplete() {
        state = RESET;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    // Same as a finished pull-down gesture; false when the mode or a running refresh forbids it.
    public final boolean pullFromStart() {
        return refresh(true);
    }

    // Same as a finished pull-up gesture.
    public final boolean pullFromEnd() {
        return refresh(false);
    }

    private boolean refresh(boolean start) {
        if (isRefreshing() || !(start ? mode.start() : mode.end())) {
            return false;
        }
        fromStart = start;
        state = REFRESHING;
        LoadingLayout l = start ? header : footer;
        l.show(l.refreshingLabel);
        if (onRefreshListener2 != null) {
            if (start) onRefreshListener2.onPullDownToRefresh(this);
            else onRefreshListener2.onPullUpToRefresh(this);
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        return true;
    }

    private boolean track(MotionEvent ev) {
        if (isRefreshing()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.start() && isReadyForPullStart()) {
                        dragging = fromStart = true;
                    } else if (dy < 0 && mode.end() && isReadyForPullEnd()) {
                        dragging = true;
                        fromStart = false;
                    }
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging && !track(ev)) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(ev);
        }
        LoadingLayout l = fromStart ? header : footer;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The drag only changes the label text; in the library the content moves with the
                // finger as the header scrolls into view.
                state = Math.abs(ev.getY() - downY) > pullDistance ? RELEASE : PULLING;
                l.show(state == RELEASE ? l.releaseLabel : l.pullLabel);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean release = state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP;
                onRefreshComplete();
                if (release) refresh(fromStart);
                break;
        }
        return true;
    }
}
