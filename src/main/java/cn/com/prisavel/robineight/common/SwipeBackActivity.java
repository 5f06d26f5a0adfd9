/*
 * Wraps every subclass screen in a SwipeBackLayout: the layout is built in onCreate and attached
 * in onPostCreate, after the subclass's own onCreate has set the content.
 */
package cn.com.prisavel.robineight.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Base of every screen: the content sits in a SwipeBackLayout, so a swipe from the left edge
 * finishes the activity. Screens that must not be left that way call
 * getSwipeBackLayout().setEnableGesture(false).
 */
public class SwipeBackActivity extends FragmentActivity {
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so getSwipeBackLayout() already works in a subclass's onCreate after
        // super.onCreate.
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclasses have set their content by now, so it can be moved into the layout.
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }
}
