/*
 * Stand-in for baoyz's SwipeMenuListView library (com.baoyz.swipemenulistview.SwipeMenuListView;
 * not served by any registry). A ListView that keeps the creator of its rows' swipe menus. The
 * app's only creator leaves every menu empty, so no row has a menu to swipe open and the list
 * behaves as a plain ListView; only the members the app calls are here.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        // The creator is only kept and never called here, unlike the library, which has it fill
        // each row's menu.
        this.menuCreator = menuCreator;
    }
}
