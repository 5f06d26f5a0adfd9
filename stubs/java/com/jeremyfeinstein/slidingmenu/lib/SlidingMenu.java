/*
 * Stand-in for jfeinstein's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu),
 * in the modified form the app calls (setBackgroundImage, setAboveCanvasTransformer); the library
 * is not served by any registry. Only the members the app calls, written from its callers: a
 * FrameLayout that attachToActivity puts in place of the activity's content, holding the menu
 * (behind, as wide as the screen less the behind offset) under the moved content (above).
 * showMenu slides the content right by the menu's width and tells the open listener, showContent
 * slides it back; a horizontal swipe (anywhere on the content in TOUCHMODE_FULLSCREEN) drags it
 * open, one to the left drags it shut, and a tap on the content of an open menu shuts it. While it
 * moves, the menu follows at the behind scroll scale, and the canvas transformers get the open
 * fraction when content and menu are drawn.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private static final int ANIMATION_MS = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private boolean swipeOpens;
    private int behindOffset;
    private float behindScrollScale;
    private boolean menuShowing;
    private float percentOpen;
    private OnOpenListener onOpenListener;
    private CanvasTransformer aboveCanvasTransformer;
    private CanvasTransformer behindCanvasTransformer;
    private ValueAnimator animator;
    private float downX;
    private float downY;
    private float dragStartPercent;
    private boolean dragging;
    private boolean downOnContent;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
    }

    /** Moves the activity's content into this view's content part and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored here: only the content view's children move, as with
        // SLIDING_CONTENT. The library's SLIDING_WINDOW would move the whole window decor, title
        // bar included.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child, child.getLayoutParams());
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        behind.addView(LayoutInflater.from(getContext()).inflate(layoutResId, behind, false));
    }

    /** The menu is always on the left, the one mode the app sets. */
    public void setMode(int mode) {
    }

    /** TOUCHMODE_FULLSCREEN lets a swipe to the right anywhere on the content open the menu. */
    public void setTouchModeAbove(int touchModeAbove) {
        // Any other mode turns swipe-to-open off here. In the library, TOUCHMODE_MARGIN still
        // opens the menu on a swipe from the left edge.
        swipeOpens = touchModeAbove == TOUCHMODE_FULLSCREEN;
    }

    /** Width in px of the content left showing beside the open menu. */
    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        requestLayout();
    }

    /** How far the menu moves for each px the content moves (0 keeps it still). */
    public void setBehindScrollScale(float behindScrollScale) {
        this.behindScrollScale = behindScrollScale;
        setPercentOpen(percentOpen);
    }

    /** The menu is never dimmed here; the app turns fading off. */
    public void setFadeEnabled(boolean fadeEnabled) {
    }

    public void setBackgroundImage(int resId) {
        setBackgroundResource(resId);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        aboveCanvasTransformer = transformer;
        invalidate();
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        behindCanvasTransformer = transformer;
        invalidate();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        boolean opening = !menuShowing;
        menuShowing = true;
        animateTo(1f);
        if (opening && onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    public void showContent() {
        menuShowing = false;
        animateTo(0f);
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (getWidth() == 0 || percentOpen == target) {
            setPercentOpen(target);
            return;
        }
        animator = ValueAnimator.ofFloat(percentOpen, target);
        animator.setDuration((long) (ANIMATION_MS * Math.abs(target - percentOpen)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPercentOpen((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setPercentOpen(float percent) {
        percentOpen = percent;
        int menuWidth = getMenuWidth();
        above.setTranslationX(percent * menuWidth);
        behind.setTranslationX(-(1 - percent) * menuWidth * behindScrollScale);
        behind.setVisibility(percent > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - behindOffset), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setPercentOpen(percentOpen);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CanvasTransformer transformer = child == above ? aboveCanvasTransformer : behindCanvasTransformer;
        int saveCount = canvas.save();
        if (transformer != null) {
            transformer.transformCanvas(canvas, percentOpen);
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saveCount);
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                // With the menu open, a touch on the content is this view's: a tap shuts the menu.
                return menuShowing && downOnContent;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfSwiped(event);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfSwiped(event);
                }
                if (dragging && getMenuWidth() > 0) {
                    float percent = dragStartPercent + (event.getX() - downX) / getMenuWidth();
                    setPercentOpen(Math.max(0f, Math.min(1f, percent)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (percentOpen > 0.5f) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (menuShowing && downOnContent) {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }

    private void onDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        dragging = false;
        downOnContent = downX >= above.getTranslationX();
    }

    // A horizontal move past the touch slop: to the left shuts an open menu, to the right opens a
    // shut one where the touch mode allows.
    private void startDragIfSwiped(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return;
        }
        if (menuShowing) {
            dragging = dx < 0;
        } else {
            dragging = swipeOpens && dx > 0;
        }
        if (dragging) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            dragStartPercent = percentOpen;
            downX = event.getX();
        }
    }
}
