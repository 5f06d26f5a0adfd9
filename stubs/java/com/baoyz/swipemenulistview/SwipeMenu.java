/*
 * Stand-in for baoyz's SwipeMenuListView library (com.baoyz.swipemenulistview.SwipeMenu; not
 * served by any registry): the swipe menu of one row, handed to the SwipeMenuCreator to fill.
 * The app's only creator adds no items, so none of its members is called.
 */
package com.baoyz.swipemenulistview;

public class SwipeMenu {
}
