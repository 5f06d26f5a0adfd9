/*
 * The constructor installs a two-way refresh listener on the view. Each refresh bumps a counter
 * and is passed to the task together with that count. setMode only passes a mode through to the
 * view.
 */
package cn.com.prisavel.robineight.util;

import android.app.Activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Hands the pull-to-refresh view's events to a PullTask: a pull from the start calls pullDown, a
 * pull from the end calls pullUp. The task ends the refresh itself (view.onRefreshComplete()).
 * The view's mode is left as it was built or set.
 */
public class PullToReflashUtils {

    private final PullToRefreshBase view;
    /** How many refreshes this view has started so far. */
    private int reflashTime;

    /**
     * The library's listener and view types are used raw here, hence the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    public PullToReflashUtils(Activity activity, PullToRefreshBase view, final PullTask task) {
        this.view = view;
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Both directions share one pre-incremented counter, so the first refresh gets 1,
                // and down, up, down pass 1, 2 and 3. The counter is never reset.
                task.pullDown(refreshView, ++reflashTime);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                task.pullUp(refreshView, ++reflashTime);
            }
        });
    }

    public void setMode(PullToRefreshBase.Mode mode) {
        view.setMode(mode);
    }

    public interface PullTask {
        void pullUp(PullToRefreshBase view, int reflashTime);

        void pullDown(PullToRefreshBase view, int reflashTime);
    }
}
