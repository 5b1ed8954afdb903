// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (SwipeMenuListView, not served by any
// registry): fills the swipe menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
