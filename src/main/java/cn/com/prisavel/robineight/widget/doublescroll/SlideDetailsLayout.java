/*
 * Keeps two panels the full size of the layout, the first child stacked above the second, and
 * shifts both up by mOffset pixels to reveal the second. The offset changes in three ways:
 * directly, through a ValueAnimator in moveTo, or by following a drag that onInterceptTouchEvent
 * claims and onTouchEvent tracks. Every change goes through setOffset, which clamps the value and
 * requests a layout, and onLayout then places both panels from it. mOpen records the state being
 * moved to and is set before any motion starts, and on release the drag distance decides whether
 * to open or close.
 */
package cn.com.prisavel.robineight.widget.doublescroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two full-size panels stacked vertically: the first child (front) and the second (behind). Opening
 * slides the behind panel up over the whole layout, closing brings the front back. Besides
 * smoothOpen/smoothClose, a pull up at the end of the front panel opens, and a pull down at the top
 * of the target view (the behind panel by default) closes.
 */
public class SlideDetailsLayout extends ViewGroup {
    private View mFrontView;
    private View mBehindView;
    /**
     * The view asked whether it can still scroll up before a pull down may close. onFinishInflate
     * defaults it to the second panel only if setmTarget has not already set one.
     */
    private View mTarget;
    /** How far the panels are moved up, 0 (closed) to the layout's height (open). */
    private int mOffset;
    /**
     * This is the target state, not the current position: it flips as soon as an open or close is
     * requested, and the drag rules and onLayout both read it.
     */
    private boolean mOpen;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    /**
     * mDownY is where the gesture began and is used for the slop test; mLastY is the previous
     * finger position and is used for the per-move delta.
     */
    private float mDownY, mLastY;
    /**
     * True while this layout owns the gesture; onLayout leaves mOffset alone while it is set.
     */
    private boolean mDragging;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFrontView = getChildAt(0);
        mBehindView = getChildAt(1);
        // Checking for null lets a target set before inflation finishes survive.
        if (mTarget == null) {
            mTarget = mBehindView;
        }
    }

    public View getmBehindView() {
        return mBehindView;
    }

    /** The view whose scroll position decides when a pull down may close the details. */
    public void setmTarget(View target) {
        mTarget = target;
    }

    public void smoothOpen(boolean smooth) {
        mOpen = true;
        // If this runs before the first layout, the height is 0 and the offset stays at 0;
        // onLayout then sets it to the real height because mOpen is already true.
        moveTo(getHeight(), smooth);
    }

    public void smoothClose(boolean smooth) {
        mOpen = false;
        moveTo(0, smooth);
    }

    private void moveTo(int offset, boolean smooth) {
        // Cancelling the running animation first stops two animators from writing mOffset at once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // A request for the current offset, or a non-smooth one, is applied at once and starts no
        // 300 ms animation.
        if (!smooth || offset == mOffset) {
            setOffset(offset);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame goes through setOffset, so frames are clamped and laid out
                // exactly like drag steps.
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(int offset) {
        // The offset is clamped to 0..height. With a height of 1000, a request for 1200 gives 1000
        // and a request for -50 gives 0.
        mOffset = Math.max(0, Math.min(getHeight(), offset));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child is forced to exactly the layout's size, whatever its own layout parameters
        // say.
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // When open and idle, the offset is snapped to the new height, so a size change keeps the
        // second panel covering the layout. During an animation or drag the offset is in between
        // and is left alone.
        if (mOpen && (mAnimator == null || !mAnimator.isRunning()) && !mDragging) {
            mOffset = height;
        }
        // With a height of 1000 and an offset of 400, the front panel is placed at -400..600 and
        // the behind panel at 600..1600.
        int top = -mOffset;
        // Only the first two children are positioned; any further child is measured but never laid
        // out.
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            child.layout(0, top, r - l, top + height);
            top += height;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Slop is measured from the down point, so slow small moves add up until they pass
                // it.
                if (Math.abs(dy) > mTouchSlop) {
                    // When closed, only an upward pull (dy < 0) counts, and only once the front
                    // panel, or something inside it, can scroll no further down.
                    if (!mOpen && dy < 0 && !canScroll(mFrontView, 1)) {
                        mDragging = true;
                    } else if (mOpen && dy > 0 && !canScroll(mTarget, -1)) {
                        mDragging = true;
                    }
                    // Resetting mLastY here makes the drag start from this point, so the panels do
                    // not jump by the slop distance.
                    mLastY = ev.getY();
                }
                break;
        }
        // Returning true takes the gesture away from the children, and the following events arrive
        // in onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming ACTION_DOWN keeps the rest of a gesture that no child took coming
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // Moving the finger up gives a negative delta, which raises the offset. From
                    // mLastY 500 to y 480, the offset grows by 20.
                    setOffset(mOffset - (int) (ev.getY() - mLastY));
                    mLastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A pull of a fifth of the height is enough to switch panels.
                    int threshold = getHeight() / 5;
                    if (!mOpen) {
                        if (mOffset > threshold) smoothOpen(true); else smoothClose(true);
                    } else {
                        if (getHeight() - mOffset > threshold) smoothClose(true); else smoothOpen(true);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Whether v, or a view inside it, can still scroll in that direction (1 down, -1 up). */
    private static boolean canScroll(View v, int direction) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A positive direction asks whether content is left below; a negative one asks whether
        // content is left above.
        if (v.canScrollVertically(direction)) {
            return true;
        }
        // Children are searched depth first, so a scrollable list wrapped in plain containers
        // still blocks the pull.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
