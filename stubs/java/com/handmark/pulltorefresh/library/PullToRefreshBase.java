/*
 * Stand-in for the handmark Android-PullToRefresh library's PullToRefreshBase (the library, in the
 * modified form the app calls, is not served by any registry). Only the members the app calls,
 * written from its callers: a vertical LinearLayout holding a text indicator at the top, the
 * refreshable view, and a text indicator at the bottom. A vertical drag that starts while the
 * refreshable view is scrolled to its top (or bottom) pulls the top (bottom) indicator open, as the
 * mode allows; released past the refresh height it starts refreshing and calls the listener
 * (onPullDownToRefresh / onPullUpToRefresh). setRefreshing does the same without a
 * drag, for the current mode; onRefreshComplete ends the refreshing state and closes the indicator.
 * Views added to it go into the refreshable view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum AnimationStyle {
        FLIP
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    // The indicator opens by half the finger's travel.
    private static final float FRICTION = 2.0f;
    private static final int REFRESH_HEIGHT_DP = 60;

    private T mRefreshableView;
    private TextView headerIndicator;
    private TextView footerIndicator;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialX;
    private float initialY;
    private int pulledDistance;
    private int touchSlop;
    private int refreshHeight;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /** The indicator is plain text, so the animation style changes nothing. */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        setMode(mode);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density);
        headerIndicator = createIndicator(context);
        footerIndicator = createIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(headerIndicator, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerIndicator, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** The text indicator shown while pulling or refreshing; hidden until then. */
    protected TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.DKGRAY);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        indicator.setVisibility(GONE);
        return indicator;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Also points the next setRefreshing at the start, or at the end when only that is allowed. */
    public final void setMode(Mode mode) {
        mMode = mode;
        mCurrentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
    }

    /** Which end the next setRefreshing refreshes from. */
    public final void setmCurrentMode(Mode currentMode) {
        mCurrentMode = currentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Refreshes as a pull from the current mode's end would; doScroll shows the indicator. */
    public final void setRefreshing(boolean doScroll) {
        if (!refreshing) {
            startRefreshing(doScroll);
        }
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            onReset();
        }
    }

    /** Children added to this view (from a layout or in code) go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, touches pass on to the refreshable view here, so it still scrolls; the
        // library by default intercepts and swallows them until the refresh completes.
        if (mMode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    startDragIfPulled(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    startDragIfPulled(event);
                }
                if (beingDragged) {
                    pullTo(event.getY() - initialY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // Only ACTION_UP past the refresh height starts a refresh here; the library
                    // treats ACTION_CANCEL like ACTION_UP and refreshes on it too.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && pulledDistance >= refreshHeight) {
                        startRefreshing(true);
                    } else {
                        onReset();
                    }
                }
                return true;
        }
        return false;
    }

    // A vertical move past the touch slop, towards an end the mode allows and the view has reached.
    private void startDragIfPulled(MotionEvent event) {
        float dy = event.getY() - initialY;
        float dx = event.getX() - initialX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
            beingDragged = true;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
            beingDragged = true;
        }
        if (beingDragged) {
            initialY = event.getY();
            pulledDistance = 0;
        }
    }

    private void pullTo(float dy) {
        boolean fromStart = mCurrentMode != Mode.PULL_FROM_END;
        pulledDistance = (int) (Math.max(0, fromStart ? dy : -dy) / FRICTION);
        boolean past = pulledDistance >= refreshHeight;
        if (fromStart) {
            headerIndicator.setText(past ? "松开刷新" : "下拉刷新");
            setIndicatorHeight(headerIndicator, pulledDistance);
        } else {
            footerIndicator.setText(past ? "松开加载" : "上拉加载更多");
            setIndicatorHeight(footerIndicator, pulledDistance);
        }
    }

    private void startRefreshing(boolean showIndicator) {
        refreshing = true;
        boolean fromStart = mCurrentMode != Mode.PULL_FROM_END;
        if (showIndicator) {
            showRefreshingIndicator(fromStart);
        } else {
            onReset();
        }
        // The listener is called at once, inside setRefreshing or the release; with doScroll the
        // library calls it only after its smooth scroll to the indicator ends.
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** Holds the indicator of the refreshing end open at the refresh height. */
    protected void showRefreshingIndicator(boolean fromStart) {
        if (fromStart) {
            setIndicatorHeight(footerIndicator, 0);
            headerIndicator.setText("正在刷新...");
            setIndicatorHeight(headerIndicator, refreshHeight);
        } else {
            setIndicatorHeight(headerIndicator, 0);
            footerIndicator.setText("正在加载...");
            setIndicatorHeight(footerIndicator, refreshHeight);
        }
    }

    /** Closes the indicators. */
    protected void onReset() {
        pulledDistance = 0;
        setIndicatorHeight(headerIndicator, 0);
        setIndicatorHeight(footerIndicator, 0);
    }

    protected final int getRefreshHeight() {
        return refreshHeight;
    }

    /**
     * Indicators jump straight to the new height here, with no animation; the library
     * smooth-scrolls its loading layouts open and shut.
     */
    protected static void setIndicatorHeight(View indicator, int height) {
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.height = height;
        indicator.setLayoutParams(params);
        indicator.setVisibility(height > 0 ? VISIBLE : GONE);
    }
}
