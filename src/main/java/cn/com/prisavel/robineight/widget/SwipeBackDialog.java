/*
 * Wraps the dialog's layout in a FrameLayout that watches touches. onInterceptTouchEvent takes
 * over a gesture that starts near the left edge and moves right, and onTouchEvent slides the
 * wrapped view by translationX and decides on release whether to dismiss. The frame itself never
 * moves, only the wrapped view.
 */
package cn.com.prisavel.robineight.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A full-screen MyDialog page that a swipe to the right, started at its left edge, closes: the page
 * follows the finger and is dismissed when let go past a third of its width.
 */
public class SwipeBackDialog extends MyDialog {

    public SwipeBackDialog(Context mContext, int lay) {
        super(mContext, lay);
    }

    @Override
    protected View getContentView(final View view) {
        // Runs inside MyDialog's constructor: only mContext, dg and view are set here.
        FrameLayout frame = new FrameLayout(mContext) {
            // The system's minimum move, in pixels, before a motion counts as a drag.
            private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // The edge zone is 24dp wide, e.g. 72px at density 3.
            private final int edge = (int) (24 * getResources().getDisplayMetrics().density);
            private float downX, downY;
            private boolean fromEdge, dragging;

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        downY = ev.getY();
                        fromEdge = downX <= edge;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = ev.getX() - downX;
                        // A drag needs a start in the edge zone and rightward motion past the slop
                        // that is greater than the vertical travel. Once this is true, returning
                        // it hands the rest of the gesture to onTouchEvent, and the children get a
                        // cancel.
                        if (fromEdge && dx > slop && dx > Math.abs(ev.getY() - downY)) {
                            dragging = true;
                        }
                        break;
                }
                return dragging;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        downY = ev.getY();
                        fromEdge = downX <= edge;
                        // Reached when no child took the down; returning true only for an edge
                        // start keeps the following events coming here.
                        return fromEdge;
                    case MotionEvent.ACTION_MOVE:
                        if (fromEdge) {
                            dragging = true;
                            // The view follows the finger but is clamped at 0, so it never moves
                            // left.
                            view.setTranslationX(Math.max(0, ev.getX() - downX));
                        }
                        return dragging;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only a release more than a third of the width to the right closes the
                        // dialog; on a 1080px frame that means over 360px. A cancel always springs
                        // back.
                        boolean close = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                                && ev.getX() - downX > getWidth() / 3f;
                        view.setTranslationX(0);
                        dragging = false;
                        fromEdge = false;
                        if (close) {
                            // This resolves to the enclosing dialog's dismiss, since FrameLayout
                            // has none.
                            dismiss();
                        }
                        return true;
                }
                return dragging;
            }
        };
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }
}
