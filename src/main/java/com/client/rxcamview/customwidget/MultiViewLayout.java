/*
 * Lays out a page of live video tiles in a grid, lets the user drag one tile onto another to swap
 * them, and switches between the grid and a full-screen pager of the same tiles. Each tile is a
 * VideoViewerLayout taken from DragGridViewAdapter at index mCurrPageIndex plus a page-relative
 * slot, and mPlayVideoDataList is read and reordered with the same global indices. A touch goes
 * from ACTION_DOWN through pointToPosition and processDown, which records the tile and its
 * offsets. A long press then enables dragging, and moves float the viewer in its own WindowManager
 * window. ACTION_UP either swaps two tiles or pushes the viewer back, and can post a stop request
 * to mHandler when the tile was dropped on the delete bar. A double tap toggles between
 * resizeDragItemByFullScreen and resizeDragItemByNormalScreen, and mHandler is told of each
 * change.
 */
package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.GridLayout;
import android.widget.ListAdapter;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.LiveActivity;
import com.client.rxcamview.customadapter.DragGridViewAdapter;
import com.client.rxcamview.viewdata.PlayVideoData;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 自定义拖动的GridView布局(支持ViewPager翻页的大屏，全屏继续拖GridView布局)
 * @ClassName MultiViewLayout
 */
public class MultiViewLayout extends GridLayout {
	/**
	 * Sentinel returned by pointToPosition when no visible tile contains the touch point, and
	 * stored in mDragPosition and mDropPosition.
	 */
	private static final int INVALID_POSITION = -1; // 无效位置
	private static final String TAG = MultiViewLayout.class.getSimpleName();
	/**
	 * Set only by the long-press handler and cleared on ACTION_UP or ACTION_CANCEL, so ACTION_MOVE
	 * and ACTION_UP drag the tile only after a long press.
	 */
	public boolean isOnTouch = false;
	//是否点击了画面上的加号按钮
	public boolean isClickPlusImageBtn = false;
	//=-------正常行列数（大屏）----------------------------
	private int		mGridLayoutRows          = 1; 									//GridLayout 子项
	/**
	 * Assigned in the two-argument constructor before initWindowParams runs, because the delete
	 * bar is built from this context.
	 */
	private Context mContext;
	private boolean isFirstShow              = true;
	/**
	 * Page-relative slot under the finger at ACTION_DOWN; onDrop swaps from this slot.
	 */
	private int		mDragPosition            = INVALID_POSITION;	//跟随终点的view
	/**
	 * Page-relative slot the tile is dropped on; it starts equal to mDragPosition, so a drop
	 * outside any tile puts the viewer back in place.
	 */
	private int		mDropPosition            = INVALID_POSITION;	// 放下的view
	public boolean isScaledToFull            = false;								// 是否是全屏显示
	private int		mWidth 					 = 0;
	private int		mHeight 				 = 0;

	// 以下关于window(滑动的view需要在window层面移动)
	private WindowManager		mWindowManager;
	private WindowManager.LayoutParams	mWindowParams;
	/**
	 * Viewer captured at ACTION_DOWN; it is added to its own window only once the drag starts, and
	 * is cleared by stopDrag.
	 */
	private VideoViewer 		mDragVideoViewer;			//跟随终点的view
	private int mDragOffsetX;
	private int		mDragOffsetY;
	/**
	 * Half sizes of the captured viewer, subtracted from the finger position so the floating copy
	 * is centred under the finger.
	 */
	private int					mHalfItemHeight;	// item view的高度一半
	private int					mHalfItemWidth;		// item view的宽度一半
	private boolean 			isGotoDragView            = false;
	private boolean             isViewPageScrolling       = false;
	// ===================
	private int mShowViews = 1;	          		// 显示的VideoViewer 数目
	private int		mCurrPageIndex = 0;
	private int		mCurrPage;
	/**
	 * Set by videoViewClick to 0 for the first slot, 2 for the last slot and 1 for any other slot.
	 */
	public int		mNextView       = 0;
	private int		itemsCount = 1;
	private DragGridViewAdapter mDragGridViewAdapter      = null;

	//----------------------------------------------------------
	// 点击调整
	private int		selectedDragItemPosition   = 0;	 // 选中Item位置
	/**
	 * True while the delete bar window is attached; ACTION_UP and ACTION_CANCEL remove it and
	 * reset this flag.
	 */
	private boolean isShowDeleteBar            = false;
	/**
	 * Set by processDeleteAction while the dragged copy is above the delete threshold; ACTION_UP
	 * reads it to decide whether to post ACTION_STOP_SEL_VIDEO.
	 */
	private boolean isCloseVideoView           = false;
	private DeleteBtnViewBar mDeleteBtnViewBar;
	private OnDragMultiViewListener dragItemClickListener;// Item点击接口监听

	/**
	 * Indexed in step with the adapter's layouts (mCurrPageIndex plus slot); swapVideoViewer swaps
	 * two entries so the data stays with its moved viewer.
	 */
	private List<PlayVideoData> mPlayVideoDataList;
	/**
	 * Pager used only in full-screen mode; it shows the same VideoViewerLayout objects as the
	 * grid, one per page.
	 */
	private FullVideoViewPager mViewPager;
	private Handler mHandler;
	// 手势事件
	private GestureDetector		mGesture;
	// 删除按钮栏的Window参数
	private WindowManager.LayoutParams mDeleteBarParams;
	/**
	 * Delete bar on long press is offered only when this is set through setLiveActivity.
	 */
	private boolean isLiveActivity                   =false;

