/*
 * Activity base whose content sits inside a pull-to-refresh scroll view, with the refresh work
 * supplied by a subclass task.
 */
package cn.com.prisavel.robineight.common;

import android.os.Bundle;
import android.view.View;

import cn.com.prisavel.robineight.util.PullToReflashUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public abstract class RefreshActivity extends BaseActivity {
    protected PullToRefreshScrollView refreshableView;
    protected PullToReflashUtils pullToReflashUtils;

    @Override
    protected Object getChildView() {
        // BaseActivity calls this before init, so refreshableView is set when init adds the
        // subclass content. Pulling works from the top only, with the flip animation.
        refreshableView = new PullToRefreshScrollView(activity, PullToRefreshBase.Mode.PULL_FROM_START,
                PullToRefreshBase.AnimationStyle.FLIP);
        return refreshableView;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Either a View or a layout id; a ScrollView holds one direct child, so the content should
        // have a single root.
        Object contentView = getContentView();
        if (contentView instanceof View) {
            refreshableView.addView((View) contentView);
        } else {
            refreshableView.addView(View.inflate(activity, (int) contentView, null));
        }
        pullToReflashUtils = new PullToReflashUtils(activity, refreshableView, getPullTaks());
    }

    // 下拉刷新中处理
    protected abstract PullToReflashUtils.PullTask getPullTaks();

    protected abstract Object getContentView();
}
