/*
 * Stand-in for the handmark Android-PullToRefresh library's PullToRefreshListView (the library is
 * not served by any registry): PullToRefreshBase around a ListView (id android.R.id.list). The
 * list's first row is a header that shows the refreshing indicator while a pull from the start
 * refreshes, so adapter rows start at list position 1.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    // Set from createRefreshableView, which runs inside the super constructor: no initializer.
    private TextView listHeaderIndicator;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        FrameLayout header = new FrameLayout(context);
        listHeaderIndicator = createIndicator(context);
        header.addView(listHeaderIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        listView.addHeaderView(header, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastVisible = listView.getLastVisiblePosition();
        if (lastVisible < listView.getCount() - 1) {
            return false;
        }
        View last = listView.getChildAt(lastVisible - listView.getFirstVisiblePosition());
        return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    /** A refresh from the start shows its indicator in the list header, scrolled into view. */
    @Override
    protected void showRefreshingIndicator(boolean fromStart) {
        if (fromStart) {
            super.onReset();
            listHeaderIndicator.setText("正在刷新...");
            setIndicatorHeight(listHeaderIndicator, getRefreshHeight());
            getRefreshableView().setSelection(0);
        } else {
            super.showRefreshingIndicator(false);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        setIndicatorHeight(listHeaderIndicator, 0);
    }
}
