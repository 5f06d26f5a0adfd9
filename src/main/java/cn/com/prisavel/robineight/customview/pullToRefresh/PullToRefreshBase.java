package cn.com.prisavel.robineight.customview.pullToRefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical container around a refreshable view T, with a header above it and a footer below it
 * (both ILoadingLayouts). Pulling down at the top of T opens the header; let go once it is fully
 * shown, it refreshes and calls onPullDownToRefresh. Pulling up at the end of T does the same with
 * the footer and onPullUpToRefresh, as long as there is more data. With scroll loading on, reaching
 * the end of T by scrolling starts the pull-up load by itself. The owner ends a refresh with
 * onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The finger moves this many times farther than the header or footer opens. */
    private static final float FRICTION = 2f;

    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final T mRefreshableView;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mHasMoreData = true;
    private final int mTouchSlop;
    private float mDownY;
    /** 1 while the header is pulled, -1 while the footer is, 0 otherwise. */
    private int mPulling;
    private int mPullStartSize;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, false);
        mFooterLayout = new LoadingLayout(context, true);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** Creates the view that is refreshed; called once, from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether T is scrolled to its top, so a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    /** Whether T is scrolled to its end, so a pull up may start. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    protected boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    /** Without more data the footer says so, and pulling up or scrolling to the end loads nothing. */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        if (mFooterLayout.getState() != ILoadingLayout.State.REFRESHING) {
            mFooterLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
        }
    }

    private boolean isPullLoading() {
        return mFooterLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    public void onPullDownRefreshComplete() {
        if (mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING) {
            resetLayout(mHeaderLayout);
        }
    }

    public void onPullUpRefreshComplete() {
        if (mFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
            resetLayout(mFooterLayout);
        }
    }

    /** Starts a pull-up load as if the footer had been pulled and let go (used by scroll loading). */
    protected void startLoading() {
        if (mHasMoreData && !isPullLoading()) {
            refresh(mFooterLayout);
        }
    }

    private void resetLayout(LoadingLayout layout) {
        setLayoutSize(layout, 0);
        layout.setState(layout == mFooterLayout && !mHasMoreData
                ? ILoadingLayout.State.NO_MORE_DATA : ILoadingLayout.State.RESET);
    }

    private void refresh(LoadingLayout layout) {
        setLayoutSize(layout, layout.getContentSize());
        layout.setState(ILoadingLayout.State.REFRESHING);
        if (mRefreshListener != null) {
            if (layout == mHeaderLayout) {
                mRefreshListener.onPullDownToRefresh(this);
            } else {
                mRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void setLayoutSize(LoadingLayout layout, int size) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params.height != size) {
            params.height = size;
            layout.setLayoutParams(params);
        }
        layout.onPull(size / (float) layout.getContentSize());
    }

    /** Decides, for a move of dy from the touch-down point, whether a pull starts. */
    private boolean startPull(float dy) {
        if (Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && mPullRefreshEnabled && mHeaderLayout.getState() != ILoadingLayout.State.REFRESHING
                && isReadyForPullDown()) {
            mPulling = 1;
        } else if (dy < 0 && mPullLoadEnabled && isReadyForPullUp()) {
            mPulling = -1;
        } else {
            return false;
        }
        LoadingLayout layout = mPulling == 1 ? mHeaderLayout : mFooterLayout;
        mPullStartSize = layout.getLayoutParams().height;
        mDownY = mDownY + (dy > 0 ? mTouchSlop : -mTouchSlop);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == 0) {
                    startPull(ev.getY() - mDownY);
                }
                break;
        }
        return mPulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == 0 && !startPull(ev.getY() - mDownY)) {
                    return true;
                }
                LoadingLayout layout = mPulling == 1 ? mHeaderLayout : mFooterLayout;
                int size = Math.max(0, mPullStartSize + (int) ((ev.getY() - mDownY) * mPulling / FRICTION));
                setLayoutSize(layout, size);
                if (layout.getState() != ILoadingLayout.State.REFRESHING) {
                    if (layout == mFooterLayout && !mHasMoreData) {
                        layout.setState(ILoadingLayout.State.NO_MORE_DATA);
                    } else {
                        layout.setState(size >= layout.getContentSize()
                                ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != 0) {
                    LoadingLayout pulled = mPulling == 1 ? mHeaderLayout : mFooterLayout;
                    mPulling = 0;
                    boolean far = pulled.getLayoutParams().height >= pulled.getContentSize();
                    if (far && ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (pulled == mHeaderLayout || mHasMoreData)) {
                        refresh(pulled);
                    } else if (pulled.getState() == ILoadingLayout.State.REFRESHING) {
                        setLayoutSize(pulled, pulled.getContentSize());
                    } else {
                        resetLayout(pulled);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The header or footer: one line of text telling the pull's state.
     */
    static class LoadingLayout extends FrameLayout implements ILoadingLayout {
        private final boolean footer;
        private final TextView textView;
        private final int contentSize;
        private State state = State.NONE;

        LoadingLayout(Context context, boolean footer) {
            super(context);
            this.footer = footer;
            contentSize = (int) (50 * getResources().getDisplayMetrics().density);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#666666"));
            addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentSize,
                    footer ? Gravity.TOP : Gravity.BOTTOM));
            setState(State.RESET);
        }

        @Override
        public void onPull(float scaleOfLayout) {
            textView.setAlpha(Math.min(1f, Math.max(0f, scaleOfLayout)));
        }

        @Override
        public void setState(State state) {
            this.state = state;
            switch (state) {
                case RELEASE_TO_REFRESH:
                    textView.setText(footer ? "松开后加载" : "松开后刷新");
                    break;
                case REFRESHING:
                case LOADING:
                    textView.setText(footer ? "正在加载..." : "正在刷新...");
                    break;
                case NO_MORE_DATA:
                    textView.setText("没有更多数据了");
                    break;
                default:
                    textView.setText(footer ? "上拉加载更多" : "下拉可以刷新");
                    break;
            }
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public int getContentSize() {
            return contentSize;
        }
    }
}
