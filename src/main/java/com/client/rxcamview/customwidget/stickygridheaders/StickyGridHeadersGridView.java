package com.client.rxcamview.customwidget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid that shows a StickyGridHeadersSimpleAdapter's items under their headers: each run of
 * items with one header id starts a new row with the header (getHeaderView of its first item),
 * and its last row is filled up with blank cells. Item click listeners get the adapter's own
 * item positions; headers and blanks are not clickable. Other adapters are shown as they are.
 */
public class StickyGridHeadersGridView extends GridView {
	private static final int HEADER = -1;
	private static final int BLANK = -2;
	/** The columns asked for (set from the layout while GridView is built, so no initializer). */
	private int columns;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		columns = numColumns;
		super.setNumColumns(numColumns);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter instanceof StickyGridHeadersSimpleAdapter
				? new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter) : adapter);
	}

	/** The adapter's item position at a grid position, or a negative value for a header or blank. */
	private int itemAt(int position) {
		ListAdapter adapter = getAdapter();
		return adapter instanceof HeadersAdapter ? ((HeadersAdapter) adapter).cells.get(position)[0] : position;
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int item = itemAt(position);
				if (item >= 0) {
					listener.onItemClick(parent, view, item, id);
				}
			}
		});
	}

	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int item = itemAt(position);
				return item >= 0 && listener.onItemLongClick(parent, view, item, id);
			}
		});
	}

	private class HeadersAdapter extends BaseAdapter {
		private final StickyGridHeadersSimpleAdapter inner;
		/** Per grid cell: {item position or HEADER/BLANK, item position the header is made from}. */
		private final List<int[]> cells = new ArrayList<int[]>();

		HeadersAdapter(StickyGridHeadersSimpleAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					layoutCells();
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					layoutCells();
					notifyDataSetInvalidated();
				}
			});
			layoutCells();
		}

		private void layoutCells() {
			cells.clear();
			int columns = Math.max(1, StickyGridHeadersGridView.this.columns);
			for (int i = 0; i < inner.getCount(); i++) {
				if (i == 0 || inner.getHeaderId(i) != inner.getHeaderId(i - 1)) {
					fillRow(columns);
					cells.add(new int[] { HEADER, i });
					fillRow(columns);
				}
				cells.add(new int[] { i, i });
			}
			fillRow(columns);
		}

		private void fillRow(int columns) {
			while (cells.size() % columns != 0) {
				cells.add(new int[] { BLANK, -1 });
			}
		}

		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public Object getItem(int position) {
			int item = cells.get(position)[0];
			return item >= 0 ? inner.getItem(item) : null;
		}

		@Override
		public long getItemId(int position) {
			int item = cells.get(position)[0];
			return item >= 0 ? inner.getItemId(item) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return cells.get(position)[0] >= 0;
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int item = cells.get(position)[0];
			return item >= 0 ? inner.getItemViewType(item) : inner.getViewTypeCount() + (item == HEADER ? 0 : 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] cell = cells.get(position);
			if (cell[0] >= 0) {
				return inner.getView(cell[0], convertView, parent);
			}
			if (cell[0] == HEADER) {
				View header = inner.getHeaderView(cell[1], convertView, parent);
				if (header != null) {
					return header;
				}
			}
			return convertView != null ? convertView : new View(getContext());
		}
	}
}
