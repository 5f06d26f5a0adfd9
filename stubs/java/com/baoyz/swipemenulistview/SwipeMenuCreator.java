/*
 * Stand-in for baoyz's SwipeMenuListView library (com.baoyz.swipemenulistview.SwipeMenuCreator;
 * not served by any registry): fills the menu of each row that SwipeMenuListView builds.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
