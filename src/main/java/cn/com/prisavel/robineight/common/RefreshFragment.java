/*
 * Fragment counterpart of RefreshActivity. Each onCreateView builds a new pull-to-refresh scroll
 * view, fills it with the subclass content and attaches the subclass pull task.
 */
package cn.com.prisavel.robineight.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.prisavel.robineight.util.PullToReflashUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public abstract class RefreshFragment extends Fragment {
    private PullToRefreshScrollView refreshableView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        refreshableView = new PullToRefreshScrollView(getActivity(), PullToRefreshBase.Mode.PULL_FROM_START,
                PullToRefreshBase.AnimationStyle.FLIP);
        // The view passed in is the same scroll view that init fills through the field.
        init(refreshableView);
        return refreshableView;
    }

    protected void init(View view) {
        Object contentView = getContentView();
        if (contentView instanceof View) {
            refreshableView.addView((View) contentView);
        } else {
            refreshableView.addView(View.inflate(getActivity(), (int) contentView, null));
        }
        // The helper is not kept in a field, unlike in RefreshActivity. getActivity is non-null
        // here because onCreateView runs while the fragment is attached.
        new PullToReflashUtils(getActivity(), refreshableView, getPullTask());
    }

    protected abstract Object getContentView();

    protected abstract PullToReflashUtils.PullTask getPullTask();
}
