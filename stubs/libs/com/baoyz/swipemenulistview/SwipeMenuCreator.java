// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (swipe-menu ListView library), written from the app's calls: fills the menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	/** Called once for each new row of a SwipeMenuListView; adds the row's items. */
	void create(SwipeMenu menu);
}
