// Stand-in for the MaterialRefreshLayout library's MaterialRefreshLayout (not on a registry): a
// container around a scrolling view (a RecyclerView). Pulling down while the view is at its top starts
// a refresh, pulling up while it is at its end starts a load-more (when enabled); a progress spinner
// shows at the top or bottom until finishRefresh() or finishRefreshLoadMore() is called.
package com.cjj;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final ProgressBar headerProgress;
    private final ProgressBar footerProgress;
    private final int touchSlop;
    private final float pullDistance;
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 64 * getResources().getDisplayMetrics().density;
        headerProgress = addProgress(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footerProgress = addProgress(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addProgress(int gravity) {
        ProgressBar progress = new ProgressBar(getContext());
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return progress;
    }

    /** Colours the spinners (with the first colour). */
    public void setProgressColors(int[] colors) {
        // MaterialRefreshLayout's own spinner cycles through every colour of the array. This stub
        // tints both spinners with colors[0] alone and ignores the rest.
        headerProgress.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        footerProgress.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh: hides the top spinner and accepts the next pull down. */
    public void finishRefresh() {
        refreshing = false;
        headerProgress.setVisibility(GONE);
    }

    /** Ends a load-more: hides the bottom spinner and accepts the next pull up. */
    public void finishRefreshLoadMore() {
        loadingMore = false;
        footerProgress.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                return (dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // downY was taken in onInterceptTouchEvent, which sees every ACTION_DOWN.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            // Nothing moves while the finger drags here, and the spinner appears only on release
            // once the pull passes pullDistance. MaterialRefreshLayout's header instead grows with
            // the pull and draws its wave before the refresh starts.
            if (dy > pullDistance && canPullDown()) {
                refreshing = true;
                show(headerProgress);
                if (listener != null) {
                    listener.onRefresh(this);
                }
            } else if (dy < -pullDistance && canPullUp()) {
                loadingMore = true;
                show(footerProgress);
                if (listener != null) {
                    listener.onRefreshLoadMore(this);
                }
            }
        }
        return true;
    }

    private void show(ProgressBar progress) {
        progress.setVisibility(VISIBLE);
        progress.bringToFront();
    }

    private boolean canPullDown() {
        return !refreshing && !contentCanScroll(-1);
    }

    private boolean canPullUp() {
        return loadMore && !loadingMore && !contentCanScroll(1);
    }

    private boolean contentCanScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }
}