	//---------------------------------------
	OnTouchListener onTouchListener                  = new OnTouchListener() {
		// Installed on the pager in full-screen mode; it hands every event to the selected tile's
		// GL view and its gesture and scale detectors so pinch and pan reach the video.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean	res		= false;
			// The selected tile is looked up for each event, because paging changes
			// selectedDragItemPosition through videoViewClick.
			VideoViewerLayout selVideoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(selectedDragItemPosition+mCurrPageIndex);
			selGLView = selVideoViewerLayout.getVideoViewer().getGLView();
			res = mGesture.onTouchEvent(event);
			selGLView.dispatchTouchEvent(event);
			if (selGLView.mDetector != null) {
				selGLView.mDetector.onTouchEvent(event);
			}
			if (selGLView.mScaleDetector != null) {
				selGLView.mScaleDetector.onTouchEvent(event);
			}

			// When this layout's gesture detector did not consume the event and the GL view is
			// zoomed in, the handler is told to stop pager scrolling and the event is consumed, so
			// a pan moves the zoomed picture rather than changing page; otherwise scrolling is
			// re-enabled and the pager handles the event.
			if (false == res && selGLView.isZoonUp == true) {
				mHandler.sendEmptyMessage(Intents.ACTION_VIEWPAGE_NOT_SCROLL);
				return true;
			}else{
				mHandler.sendEmptyMessage(Intents.ACTION_VIEWPAGE_SCROLL);
				return false;
			}
		}
	};
	//-------------------------------

	private OpenGLSurfaceView selGLView;
	/**
	 * Match-parent parameters for the pager when it is added as the only grid child.
	 */
	private GridLayout.LayoutParams params;
	FullScreenVideoPageChangeListener fullScreenVideoPageChangeListener;
	/**
	 * Records the previous selection on page change, or the page last destroyed by the pager
	 * adapter.
	 */
	int oldselectedPos = 0;

	/**
	 * True while the pager holds the tiles; layoutDragViewWidthAndHeight skips resizing grid cells
	 * in that state.
	 */
	private boolean isOnViewPagerMode = false;

	private FullScreenVideoPageAdapter fullScreenVideoPageAdapter;
	//===========
	private boolean isAddViewSuccessful = false;

	/**
	 * True once the dragged viewer has been popped out of its layout; cancel and drop use it to
	 * know they must push a viewer back or swap.
	 */
	private boolean isPopVideoViewer = false;

	public MultiViewLayout(Context context) {
		super(context);
	}

	/**
	 * First global tile of the page is page times tiles per page, so page 2 with 4 tiles starts at
	 * index 8.
	 */
	public MultiViewLayout(Context context, int currPage, int showViewCount,List<PlayVideoData> liveMiniViewList) {
		this(context, null);
		this.mCurrPage = currPage;
		this.mCurrPageIndex = mCurrPage * showViewCount;
		this.mShowViews = showViewCount;
		mPlayVideoDataList = liveMiniViewList;
		mViewPager = new FullVideoViewPager(context);
		// Replaces the pager's private scroller through reflection with a FixedScroller using an
		// accelerate-decelerate interpolator; if the field cannot be found or set, the exception
		// is ignored and the pager keeps its default scroller.
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
			FixedScroller scroller = new FixedScroller(mViewPager.getContext(), sInterpolator);
			mScroller.set(mViewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	public MultiViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Zero is GridLayout.HORIZONTAL, so children fill a row before moving to the next one.
		setOrientation(0);
		// The gesture detector drives double tap and long press; it is fed from onTouchEvent and
		// from the pager touch listener.
		mGesture		= new GestureDetector(context, new ViewOnTouchListener(), new Handler());
		initWindowParams();
		resetCount(mShowViews);
	}

	/**
	 * Supplies the message handler, the play data list and the tile adapter; most methods
	 * dereference the adapter, so this or setAdapter must run before layout or touch handling.
	 */
	public void init(Handler handler, List<PlayVideoData> pVideoDataList,
			DragGridViewAdapter dragGridViewAdapter) {
		mHandler = handler;
		mPlayVideoDataList = pVideoDataList;
		mDragGridViewAdapter = dragGridViewAdapter;
	}
	
	/**
	 * Unlike setDragGridViewAdapter, this also builds the grid through resizeDragItem.
	 */
	public void setAdapter(DragGridViewAdapter adapter) {
		mDragGridViewAdapter = adapter;
		resizeDragItem();
	}
	public void setDragGridViewAdapter(DragGridViewAdapter dragGridViewAdapter) {
		this.mDragGridViewAdapter = dragGridViewAdapter;
	}

	public ListAdapter getAdapter() {
		return mDragGridViewAdapter;
	}

	/**
	 * Maps a tile count to a column count and slot count: 0 to 1 gives 1 column and 1 slot, 2 to 4
	 * gives 2 and 4, 5 to 6 gives 3 and 6, 7 to 8 gives 4 and 8, 9 gives 3 and 9, and above 9
	 * gives 4 and 16. For example, 3 tiles use a 2 by 2 grid with 4 slots. A negative count
	 * matches no branch and keeps the previous values.
	 */
	public void resetCount(int count) {
		if (0 <= count && count < 2) {
			mGridLayoutRows = 1;
			itemsCount = 1;
		} else if (1 < count && count < 5) {
			mGridLayoutRows = 2;
			itemsCount = 4;
		} else if (4 < count && count < 7) {
			mGridLayoutRows = 3;
			itemsCount = 6;
		} else if (6 < count && count <= 8) {
			mGridLayoutRows = 4;
			itemsCount = 8;
		} else if (8 < count && count <= 9) {
			mGridLayoutRows = 3;
			itemsCount = 9;
		} else if (count > 9) {
			mGridLayoutRows = 4;
			itemsCount = 16;
		}
		// Despite its name, mGridLayoutRows is applied as the column count; width and height are
		// both divided by it, so cells are square in proportion to the layout.
		setColumnCount(mGridLayoutRows);
	}

	public int getSequenceNumber() {
		return mCurrPage;
	}

	public void setShowViews(int count) {
		this.mShowViews = count;
	}
	public int getShowViews(){
		return this.mShowViews;
	}

	/**
	 * Removes this page's tiles from the grid; tiles not currently children are passed to
	 * removeView unchanged.
	 */
	public void removeVideoViews() {
		for (int i = 0; i < mShowViews; i++) {
			VideoViewerLayout child = obtainView(mCurrPageIndex + i);
			removeView(child);
		}
	}


	// ======================
	public void resizeDragItem(int showViews) {
		// The old count is kept to compare with the new count and decide which tiles to add or
		// remove; mCurrPageIndex is recomputed because the first global index depends on the tiles
		// per page.
		int oldShowViews = mShowViews;
		mCurrPageIndex = mCurrPage * showViews;
		mShowViews = showViews;
		resetCount(showViews);
		int w = mWidth / mGridLayoutRows;
		int h = mHeight / mGridLayoutRows;
		// On the first page, existing tiles stay in place: growing from 4 to 9 adds slots 4 to 8,
		// and shrinking removes the slots above the new count. Later pages re-add every tile.
		if (mCurrPage == 0) {
			if (showViews > oldShowViews) {
				for (int i = 0; i < oldShowViews; i++) {
					VideoViewerLayout child = obtainView(mCurrPageIndex + i);
					// 隐藏PTZ按钮
					child.hidePTZArrowTool();
				}
				for (int i = oldShowViews; i < showViews; i++) {
					VideoViewerLayout child = obtainView(mCurrPageIndex + i);
					// A view can have only one parent, so a tile still held by the pager or by
					// another MultiViewLayout is detached before it is added here.
					if (child.getParent() != null) {
						if (child.getParent() instanceof ViewPager) {
							((ViewPager) child.getParent()).removeView(child);
						} else {
							((MultiViewLayout) child.getParent())
									.removeView(child);
						}
					}
					GridLayout.LayoutParams p = new GridLayout.LayoutParams();
					p.width = w;
					p.height = h;
					// Puts the tile's video viewer back into its layout before the tile joins the
					// grid.
					child.pushVideoViewer();
					// 隐藏PTZ按钮
					child.hidePTZArrowTool();
					addView(child, p);
				}
			} else {

				for (int i = showViews; i < oldShowViews; i++) {
					VideoViewerLayout child = obtainView(mCurrPageIndex + i);
					// 隐藏PTZ按钮
					child.hidePTZArrowTool();
					removeView(child);
				}
			}
		} else {
			// On later pages the first global index moved, so every tile for the page is detached
			// from any parent and added again.
			for (int i = 0; i < showViews; i++) {
				VideoViewerLayout child = obtainView(mCurrPageIndex + i);
				if (child.getParent() != null) {
					if (child.getParent() instanceof ViewPager) {
						((ViewPager) child.getParent()).removeView(child);
					} else {
						((MultiViewLayout) child.getParent()).removeView(child);
					}
				}
				GridLayout.LayoutParams p = new GridLayout.LayoutParams();
				p.width = w;
				p.height = h;
				child.pushVideoViewer();
				// 隐藏PTZ按钮
				child.hidePTZArrowTool();
				addView(child, p);
			}
		}
		layoutDragViewWidthAndHeight(mWidth, mHeight);
	}

	// ======================
	public void resizeDragItem() {
		// Rebuilds the grid only on the first show or when the grid is empty; other calls just
		// refresh cell sizes.
		resetCount(mShowViews);
		if (isFirstShow || getChildCount() == 0) {
			int w = mWidth / mGridLayoutRows;
			int h = mHeight / mGridLayoutRows;
			for (int i = 0; i < mShowViews; i++) {
				VideoViewerLayout child = obtainView(mCurrPageIndex + i);
				if (child.getParent() != null) {
					if (child.getParent() instanceof ViewPager) {
						((ViewPager) child.getParent()).removeView(child);
					} else {
						((MultiViewLayout) child.getParent()).removeView(child);
					}
				}
				GridLayout.LayoutParams p = new GridLayout.LayoutParams();
				p.width = w;
				p.height = h;
				child.pushVideoViewer();
				// Clears whatever view occupies slot i before the tile for that slot is added.
				if (getChildAt(i) != null) {
					removeViewAt(i);
				}
				addView(child, p);
			}
			// Cleared once the grid is built, which also lets layoutDragViewWidthAndHeight start
			// resizing cells.
			isFirstShow = false;
		}

		layoutDragViewWidthAndHeight(mWidth, mHeight);
	}

	// =======================
	public void resizeDragItemByNormalScreen(int showViews) {
		// Rebuilds the grid from the current page's tiles after the pager is gone; the tiles are
		// detached from the pager first because they are still its children.
		resetCount(showViews);
		int w = mWidth / mGridLayoutRows;
		int h = mHeight / mGridLayoutRows;
		for (int i = 0; i < showViews; i++) {
			VideoViewerLayout child = obtainView(mCurrPageIndex + i);
			if (child.getParent() != null) {
				if (child.getParent() instanceof ViewPager) {
					((ViewPager) child.getParent()).removeView(child);
				} else {
					((MultiViewLayout) child.getParent()).removeView(child);
				}
			}
			GridLayout.LayoutParams p = new GridLayout.LayoutParams();
			p.width = w;
			p.height = h;
			child.pushVideoViewer();
			// 隐藏PTZ按钮
			child.hidePTZArrowTool();
			addView(child, p);
		}
		// Leaving pager mode lets the following layout pass apply grid spans and cell sizes.
		isOnViewPagerMode = false;
		layoutDragViewWidthAndHeight(mWidth, mHeight);
	}

	// =====================
	public void resizeDragItemByFullScreen(boolean isVideoViewerList) {
		// Only acts when not already full screen; the double-tap handler sets isScaledToFull after
		// calling this.
		if (isScaledToFull == false) {
			// The tiles leave the grid so the pager can become their parent when it instantiates
			// pages.
			removeAllViews();
			isOnViewPagerMode = true;
			this.setColumnCount(1);
			ViewGroup.LayoutParams p = null;
			// Every tile gets one shared LayoutParams sized to the whole layout, so each pager
			// page fills the screen.
			for (int i = 0; i < mShowViews; i++) {
				VideoViewerLayout child = obtainView(mCurrPageIndex + i);
				if (p == null) {
					p = new ViewGroup.LayoutParams(mWidth, mHeight);
				}
				child.setLayoutParams(p);
			}
			if (fullScreenVideoPageAdapter == null) {
				fullScreenVideoPageAdapter = new FullScreenVideoPageAdapter();
			}
			mViewPager.setAdapter(fullScreenVideoPageAdapter);
			// An offscreen limit equal to the tile count keeps every page attached, so no video
			// view is destroyed while paging.
			mViewPager.setOffscreenPageLimit(mShowViews);
			if (fullScreenVideoPageChangeListener == null) {
				fullScreenVideoPageChangeListener = new FullScreenVideoPageChangeListener();
			}
			mViewPager.setOnPageChangeListener(fullScreenVideoPageChangeListener);
			// The touch listener decides per event whether the pager may scroll (see
			// onTouchListener).
			mViewPager.setOnTouchListener(onTouchListener);
			params = new GridLayout.LayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			addView(mViewPager, params);
			// When the caller asks for it, the pager opens on the selected tile instead of page 0.
			if (isVideoViewerList) {
				mViewPager.setCurrentItem(selectedDragItemPosition);
			}
		}
	}
	public void setViewPagerCurrentItem(int currentItem) {
		mViewPager.setCurrentItem(currentItem);
	}
	/**
	 * Pages are the current page's tiles; the page count reads mShowViews live, and setCount
	 * writes the outer mShowViews directly.
	 */
	class FullScreenVideoPageAdapter extends PagerAdapter {
		public FullScreenVideoPageAdapter() {
		}

		public void setCount(int count) {
			mShowViews = count;
		}

		@Override
		public int getCount() {
			return mShowViews;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Positions at or beyond the current tile count are ignored, for example after the count
		 * shrinks.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (position < mShowViews) {
				oldselectedPos = position;
				((ViewPager) container).removeView(obtainView(mCurrPageIndex
						+ position));
			}
		}

		/**
		 * Returns the tile itself as the page key, which isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			VideoViewerLayout view = obtainView(mCurrPageIndex + position);
			((ViewPager) container).addView(view);
			return view;
		}
	}

	class FullScreenVideoPageChangeListener implements
			ViewPager.OnPageChangeListener {
		/**
		 * Records the previous selection, then selects the new page so the listener hears of it as
		 * if the tile were tapped.
		 */
		@Override
		public void onPageSelected(int position) {
			oldselectedPos = selectedDragItemPosition;
			videoViewClick(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 *
	 * 布局 VideoViewerLayout(设置宽,高)
	 * @param viewWidth
	 * @param viewHeight
	 */
	private void layoutDragViewWidthAndHeight(int viewWidth, int viewHeight) {
		// Cell size is the layout size divided by the column count; with 6 slots on a 900 pixel
		// wide layout, cells are 300 pixels.
		int mCellWidth = viewWidth / mGridLayoutRows;
		int mCellHeight = viewHeight / mGridLayoutRows;
		int count = itemsCount;
		// Skipped on the first show and in pager mode, but the adapter is still notified below.
		if (!isFirstShow && (isOnViewPagerMode == false)) {
			// Walks itemsCount slots, which can exceed the tile count (3 tiles give 4 slots); each
			// child's params must already be GridLayout.LayoutParams because of the cast.
			for (int i = 0; i < count; i++) {
				VideoViewerLayout child = obtainView(mCurrPageIndex + i);
				child.setVisibility(View.VISIBLE);
				GridLayout.LayoutParams p = (GridLayout.LayoutParams) child
						.getLayoutParams();
				// The first tile may span several cells: with 6 slots it covers 2 by 2 of a
				// 3-column grid (4 cells plus 5 tiles fill 9), and with 8 slots it covers 3 by 3
				// of a 4-column grid (9 cells plus 7 tiles fill 16).
				if (i == 0) {
					GridLayout.Spec row = spec(0, 1), col = spec(0, 1);
					p.width = mCellWidth;
					p.height = mCellHeight;
					if (itemsCount == 6) {
						row = spec(0, 2);
						col = spec(0, 2);
						p.width = mCellWidth * 2;
						p.height = mCellHeight * 2;
					} else if (itemsCount == 8) {
						row = spec(0, 3);
						col = spec(0, 3);
						p.width = mCellWidth * 3;
						p.height = mCellHeight * 3;
					}
					p.columnSpec = col;
					p.rowSpec = row;
				} else {
					p.width = mCellWidth;
					p.height = mCellHeight;
				}
				child.setLayoutParams(p);
			}
		}
		mDragGridViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据索引值获取VideoViewerLayout
	 * 
	 * @param position
	 *            索引值
	 * @return
	 */
	public VideoViewerLayout obtainView(int position) {
		// Tiles are always fetched through getView with a null convert view, and the code treats
		// the result as the same tile object each time.
		return (VideoViewerLayout) mDragGridViewAdapter.getView(position, null,
				this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Size is stored first because layoutDragViewWidthAndHeight and the resize methods divide
		// these fields.
		mWidth = w;
		mHeight = h;
		layoutDragViewWidthAndHeight(mWidth, mHeight);
		super.onSizeChanged(mWidth, mHeight, oldw, oldh);
	}

	/**
	 * Item点击接口
	 */
	public interface OnDragMultiViewListener {

		// 获取选中Item位置
		public void itemPositionClick(int position);

		// 获取Item改变接口listener
		public void itemsCountChange(int count);
	}

	public void setOnDragMultiViewListener(OnDragMultiViewListener listener) {
		dragItemClickListener = listener;
	}

	/**
	 * 获取选中窗口
	 */
	public int getSelectedDragItemPosition() {
		return selectedDragItemPosition;
	}

	/**
	 * 点击的是哪一个VideoViewerLayout
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public int pointToPosition(int x, int y) {
		// Checks only visible tiles against each child's hit rectangle and returns the
		// page-relative slot, so the caller adds mCurrPageIndex to reach the adapter or data list.
		Rect frame = new Rect();
		// The loop is bounded by the grid's child count, but each tile is looked up through the
		// adapter at the page's global index.
		final int count = getChildCount();
		// 循环查找视频窗口区
		for (int i = 0; i < count; i++) {
			View child = obtainView(mCurrPageIndex + i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return i;
				}
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * 点击hoverVideoViewer显示
	 * 
	 * @param pos
	 */
	public void videoViewClick(int pos) {
		// Selecting a slot also resets both drag endpoints to it, so a later drop with no valid
		// target puts the tile back.
		mDropPosition = mDragPosition = selectedDragItemPosition = pos;
		dragItemClickListener.itemPositionClick(selectedDragItemPosition
				+ mCurrPageIndex);
		// For a single tile, slot 0 takes the first branch, so mNextView becomes 0, not 2.
		if (pos == 0) {
			mNextView = 0;
		} else if (pos == mShowViews - 1) {
			mNextView = 2;
		} else {
			mNextView = 1;
		}
	}

	private void showDeleteBar() {
		try {
			// Clears the highlighted state left from a previous drag before the bar is shown
			// again.
			mDeleteBtnViewBar.getmLiveDelBtn().setSelected(false);
			mDeleteBtnViewBar.getmDelBtnBg().setSelected(false);
			// Adds the bar only when it is not already attached, since a second addView for the
			// same view would throw; any exception here is ignored.
			if (mDeleteBtnViewBar.getParent() == null) {
				mWindowManager.addView(mDeleteBtnViewBar, mDeleteBarParams);
			}
			isShowDeleteBar = true;
			mWindowManager.updateViewLayout(mDeleteBtnViewBar, mDeleteBarParams);
		}catch (Exception exception){}

	}

	/**
	 * 点击VideoViewer初始化拖动数据
	 * 
	 * @param pos
	 * @param x
	 * @param y
	 * @param ev
	 */
	public void processDown(int pos, int x, int y, MotionEvent ev) {
		// Selecting the tile first makes selectedDragItemPosition point at it, which the lookup
		// below relies on.
		videoViewClick(pos);
		VideoViewerLayout selVideoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter
				.getItem(selectedDragItemPosition + mCurrPageIndex);
		VideoViewer mSelectedVideoViewer = selVideoViewerLayout.getVideoViewer();
		if (mSelectedVideoViewer != null) {
			if (ev != null) {
				// Offset between screen and layout coordinates at touch down, so later local
				// coordinates can be turned into window positions.
				mDragOffsetX = (int) (ev.getRawX() - x);
				mDragOffsetY = (int) (ev.getRawY() - y);
			}
			mHalfItemWidth = mSelectedVideoViewer.getWidth() / 2;
			mHalfItemHeight = mSelectedVideoViewer.getHeight() / 2;
			// The viewer is captured, but it stays in the grid until onDrag pops it into a window.
			captureDragView(mSelectedVideoViewer, x, y);
		}
	}

	/**
	 * Uses absolute adapter index 0, not the current page's first tile.
	 */
	public void resetFirstVideoViewersBGColor() {
		selectedDragItemPosition = 0;
		((VideoViewerLayout) mDragGridViewAdapter.getItem(0)).setBgColor(false);

	}

	public void resizeDragItemByNormalScreen() {
		// Empties the pager so its tiles are free to be re-added to the grid.
		mViewPager.removeAllViews();
		removeView(mViewPager);
		resizeDragItemByNormalScreen(mShowViews);
	}
	
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// Returns true for every event except a rejected ACTION_DOWN; returning false there stops
		// further events of that gesture from reaching this view.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// No drag starts while full screen or while the outer pager is scrolling.
			if (isViewPageScrolling || isScaledToFull) {
				return false;
			}
			mDragPosition = mDropPosition = pointToPosition(x, y);
			// A touch outside every tile resets the selection to slot 0 and does not capture a
			// viewer.
			if (mDragPosition == INVALID_POSITION) {
				selectedDragItemPosition = 0;
				return false;
			}
			processDown(mDragPosition, x, y, ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if(!isScaledToFull && !isViewPageScrolling){
				// Dragging needs a captured viewer, a valid slot and a prior long press
				// (isOnTouch); the delete-bar check runs before the window moves.
				if (mDragVideoViewer != null && mDragPosition != INVALID_POSITION && selectedDragItemPosition != -1 && isOnTouch) {
					showDeleteButton();
					onDrag(x, y);
			    }
			}
			break;
		// On cancel, the viewer is put back in its own slot instead of being swapped, and any
		// delete bar is removed.
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			if (isPopVideoViewer) {
				layoutPushVideoViewer(mDragPosition, isUseVideoView(mDragPosition));
				isPopVideoViewer = false;
			}
			isOnTouch = false;
			isCloseVideoView = false;
			if (isShowDeleteBar) {
				if (mDeleteBtnViewBar.isShown()) {
					mWindowManager.removeViewImmediate(mDeleteBtnViewBar);
				}
				isShowDeleteBar = false;
			}
			break;
		// On release, stopDrag removes the floating window before onDrop decides between a swap
		// and a push back; the selection then follows the tile to its drop slot.
		case MotionEvent.ACTION_UP:
			if (!isScaledToFull && !isViewPageScrolling) {
				if (mDragVideoViewer != null && mDragPosition != INVALID_POSITION && selectedDragItemPosition != -1 && isOnTouch) {
					stopDrag();
					onDrop(x, y);
					selectedDragItemPosition = mDropPosition;
				}
			}
			isOnTouch = false;
			if (isShowDeleteBar) {
				if (mDeleteBtnViewBar.isShown()) {
					mWindowManager.removeViewImmediate(mDeleteBtnViewBar);
				}
				// Dropping on the delete bar posts ACTION_STOP_SEL_VIDEO with the tile's global
				// index in arg1, for example slot 1 on page 2 of 4 tiles gives 9.
				if (mHandler != null && isCloseVideoView) {
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_STOP_SEL_VIDEO;
					msg.arg1 = mDragPosition+mCurrPageIndex;
					mHandler.sendMessage(msg);
					isCloseVideoView = false;
				}
				isShowDeleteBar = false;
			}
			break;
		}
		// After a press on the plus button, one event is withheld from the gesture detector and
		// the flag is cleared.
		if (isClickPlusImageBtn == false) {
			mGesture.onTouchEvent(ev);
		}
		else {
			isClickPlusImageBtn = false;
		}

		return true;
	}

	/**
	 * 准备拖动，初始化拖动项的图像
	 * 
	 * @param x
	 * @param y
	 */
	private void captureDragView(VideoViewer vv, int x, int y) {
		// Clears any earlier drag window before a new viewer is captured.
		stopDrag();
		// The drag offset was taken at down, so this gives raw position minus half the viewer
		// size: a touch at raw x 500 on a 200 pixel viewer places the window at x 400.
		mWindowParams.x = mDragOffsetX + x - mHalfItemWidth;
		mWindowParams.y = mDragOffsetY + y - mHalfItemHeight;
		mDragVideoViewer = vv;
	}

	/**
	 * 停止拖动，去除单独布局中的mDragVideoViewer
	 */
	private void stopDrag() {
		// The window is removed only if addView succeeded, so a drag that never moved removes
		// nothing.
		if (mDragVideoViewer != null) {
			if (isGotoDragView) {
				if (isAddViewSuccessful) {
					mWindowManager.removeViewImmediate(mDragVideoViewer);
				}
				isGotoDragView = false;
				isAddViewSuccessful = false;
			}
			mDragVideoViewer = null;
		}
	}

	/**
	 * Never intercepts, so children get touches first and this view sees only events they do not
	 * consume.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * 初始化拖动
	 */
	private void initWindowParams() {
		// Parameters for the floating drag copy: half transparent, positioned from the top left by
		// x and y, and not touchable, so move and up events keep arriving at this layout instead
		// of the window.
		mWindowParams = new WindowManager.LayoutParams();
		// 对齐方式
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// 窗口高
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 窗口宽
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置标志，窗口不获取焦点和触摸，保持屏幕常亮
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Window width and height are replaced with the tile's real size when the drag window is
		// added.
		mWindowParams.format = PixelFormat.UNKNOWN;
		mWindowParams.windowAnimations = 0;
		// 绑定WindowManager
		mWindowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		mWindowParams.alpha = 0.5f;
		// -----------显示删除按钮-----------------------
		mDeleteBarParams = new WindowManager.LayoutParams();
		// The delete bar is a full-width window 50 pixels from the top; processDeleteAction
		// compares the drag window's y against a separate dimension resource.
		mDeleteBarParams.gravity = Gravity.TOP | Gravity.LEFT;
		mDeleteBarParams.x = 0;
		mDeleteBarParams.y = 50;
		// 窗口高
		mDeleteBarParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 窗口宽
		mDeleteBarParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 设置标志，窗口不获取焦点和触摸，保持屏幕常亮
		mDeleteBarParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mDeleteBarParams.format = PixelFormat.RGBA_8888;
		mDeleteBarParams.windowAnimations = 0;
		// Depends on mContext, so this must run after the constructor assigns it.
		mDeleteBtnViewBar = new DeleteBtnViewBar(mContext);
	}

	/**
	 * 拖动视频窗口
	 * 
	 * @param x
	 * @param y
	 */

	private void onDrag(int x, int y) {
		// The first move pops the viewer into the window; later moves only reposition it.
		addDragViewInWindow();
		// Positions only when the viewer really entered the window, because updateViewLayout on a
		// view that was never added throws.
		if (mDragVideoViewer != null && isAddViewSuccessful) {
			mWindowParams.x = mDragOffsetX + x - mHalfItemWidth;
			mWindowParams.y = mDragOffsetY + y - mHalfItemHeight;
			mWindowManager.updateViewLayout(mDragVideoViewer, mWindowParams);
		}
	}

	/**
	 * 拖动出来，在window中显示
	 */
	private void addDragViewInWindow() {
		// Runs once per drag; isGotoDragView stays set until stopDrag.
		if (!isGotoDragView && mDragVideoViewer != null) {
			// Popping the viewer out of its layout detaches it, so the parent check below can pass
			// and the window can take it.
			layoutPopVideoViewer(selectedDragItemPosition);
			isPopVideoViewer = true;
			// If the viewer still has a parent, no window is added and isAddViewSuccessful stays
			// false, so the drag shows no floating copy.
			if (mDragVideoViewer.getParent() == null) {
				VideoViewerLayout vLayout = mDragGridViewAdapter
						.getVideoViewerLayoutList().get(
								selectedDragItemPosition + mCurrPageIndex);
				// The window copies the tile's current size because its parameters were
				// WRAP_CONTENT.
				mWindowParams.height = vLayout.getHeight();
				mWindowParams.width = vLayout.getWidth();
				mWindowManager.addView(mDragVideoViewer, mWindowParams);
				isAddViewSuccessful = true;
			}
			isGotoDragView = true;
		}
	}

	/**
	 * Runs on every move, but the threshold check in processDeleteAction acts only while the bar
	 * is showing.
	 */
	private void showDeleteButton() {
		// 只有处于使用状态的画面可以关闭除了轮询之外
		PlayVideoData playVideoData = mPlayVideoDataList.get(selectedDragItemPosition + mCurrPageIndex);
		if (playVideoData.isUsed()) {
			processDeleteAction();
		}
	}
	/**
	 * 拖动后处理
	 * 
	 * @param x
	 * @param y
	 */
	private void onDrop(int x, int y) {
		// A drop on a valid slot of this page replaces mDropPosition; otherwise it keeps the value
		// from touch down, which equals mDragPosition.
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION) {
			if (tempPosition >= 0 && tempPosition < mShowViews) {
				mDropPosition = tempPosition;
			}
		}
		// A different slot swaps the two tiles by global index, provided the viewer was popped;
		// the same slot returns the viewer to its own layout.
		if (mDropPosition != mDragPosition) {
			if (isPopVideoViewer) {
				swapVideoViewer(mDragPosition + mCurrPageIndex, mDropPosition + mCurrPageIndex);
			}
		} else {
			layoutPushVideoViewer(mDragPosition, isUseVideoView(mDragPosition));
		}
		// The popped state is cleared here and on cancel, so the next drag starts fresh.
		isPopVideoViewer = false;
	}

	private void layoutPushVideoViewer(int position, boolean isLianJie) {
		// The range check compares the page-relative position against the whole list size, while
		// the lookup adds mCurrPageIndex.
		int size = mDragGridViewAdapter.getVideoViewerLayoutList().size();
		if (position >= 0 && position < size) {
			VideoViewerLayout vLayout = mDragGridViewAdapter.getVideoViewerLayoutList().get(mCurrPageIndex + position);
			vLayout.pushVideoViewer();
		}
	}

	private void layoutPopVideoViewer(int position) {
		int size = mDragGridViewAdapter.getVideoViewerLayoutList().size();
		// The pop size is set from the layout's current size before the viewer is popped.
		if (position >= 0 && position < size) {
			VideoViewerLayout vLayout = mDragGridViewAdapter.getVideoViewerLayoutList().get(mCurrPageIndex + position);
			vLayout.setPopVideoViewer(vLayout.getWidth(), vLayout.getHeight());
			vLayout.popVideoViewer();
		}
	}

	/**
	 * 根据数据判断是否在使用画面
	 * 
	 * @param position
	 * @return
	 */
	public boolean isUseVideoView(int position) {
		// Takes a page-relative slot and adds mCurrPageIndex to read the play data.
		PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPageIndex + position);
		return playVideoData.isUsed() ? true : false;
	}

	/**
	 * 移动窗口
	 * 
	 * @param srcPosition
	 * @param desPosition
	 */
	private void swapVideoViewer(int srcPosition, int desPosition) {
		// Both positions are global adapter indices; the destination is limited to 0 to 107.
		if (mDragGridViewAdapter != null && desPosition >= 0 && desPosition < 108) {
			if (desPosition >= 0 && desPosition < 108) {
				// 获取当前播放窗口
				VideoViewerLayout srcLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(srcPosition);
				VideoViewerLayout desLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(desPosition);
				VideoViewer desVideoViewer = desLayout.getVideoViewer();
				VideoViewer selectedVideoViewer = srcLayout.getVideoViewer();
				// 恢复目标View控件大小
				desLayout.popVideoViewer();
				// Both viewers are popped out before each is pushed into the other layout, so
				// neither keeps its old parent.
				srcLayout.popVideoViewer();

				// =========================
				selectedVideoViewer.setBgWidthHeight(-1, -1, true);
				desVideoViewer.setBgWidthHeight(-1, -1, true);
				desLayout.pushVideoViewer(selectedVideoViewer);
				srcLayout.pushVideoViewer(desVideoViewer);
				// 将数据源中 两者位置相对调 传进来的是ItemIndex =ShowIndex+CurrIndex
				PlayVideoData srcPlayVideoData = mPlayVideoDataList.set(srcPosition, mPlayVideoDataList.get(desPosition));
				mPlayVideoDataList.set(desPosition, srcPlayVideoData);
				// The listener is told of the destination global index so the selection follows
				// the moved video.
				dragItemClickListener.itemPositionClick(desPosition);
			}
		}
	}

	/**
	 * Gesture callbacks for both the grid and the pager: double tap toggles full screen and long
	 * press arms dragging and the delete bar.
	 */
	class ViewOnTouchListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			VideoViewerLayout v = obtainView(selectedDragItemPosition + mCurrPageIndex);
			// The tile is read before the toggle so the PTZ tool is hidden or shown on the
			// selected tile.
			if (isScaledToFull) {
				resizeDragItemByNormalScreen();
				if (isUseVideoView(selectedDragItemPosition)) {
					v.hidePTZArrowTool();
				}
				// The flag changes only after the resize, because resizeDragItemByFullScreen
				// returns early when isScaledToFull is already true.
				isScaledToFull = false;
				if (mHandler != null) {
					mHandler.sendEmptyMessage(Intents.ACTION_RESET_ALL_VIDEO_WINDOWS_NORMALSCREEN);
				}
			} else {
				resizeDragItemByFullScreen(true);
				if (isUseVideoView(selectedDragItemPosition)) {
					if (LiveActivity.isShowPTZTool)	v.showPTZArrowTool();
				}
				isScaledToFull = true;
				if (mHandler != null) {
					mHandler.sendEmptyMessage(Intents.ACTION_RESET_ALL_VIDEO_WINDOWS_FULLSCREEN);
				}
			}
			return super.onDoubleTap(ev);
		}

		// 长按弹出删除按钮
		@Override
		public void onLongPress(MotionEvent e) {
			// Arms dragging for the rest of this touch; ACTION_MOVE and ACTION_UP check this flag.
			isOnTouch = true;
			// The bar is offered only for a tile whose data is in use, in the live screen and
			// outside full screen.
			PlayVideoData playVideoData = mPlayVideoDataList.get(selectedDragItemPosition + mCurrPageIndex);
			// 只有处于使用状态的画面可以关闭除了轮询之外
			if (playVideoData.isUsed() && isOnTouch && isLiveActivity) {
				if (!isScaledToFull) {
					showDeleteBar();
				}
			}
			super.onLongPress(e);
		}

	}

	public boolean isScaledToFull() {
		return isScaledToFull;
	}

	public void setFirstShow(boolean isFirstShow) {
		this.isFirstShow = isFirstShow;
	}

	public int getCurrPageIndex() {
		return mCurrPageIndex;
	}
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setViewPageScrolling(boolean isViewPageScrolling) {
		this.isViewPageScrolling = isViewPageScrolling;
	}

	private void processDeleteAction() {
		if (isShowDeleteBar) {
			// The threshold is the dimension resource y55 in pixels, compared with the drag
			// window's top edge.
			int Size = (int) getResources().getDimension(R.dimen.y55);
			// A drag window whose top is above the threshold highlights the delete button and
			// marks the tile for closing; moving back below it clears the mark.
			if (mWindowParams.y < Size) {
				mDeleteBtnViewBar.getmLiveDelBtn().setSelected(true);
				mDeleteBtnViewBar.getmDelBtnBg().setSelected(true);
				isCloseVideoView = true;
			} else {
				mDeleteBtnViewBar.getmLiveDelBtn().setSelected(false);
				mDeleteBtnViewBar.getmDelBtnBg().setSelected(false);
				isCloseVideoView = false;
			}
			mWindowManager.updateViewLayout(mDeleteBtnViewBar, mDeleteBarParams);
		}
	}
	public void setLiveActivity(boolean isLiveActivity) {
		this.isLiveActivity = isLiveActivity;
	}

	/**
	 * The pager is created only by the four-argument constructor, so it is null on this view when
	 * another constructor was used.
	 */
	public FullVideoViewPager getViewPager() {
		return mViewPager;
	}

}
