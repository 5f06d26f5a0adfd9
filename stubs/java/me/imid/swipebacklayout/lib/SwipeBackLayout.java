/*
 * Stand-in for me.imid.swipebacklayout.lib.SwipeBackLayout (the library is not served by any
 * registry). Only what the app needs: attachToActivity(Activity) puts this FrameLayout between the
 * activity's window and its content; while the gesture is enabled, a drag to the right that starts
 * at the left edge moves the content with the finger, and releasing it past a third of the width
 * (or flinging it right) finishes the activity, otherwise the content slides back.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike the library, this layout draws no edge shadow or dimming scrim under the content while it
 * slides.
 */
public class SwipeBackLayout extends FrameLayout {

    private static final int EDGE_SIZE_DP = 20;
    /**
     * A release past this fraction finishes the activity; the library's default scroll threshold
     * is 0.3, a little lower.
     */
    private static final float FINISH_FRACTION = 1 / 3f;

    private final int edgeSize;
    private final int touchSlop;
    private final int minFlingVelocity;
    private Activity activity;
    private View content;
    private boolean enableGesture = true;
    private boolean downAtEdge;
    private boolean dragging;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (EDGE_SIZE_DP * getResources().getDisplayMetrics().density);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    /** Moves the window's top view into this layout and puts this layout in its place. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The library also gives the moved view the theme's window background first; this stub
        // leaves that view's background unchanged.
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downAtEdge = downX <= edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfSwiped(event);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downAtEdge = downX <= edgeSize;
                dragging = false;
                return downAtEdge;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfSwiped(event);
                }
                if (dragging) {
                    content.setTranslationX(Math.max(0, event.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    boolean finish = event.getActionMasked() == MotionEvent.ACTION_UP
                            && (content.getTranslationX() > getWidth() * FINISH_FRACTION || velocity > minFlingVelocity);
                    settle(finish);
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    private void startDragIfSwiped(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (downAtEdge && dx > touchSlop && dx > Math.abs(dy)) {
            dragging = true;
            downX = event.getX() - content.getTranslationX();
        }
    }

    // Slides the content out and finishes the activity, or slides it back.
    private void settle(final boolean finish) {
        content.animate().cancel();
        content.animate().translationX(finish ? getWidth() : 0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (finish && activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }).start();
    }
}
