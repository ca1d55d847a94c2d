// Stands in for the pull-to-refresh library's list (not served as a jar): a real ListView, no header
// rows, so item positions are the adapter's; refreshed by a drag past its top or end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean atStart() {
        return view.getChildCount() == 0
                || view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }

    @Override
    protected boolean atEnd() {
        int n = view.getChildCount();
        return n == 0 || view.getLastVisiblePosition() == view.getCount() - 1
                && view.getChildAt(n - 1).getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        view.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        view.setOnItemClickListener(l);
    }
}
