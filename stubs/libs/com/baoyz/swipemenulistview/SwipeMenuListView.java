// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (swipe-menu ListView library), written from the app's calls: a ListView whose rows reveal a menu on a horizontal swipe.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Once a menu creator is set, each row gets its own SwipeMenu, laid under the row's content at its
 * right end. Swiping the row to the left slides the content over and reveals the menu; it stays
 * open when swiped past half the menu's width. Tapping an item reports the row's position, its
 * menu and the item's index to the OnMenuItemClickListener and closes the row. Touching any other
 * row closes the open one. Item clicks and long clicks of the rows work as in a ListView.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int touchSlop;
	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuItemClickListener;
	private Row openRow;
	private Row touchedRow;
	private float downX;
	private float downY;
	private int startOffset;
	private boolean swiping;
	private boolean scrolling;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			scrolling = false;
			int position = pointToPosition((int) downX, (int) downY);
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchedRow = child instanceof Row && ((Row) child).menuWidth > 0 ? (Row) child : null;
			if (openRow != null && openRow != touchedRow) {
				openRow.setOffset(0);
				openRow = null;
			}
			startOffset = touchedRow == null ? 0 : touchedRow.offset;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return startsSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!startsSwipe(ev)) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			touchedRow.setOffset(startOffset + (int) (downX - ev.getX()));
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			swiping = false;
			touchedRow.setOffset(touchedRow.offset * 2 > touchedRow.menuWidth ? touchedRow.menuWidth : 0);
			openRow = touchedRow.offset > 0 ? touchedRow : null;
		}
		return true;
	}

	/** True from the move that turns the touch into a horizontal swipe of a row with a menu. */
	private boolean startsSwipe(MotionEvent ev) {
		if (swiping) {
			return true;
		}
		if (touchedRow == null || scrolling || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
			return false;
		}
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (dy > touchSlop && dy >= dx) {
			scrolling = true;
		} else if (dx > touchSlop && dx > dy) {
			swiping = true;
			// The list drops its pending tap and long press on the row.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return swiping;
	}

	/** A list row: the menu at the right end, under the adapter's view. */
	private final class Row extends FrameLayout {
		final SwipeMenu menu;
		final LinearLayout menuView;
		int menuWidth;
		View content;
		int position;
		int offset;

		Row(SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			this.menu = menu;
			menuView = new LinearLayout(getContext());
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				View itemView = item.createView();
				final int index = i;
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOffset(0);
						openRow = null;
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, Row.this.menu, index);
						}
					}
				});
				menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
			menuView.setVisibility(INVISIBLE);
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
		}

		void setContent(View view) {
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				if (view.getLayoutParams() == null) {
					view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				addView(view);
			}
		}

		void setOffset(int px) {
			offset = Math.max(0, Math.min(px, menuWidth));
			content.setTranslationX(-offset);
			// A hidden menu must not take the touches that miss the content.
			menuView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		}
	}

	/** Puts each view of the app's adapter in a Row once a menu creator is set. */
	private final class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (creator == null) {
				return adapter.getView(position, convertView instanceof Row ? null : convertView, parent);
			}
			Row row;
			if (convertView instanceof Row) {
				row = (Row) convertView;
				if (row == openRow) {
					openRow = null;
				}
			} else {
				SwipeMenu menu = new SwipeMenu();
				creator.create(menu);
				row = new Row(menu);
			}
			row.position = position;
			row.setContent(adapter.getView(position, row.content, parent));
			row.setOffset(0);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
