// Stand-in for com.baoyz.swipemenulistview.SwipeMenu (swipe-menu ListView library), written from the app's calls: the items one row reveals.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
