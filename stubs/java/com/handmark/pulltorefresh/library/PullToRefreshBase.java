// Stands in for the pull-to-refresh library's base view (not served as a jar): wraps a refreshable
// view; a drag past its start or end (as the Mode allows) calls the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    /**
     * The library's Mode also offers DISABLED and MANUAL_REFRESH_ONLY, which this stub leaves out;
     * its default of PULL_FROM_START matches the library.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean start() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean end() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T view;
    private final ProgressBar progress;
    private final int slop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private float downY;
    private int pull; // 1 pulling from the start, -1 from the end, 0 not pulling
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        view = createRefreshableView(context);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress);
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean atStart();

    protected abstract boolean atEnd();

    public T getRefreshableView() {
        return view;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> l) {
        listener = l;
        listener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> l) {
        listener2 = l;
        listener = null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Hides the indicator; until then a new pull does not refresh again. */
    public void onRefreshComplete() {
        refreshing = false;
        progress.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pull = 0;
            return false;
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(e.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        float dy = e.getY() - downY;
        if (action == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pull = 0;
        } else if (action == MotionEvent.ACTION_MOVE && startPull(dy)) {
            view.setTranslationY(pull > 0 ? Math.max(0, dy) / 2 : Math.min(0, dy) / 2);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setTranslationY(0);
            // A pull refreshes once the drag passes three touch slops, whereas the library waits
            // until the drag passes its loading layout's height. The stub also shows a bare
            // ProgressBar in place of the library's header and footer layouts.
            if (action == MotionEvent.ACTION_UP && pull * dy > 3 * slop) {
                refresh(pull > 0);
            }
            pull = 0;
        }
        return true;
    }

    /** Starts a pull when the drag passed the touch slop towards an edge the view is at and the mode allows. */
    private boolean startPull(float dy) {
        if (pull == 0 && !refreshing) {
            pull = dy > slop && mode.start() && atStart() ? 1 : dy < -slop && mode.end() && atEnd() ? -1 : 0;
        }
        return pull != 0;
    }

    private void refresh(boolean fromStart) {
        refreshing = true;
        progress.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | (fromStart ? Gravity.TOP : Gravity.BOTTOM)));
        progress.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh(this);
        } else if (listener2 != null && fromStart) {
            listener2.onPullDownToRefresh(this);
        } else if (listener2 != null) {
            listener2.onPullUpToRefresh(this);
        }
    }
}
