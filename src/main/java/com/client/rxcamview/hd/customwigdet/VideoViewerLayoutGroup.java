/*
 * Lays out a fixed pool of VideoViewerLayout children as pages that scroll sideways, with 1, 4, 6,
 * 8, 9, 16 or 36 tiles per page, and turns touches on them into selection, paging, drag-and-swap
 * and zoom changes. Every touch first passes through onTouchListener, which feeds the selected
 * tile's GL view, the GestureDetector and the double-tap check; onTouchEvent then hit-tests tiles,
 * drags the lifted VideoViewer in a WindowManager overlay and picks the next page. Page changes go
 * through moveToDest into CustomScroller and are applied frame by frame in computeScroll. Swaps
 * also reorder the shared PlayVideoData list and the manager's time bars, and stop and refresh
 * requests go out as Handler messages. setAdapter, setmPlayVideoViewerManager and
 * setmPlayVideoDataList must be called before touches arrive, since the touch paths use them
 * without null checks.
 */
package com.client.rxcamview.hd.customwigdet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.client.rxcamview.R;
import com.client.rxcamview.customadapter.DragGridViewAdapter;
import com.client.rxcamview.customwidget.DeleteBtnViewBar;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.OpenGLSurfaceView;
import com.client.rxcamview.customwidget.VideoViewer;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.hd.mediamanager.PlayVideoViewerManager;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.PlayVideoData;

import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class VideoViewerLayoutGroup extends FrameLayout implements DragExpandableListView.DragPositionListener{
	/**
	 * Returned by pointToPosition when no visible tile on the current page contains the point, and
	 * used as the idle value of the drag and drop positions.
	 */
	private static final int INVALID_POSITION = -1;
	private static final String TAG = VideoViewerLayoutGroup.class
			.getSimpleName();
	/**
	 * Animates horizontal page moves; computeScroll reads its offsets on every frame until it
	 * finishes.
	 */
	private CustomScroller mScroller;
	/**
	 * Posts mScrollerTask one second after a split toggle, to undo the zero duration that made the
	 * toggle jump at once.
	 */
	private Handler mScrollerHandler;
	/**
	 * Indexed by the same adapter positions as the tiles; exchange swaps entries and
	 * isUseVideoView reads isUsed, so it must be at least as long as any position touched.
	 */
	private List<PlayVideoData> mPlayVideoDataList;
	/**
	 * Receives ACTION_STOP_SEL_VIDEO with arg1 set to the dragged position, and
	 * ACTION_REFRESH_PAGE_INFO_VIEW with arg1 set to the new tile count per page.
	 */
	private Handler mHandler;
	private GestureDetector detector;
	/**
	 * X of the last ACTION_DOWN; ACTION_UP compares it with the release point to tell a swipe from
	 * a tap.
	 */
	private int firstDownX;
	/**
	 * currId is the page now shown; nextId is the page chosen at ACTION_UP, and onScroll also
	 * reads it to decide whether finger scrolling is allowed.
	 */
	private int currId = 0, nextId = 0;
	private int mWidth = 0, mHeight = 0;
	/**
	 * Picks both the grid size in getVideoSplit and the placement case in getVideoRect; a value
	 * with no case there leaves the split unchanged and moves no child.
	 */
	private int mShowViews = 1;//显示1,4,6/9,8/16的视频画面数目
	/**
	 * Tile count before the last setmShowViews call; leaving full view restores it.
	 */
	private int mOldShowViews = 0;
	/**
	 * Written only by getVideoSplit, which always sets both to the same value, so it does not
	 * matter which of them divides the width or the height.
	 */
	private int splitRowNum = 2;
	private int splitColNum = 2;
	/**
	 * Supplies the tile views by position; setAdapter adds its items as children in position
	 * order.
	 */
	private DragGridViewAdapter mDragGridViewAdapter = null;
	private int mScreenCount = 0;
	/**
	 * ceil(mScreenCount / mShowViews); setmShowViews raises a result of 0 to 1, setmScreenCount
	 * does not.
	 */
	private int mShowPageCount = 1;
	private Context mContext;
	public final int[] ICONS = { R.drawable.perm_view_page,
			R.drawable.perm_view_page, R.drawable.perm_view_page,
			R.drawable.perm_view_page, R.drawable.perm_view_page,
			R.drawable.perm_view_page, R.drawable.perm_view_page,
			R.drawable.perm_view_page };
	/**
	 * selectedDragItemPosition holds the adapter position from pointToPosition, that is,
	 * mCurrPageIndex plus the tile's slot on the page. For example, slot 2 on page 1 of a 4-split
	 * gives 6.
	 */
	private int selectedDragItemPosition = 0,// 选择Item位置,9/16的显示为活动页面的第n个视频，非全窗口为0
			mDragPosition = INVALID_POSITION,// 拖动Item开始位置
			mDropPosition = INVALID_POSITION,// 拖动Item结束位置
			mCurrPageIndex = 0;// 当前页码*一页显示视频数目
	/**
	 * Set only by onLongPress and cleared on UP and CANCEL, so dragging needs a long press first.
	 */
	public boolean isOnTouch = false;// 当前手指是否有触摸点击后长安
	/**
	 * True once addDragViewInWindow has run for the current drag; stopDrag clears it.
	 */
	private boolean isGotoDragView = false;
	private WindowManager mWindowManager;
	/**
	 * mWindowParams places the floating drag copy; mDeleteBarParams places the delete bar, full
	 * width at the top left.
	 */
	private WindowManager.LayoutParams mWindowParams, mDeleteBarParams;
	/**
	 * Set at ACTION_DOWN by captureDragView; while it is non-null, a long-pressed move drags it.
	 */
	private VideoViewer mDragVideoViewer;
	/**
	 * Raw minus local coordinates, so adding a local touch point gives the overlay's screen
	 * position.
	 */
	private int mDragOffsetX, mDragOffsetY;
	/**
	 * Half the viewer size, subtracted so the overlay is centred under the finger.
	 */
	private int mHalfItemWidth, mHalfItemHeight;
	private boolean isAddViewSuccessful = false;//是否已经将VideoViewer放到拖拽窗口
	private DeleteBtnViewBar mDeleteBtnViewBar;
	private OnDragMultiViewListener dragItemClickListener;
	/**
	 * True exactly when one tile fills the page; it turns off dragging and turns on the GL view's
	 * gesture and scale detectors.
	 */
	public boolean isScaledToFull = false;
	/**
	 * Armed on entering full view; the next ACTION_UP scrolls to the dragged position instead of
	 * judging a swipe.
	 */
	private boolean isFirstToFull = true;
	/**
	 * Armed on leaving full view; the next ACTION_UP scrolls back to the tile's earlier page.
	 */
	private boolean isViewPageToNormal = false;
	private boolean isShowDeleteBar = false;//是否显示删除按钮
	private boolean isCloseVideoView = false;//是否点击关闭视频按钮
	private OnPageChangeListener mOnPageChangeListener;
	private PlayVideoViewerManager mPlayVideoViewerManager;
	/**
	 * Scroll X when moveToDest(int) started; computeScroll sends no state change if the scroll
	 * ended where it began.
	 */
	private int oldX;
	/**
	 * Last scroll X that landed exactly on a page edge while a listener was set.
	 */
	private int mScrollX;
	/**
	 * GL view of the selected tile, refreshed on every touch by onTouchListener; the gesture
	 * callbacks read its isZoonUp, so they rely on that refresh happening first.
	 */
	private OpenGLSurfaceView selGLView;
	/**
	 * Chooses status 0 rather than 1 in computeScroll, and lets a double tap toggle full view even
	 * when the tile is not in use.
	 */
	private boolean isLiveActivity = false;
	private boolean isViewPageNotScroll = false;
	public boolean isClickPlusImageBtn = false;
	/**
	 * Set when a double tap toggles the split; computeScroll holds back the state callback on the
	 * step where it is still set, then clears it.
	 */
	private  boolean isDoubleClick = false;
	/**
	 * True when this down hit the same tile as the previous down; onScaleToFullOrNormal acts only
	 * then.
	 */
	private boolean isDoubleClickable = false;
	/**
	 * Used at ACTION_UP only when no OnPageChangeListener is set.
	 */
	private boolean isRemotePlayType = false;
	/**
	 * Lets onLayout record the first laid-out width into mNormalViewPageWidth once.
	 */
	private boolean isFirstMesure = true;
	private int mNormalViewPageWidth, mFullViewPageWidth;
	/**
	 * Page shown before the last toggle between split and full view.
	 */
	private int mNormalViewPage;

	/**
	 * When set, videoViewClick reports clicks here instead of to the PlayVideoViewerManager.
	 */
	public interface OnDragMultiViewListener {
		void itemsCountChange(int restCount);
		void itemPositionClick(int position);//当前被点击视频坐标
	}
	
	/**
	 * Also handed to the scroller by setOnPageChangeListener.
	 */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset,int positionOffsetPixels);
		void onPageSelected(int position);
		void onPageScrollStateChanged(int state);
	}

	/**
	 * Restores a 100 ms scroll duration after a split toggle set it to 0.
	 */
	private class mScrollerTask implements Runnable {

		@Override
		public void run() {
			mScroller.setDuration(100);
		}
	}

	public VideoViewerLayoutGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoViewerLayoutGroup(Context context, AttributeSet attrs,
								  int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}

	/**
	 * Builds through the attribute constructor with null attrs, then stores the data list and
	 * handler after init has run.
	 */
	public VideoViewerLayoutGroup(Context context,List<PlayVideoData> liveMiniViewList, Handler handler) {
		this(context, null, 0);
		mPlayVideoDataList = liveMiniViewList;
		mHandler = handler;
	}

	/**
	 * Creates the scroller, gesture detector and overlay parameters and registers onTouchListener
	 * on this view. new Handler() binds to the calling thread's Looper, so this must run on a
	 * thread that has one, normally the UI thread.
	 */
	private void init(Context context) {
		mScroller = new CustomScroller(mContext);
		mScrollerHandler = new Handler();
		detector = new GestureDetector(mContext, new ViewOnTouchListener(),
				new Handler());
		this.setOnTouchListener(onTouchListener);
		initWindowParams();
	}

	/**
	 * super measures each child against this group's specs; each child is then measured again at
	 * one grid cell. In modes 6 and 8, the first tile of each page spans a larger block. For
	 * example, if a child first measures 1200 wide in mode 6, the split is 3, so the first tile
	 * gets 1200*2/3 = 800 and the others get 400.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		getVideoSplit(mShowViews);
		for (int i = 0; i < getChildCount(); i++) {
			VideoViewerLayout childView = (VideoViewerLayout) getChildAt(i);
			measureChild(childView, widthMeasureSpec, heightMeasureSpec);
			if((mShowViews == 6 && i % 6 == 0) || (mShowViews == 8 && i % 8 == 0)){
				int rowNum = 0, colNum = 0;
				if(mShowViews == 6){
					rowNum = 2;
					colNum = 2;
				}else if(mShowViews == 8){
					rowNum = 3;
					colNum = 3;
				}
				int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childView.getMeasuredHeight()*colNum / splitColNum, MeasureSpec.EXACTLY);
				int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childView.getMeasuredWidth()*rowNum / splitRowNum, MeasureSpec.EXACTLY);
				childView.measure(childWidthMeasureSpec,childHeightMeasureSpec);
			}else{
				int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childView.getMeasuredHeight() / splitColNum, MeasureSpec.EXACTLY);
				int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childView.getMeasuredWidth() / splitRowNum, MeasureSpec.EXACTLY);
				childView.measure(childWidthMeasureSpec,childHeightMeasureSpec);
				// Taken only from the one-cell tiles, so getVideoRect can lay out the 6 and 8
				// modes on the cell size rather than on the enlarged first tile.
				childWidth = childView.getMeasuredWidth();
				childHeight = childView.getMeasuredHeight();
			}
		}
	}

	/**
	 * One grid cell's size, from the last one-cell child measured.
	 */
	private int childWidth, childHeight;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			VideoViewerLayout view = (VideoViewerLayout) getChildAt(i);
			getVideoRect(i, mShowViews, view);
		}
		// Only the first layout's width is kept, so later width changes do not alter it.
		if (isFirstMesure){
			mNormalViewPageWidth = this.getMeasuredWidth();
			isFirstMesure = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean intercept = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstDownX = (int) event.getX();
			// Drag and drop both start at the hit tile, so a release with no valid target counts
			// as a drop back on the same tile.
			mDropPosition = mDragPosition = pointToPosition(x, y);
			if (mDragPosition == INVALID_POSITION) {
				selectedDragItemPosition = 0;
				return intercept;
			}
			processDown(mDragPosition, x, y, event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScaledToFull && mDragVideoViewer != null
					&& mDragPosition != INVALID_POSITION
					&& selectedDragItemPosition != INVALID_POSITION && isOnTouch) {
				// Only updates the highlight, and only if a long press already showed the delete
				// bar.
				showDeleteButton();
				onDrag(x, y);
			}
			break;
		// Removes the overlay, returns a lifted viewer to its own tile and hides the delete bar;
		// unlike UP, it never sends a stop message.
		case MotionEvent.ACTION_CANCEL:
			if (mDragVideoViewer != null) {
				stopDrag();
			}
			if (isPopVideoViewer) {
				layoutPushVideoViewer(selectedDragItemPosition, isUseVideoView(selectedDragItemPosition));
				isPopVideoViewer = false;
			}
			isOnTouch = false;
			if (isShowDeleteBar) {
				if (mDeleteBtnViewBar.isShown()) {
					mWindowManager.removeViewImmediate(mDeleteBtnViewBar);
				}
				isCloseVideoView = false;
				isShowDeleteBar = false;
			}
			break;
		// Handled in order: finish any drag, then let the delete bar consume the release, then the
		// sync long press, then the return from full view, and only then judge a swipe.
		case MotionEvent.ACTION_UP:
			if (!isScaledToFull && mDragVideoViewer != null
					&& mDragPosition != INVALID_POSITION
					&& selectedDragItemPosition != INVALID_POSITION && isOnTouch) {
				stopDrag();
				onDrop(x, y);
				// After a drop, the selection follows the target tile.
				selectedDragItemPosition = mDropPosition;
			}
			isOnTouch = false;
			if (isShowDeleteBar) {
				if (mDeleteBtnViewBar.isShown()) {
					mWindowManager.removeViewImmediate(mDeleteBtnViewBar);
				}
				//关闭视频
				if (mHandler != null && isCloseVideoView) {
					// arg1 is the drag start, since the viewer is over the bar rather than a tile.
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_STOP_SEL_VIDEO;
					msg.arg1 = mDragPosition;
					mHandler.sendMessage(msg);
					isCloseVideoView = false;
				}
				isShowDeleteBar = false;
				return true;
			}
			//是否有滑动
			if (isPageCanScroll) {
				// Set by a long press in sync mode; consuming this release keeps that press from
				// also turning the page.
				isPageCanScroll = false;
				return true;
			}
			VideoViewerLayout vLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(selectedDragItemPosition);
			// Re-selects the tile and scrolls to the page it held before full view. Layout in mode
			// 1 leaves the page indexes as they were.
			if (isViewPageToNormal) {
				mPlayVideoViewerManager.itemPositionClick(selectedDragItemPosition);
				//全窗口恢复1,4,9,16窗口
				moveToDest(vLayout.getOldPageIndex());
				isViewPageToNormal = false;
				return true;
			}

			/***判断向左或向右滑动*****/
			if ((event.getX() - firstDownX) > (getWidth() / 4)) {
				// A move of more than a quarter of the width turns the page: rightward goes back,
				// leftward goes on, clamped to 0 and mShowPageCount - 1. For example, at width
				// 1080 the limit is 270, so DOWN at 100 and UP at 500 goes back one page.
				nextId = (currId - 1) > 0 ? (currId - 1) : 0;
			} else if ((firstDownX - event.getX()) > (getWidth() / 4)) {
				nextId = (currId + 1) >= mShowPageCount ? currId : (currId + 1);
			} else {
				nextId = currId;
			}
			// With no screens, every release goes to page 0.
			if (mScreenCount == 0){
				nextId = 0;
			}
			if (mOnPageChangeListener != null) {
				int prevId = currId;
				currId = nextId >= 0 ? nextId : 0;
				// Maps a target one past the last page back onto the last page. For example, 72
				// children at 4 per page gives 18 pages, so 18 becomes 17.
				if(nextId == Math.ceil((float) getChildCount() / mShowViews)){
					currId = nextId - 1;
				}
				// First release after entering full view: with one tile per page, the touched
				// position is also its page.
				if (mShowViews == 1 && isFirstToFull){
					isFirstToFull = false;
					mOnPageChangeListener.onPageSelected(mDragPosition);
					mPlayVideoViewerManager.itemPositionClick(mDragPosition);
					moveToDest(mDragPosition);
					break;
				}
				mOnPageChangeListener.onPageSelected(currId);
				//切换不同的页显示全窗口的视频
				if (currId != prevId){
					// A new page selects its first tile, e.g. page 3 in a 4-split selects position
					// 12.
					mPlayVideoViewerManager.itemPositionClick(currId * mShowViews);
				}
				moveToDest(nextId);
			}else if(isRemotePlayType){
				if (mShowViews == 1 && isFirstToFull){
					isFirstToFull = false;
					mPlayVideoViewerManager.itemPositionClick(mDragPosition);
					moveToDest(mDragPosition);
					break;
				}
				//切换不同的页显示全窗口的视频
				if (nextId != currId){
					mPlayVideoViewerManager.itemPositionClick(nextId * mShowViews);
				}else {
					mPlayVideoViewerManager.itemPositionClick(mDragPosition);
				}
				moveToDest(nextId);
			}
			break;
		}
		// Every event that reaches here also feeds the detector, including UP, and the method then
		// consumes it.
		detector.onTouchEvent(event);
		return true;
	}

	/**
	 * 切换页面时计算视频布局
	 * @param nextId 下一页页码
	 */
	public void moveToDest(int nextId) {
		// Clamps the page, records its first adapter position and scrolls from the current X to
		// page * width. For example, at width 1080 going from X 0 to page 2 scrolls 2160.
		currId = nextId >= 0 ? nextId : 0;
		if(nextId == Math.ceil((float) getChildCount() / mShowViews)){
			currId = nextId - 1;
		}
		mCurrPageIndex = currId * mShowViews;
		int distanceX = currId * getWidth() - getScrollX();
		oldX = getScrollX();
		mScroller.startScroll(getScrollX(), 0, distanceX, 0);
		invalidate();
	}

	/**
	 * 切换页面，按给定的页宽从0开始滚动
	 * @param nextId 下一页页码
	 * @param distanceX 每页宽度
     */
	public void moveToDest(int nextId, int distanceX) {
		// Starts from X 0 whatever the current scroll and uses the given page width; oldX is not
		// updated.
		currId = nextId >= 0 ? nextId : 0;
		if(nextId == Math.ceil((float) getChildCount() / mShowViews)){
			currId = nextId - 1;
		}
		mCurrPageIndex = currId * mShowViews;
		int mDistanceX = currId * distanceX - 0;
		mScroller.startScroll(0, 0, mDistanceX, 0);
		invalidate();
	}

	/**
	 * Called by the framework while drawing after invalidate; each step scrolls to the scroller's
	 * X and invalidates again until the scroller reports it is done.
	 */
	@Override
	public void computeScroll() {
		int status;
		if(isLiveActivity) {
			status = 0;
		} else {
			status = 1;
		}
		if (mScroller.computeOffset()) {
			int newX = mScroller.getCurrX();
			System.out.println("newX::"+newX);
			scrollTo(newX, 0);
			invalidate();
			// Reports a state change only when X lands on a page edge and differs from where
			// moveToDest started.
			if ((newX % getWidth() == 0) && mOnPageChangeListener != null) {
				mScrollX = newX;
				if (newX != oldX && !isDoubleClick){
					mOnPageChangeListener.onPageScrollStateChanged(status);
				}
			}
			// Cleared after the first step, so the suppression covers only that step.
			isDoubleClick = false;
		}
	}

	/***
	 * 计算每个videoView坐标
	 * @param totalIndex 页码*一页显示的视频数据+当前页索引
	 * @param mode 一页显示的视频数
     * @param view 当前视频所在的容器
     */
	private void getVideoRect(int totalIndex, int mode, VideoViewerLayout view) {
		// Works out the page and the slot in the page, then the cell's row and column; left =
		// column * cell width + page * page width. For example, in mode 4 with a 540-wide cell,
		// position 6 is page 1, slot 2, so row 1, column 0 and left = 1080.
		int pageIndex, l, t, r, b, index, row = 0, col = 0;
		switch (mode) {
		case 1:
			// In mode 1 each position is its own page, and the page indexes are left untouched, so
			// they keep their values from the last split layout.
			pageIndex = totalIndex / 1;
			index = (totalIndex % 1);
			row = index / splitRowNum;
			col = index % splitColNum;
			view.setStartRow(row);
			view.setStartCol(col);
			l = view.getMeasuredWidth() * col + view.getMeasuredWidth()
					* pageIndex;
			t = view.getMeasuredHeight() * row;
			r = l + view.getMeasuredWidth();
			b = t + view.getMeasuredHeight();
			view.layout(l, t, r, b);
			break;

		case 4:
			pageIndex = totalIndex / 4;
			index = (totalIndex % 4);
			row = index / splitRowNum;
			col = index % splitColNum;
			// Saves the previous page before storing the new one, for the way back from full view.
			view.setOldPageIndex(view.getPageIndex());
			view.setPageIndex(pageIndex);
			view.setStartRow(row);
			view.setStartCol(col);
			l = view.getMeasuredWidth() * col + view.getMeasuredWidth()
					* pageIndex * 2;
			t = view.getMeasuredHeight() * row;
			r = l + view.getMeasuredWidth();
			b = t + view.getMeasuredHeight();
			view.layout(l, t, r, b);
			break;
		// Six tiles on a 3x3 grid: slot 0 covers the top-left 2x2 block, slots 1 and 2 fill the
		// right column and slots 3 to 5 fill the bottom row.
		case 6://6分
			pageIndex = totalIndex / 6;
			index = (totalIndex % 6);
			if(index == 0){
				row = 0;
				col = 0;
			}
			if(index == 1){
				row = 0;
				col = 2;
			}
			if(index == 2){
				row = 1;
				col = 2;
			}
			if(index == 3){
				row = 2;
				col = 0;
			}
			if(index == 4){
				row = 2;
				col = 1;
			}
			if(index == 5){
				row = 2;
				col = 2;
			}
			view.setOldPageIndex(view.getPageIndex());
			view.setPageIndex(pageIndex);
			view.setStartRow(row);
			view.setStartCol(col);
			// Uses the cell size rather than the child's own size, because slot 0 is measured
			// larger; right and bottom still use the child's size so that slot 0 spans its block.
			l = childWidth * col + childWidth
					* pageIndex * 3;
			t = childHeight * row;
			r = l + view.getMeasuredWidth();
			b = t + view.getMeasuredHeight();
			view.layout(l, t, r, b);
			break;
		// Eight tiles on a 4x4 grid: slot 0 covers the top-left 3x3 block, slots 1 to 3 fill the
		// bottom row and slots 4 to 7 fill the right column.
		case 8://8分
			pageIndex = totalIndex / 8;
			index = (totalIndex % 8);
			if(index == 0){//按键对应坐标
				row = 0;
				col = 0;
			}
			if(index == 1){
				row = 3;
				col = 0;
			}
			if(index == 2){
				row = 3;
				col = 1;
			}
			if(index == 3){
				row = 3;
				col = 2;
			}
			if(index == 4){//按键对应坐标
				row = 0;
				col = 3;
			}
			if(index == 5){
				row = 1;
				col = 3;
			}
			if(index == 6){
				row = 2;
				col = 3;
			}
			if(index == 7){
				row = 3;
				col = 3;
			}
			view.setOldPageIndex(view.getPageIndex());
			view.setPageIndex(pageIndex);
			view.setStartRow(row);
			view.setStartCol(col);
			l = childWidth * col + childWidth * pageIndex * 4;
			t = childHeight * row;
			r = l + view.getMeasuredWidth();
			b = t + view.getMeasuredHeight();
			view.layout(l, t, r, b);
			break;
		case 9://9分
			pageIndex = totalIndex / 9;
			index = (totalIndex % 9);
			row = index / splitRowNum;
			col = index % splitColNum;
			view.setOldPageIndex(view.getPageIndex());
			view.setPageIndex(pageIndex);
			view.setStartRow(row);
			view.setStartCol(col);
			l = view.getMeasuredWidth() * col + view.getMeasuredWidth()
					* pageIndex * 3;
			t = view.getMeasuredHeight() * row;
			r = l + view.getMeasuredWidth();
			b = t + view.getMeasuredHeight();
			view.layout(l, t, r, b);
			break;
		case 16://16分
			pageIndex = totalIndex / 16;
			index = (totalIndex % 16);
			row = index / splitRowNum;
			col = index % splitColNum;
			view.setOldPageIndex(view.getPageIndex());
			view.setPageIndex(pageIndex);
			view.setStartRow(row);
			view.setStartCol(col);
			l = view.getMeasuredWidth() * col + view.getMeasuredWidth()
					* pageIndex * 4;
			t = view.getMeasuredHeight() * row;
			r = l + view.getMeasuredWidth();
			b = t + view.getMeasuredHeight();
			view.layout(l, t, r, b);
			break;
		case 36://36分
			pageIndex = totalIndex / 36;
			index = (totalIndex % 36);
			row = index / splitRowNum;
			col = index % splitColNum;
			view.setOldPageIndex(view.getPageIndex());
			view.setPageIndex(pageIndex);
			view.setStartRow(row);
			view.setStartCol(col);
			l = view.getMeasuredWidth() * col + view.getMeasuredWidth()
					* pageIndex * 6;
			t = view.getMeasuredHeight() * row;
			r = l + view.getMeasuredWidth();
			b = t + view.getMeasuredHeight();
			view.layout(l, t, r, b);
			break;
		}
	}

	/***
	 * 根据显示画面数目，切割Bg
	 * @param mode 显示数目画面
     */
	private void getVideoSplit(int mode) {
		// Sets the grid side length for a tile count; 6 and 8 use 3 and 4 because their first tile
		// spans several cells. An unlisted count keeps the earlier values.
		switch (mode) {
		case 1:
			splitColNum = 1;
			splitRowNum = 1;
			break;
		case 4:
			splitColNum = 2;
			splitRowNum = 2;
			break;
		case 6:
			splitColNum = 3;
			splitRowNum = 3;
			break;
		case 8:
			splitColNum = 4;
			splitRowNum = 4;
			break;
		case 9:
			splitColNum = 3;
			splitRowNum = 3;
			break;
		case 16:
			splitColNum = 4;
			splitRowNum = 4;
			break;
		case 36:
			splitColNum = 6;
			splitRowNum = 6;
			break;
		}
	}

	public int getmShowViews() {
		return mShowViews;
	}

	/**
	 * Stores the old count before the new one, so a toggle can return to it.
	 */
	public void setmShowViews(int mShowViews) {
		isScaledToFull = mShowViews == 1;
		mOldShowViews = this.mShowViews;
		this.mShowViews = mShowViews;
		// For example, 10 screens at 4 per page gives ceil(2.5) = 3 pages; 0 screens gives 0,
		// which is raised to 1.
		mShowPageCount = (int) Math.ceil((float) mScreenCount / mShowViews);
		if (mShowPageCount == 0)
			mShowPageCount = 1;
	}

	/***
	 * 设置VideoViewerGridView为LayoutGroup的Adapter
	 * @param adapter 视频信息Adapter
     */
	public void setAdapter(DragGridViewAdapter adapter) {
		// Adds allWindowCount items, detaching each from a previous parent first; the cast expects
		// that parent to be one of these groups.
		this.mDragGridViewAdapter = adapter;
		for (int i = 0; i < allWindowCount; i++) {
			VideoViewerLayout child = (VideoViewerLayout)mDragGridViewAdapter.getItem(i);
			if(child.getParent() != null){
				((VideoViewerLayoutGroup)child.getParent()).removeView(child);
			}
			this.addView(mDragGridViewAdapter.getItem(i));
		}
	}

	public int getmScreenCount() {
		return mScreenCount;
	}

	public void setmScreenCount(int mScreenCount) {
		// Unlike setmShowViews, a result of 0 is kept.
		this.mScreenCount = mScreenCount;
		mShowPageCount = (int) Math.ceil((float) mScreenCount / mShowViews);
	}

	/**
	 * The scroller gets the same listener, so both can report page events.
	 */
	public void setOnPageChangeListener(
			OnPageChangeListener onPageChangeListener) {
		this.mOnPageChangeListener = onPageChangeListener;
		mScroller.setOnPageChangeListener(onPageChangeListener);
	}

	public void setmShowPageCount(int mShowPageCount) {
		this.mShowPageCount = mShowPageCount;
	}

	public int getmShowPageCount() {
		return mShowPageCount;
	}

	/**
	 * Scrolls even if the page is unchanged, which also re-aligns a partial finger scroll.
	 */
	public void setCurrentItem(int currId) {
		this.currId = currId;
		moveToDest(this.currId);
	}

	public void setCurrentItem(int currId,int distanceX) {
		this.currId = currId;
		moveToDest(this.currId,distanceX);
	}

	public int getCurrentItem() {
		return this.currId;
	}

	public int getCurrPageIndex() {
		return mCurrPageIndex;
	}
	
	/***
	 * 点击事件*
	 * @param pos 点击时的position
     */
	public void videoViewClick(int pos) {
		// Drag, drop and selection all become the clicked position; only one receiver is told, and
		// a set listener takes precedence over the manager.
		mDropPosition = mDragPosition = selectedDragItemPosition = pos;
		if (dragItemClickListener != null) {
			dragItemClickListener.itemPositionClick(selectedDragItemPosition);
			return;
		}
		mPlayVideoViewerManager.itemPositionClick(selectedDragItemPosition);
	}

	/***
	 * 交换srcPosition与desPosition视频位置
	 * @param srcPosition 原视频的position
	 * @param desPosition 目标视频的position
     */
	private void swapVideoViewer(int srcPosition, int desPosition) {
		// Both viewers are read before either is popped; each is then pushed into the other's
		// layout with its background size reset, and the data list is swapped to match.
		if (mDragGridViewAdapter != null) {
			VideoViewerLayout srcLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(srcPosition);
			VideoViewerLayout desLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(desPosition);
			VideoViewer desVideoViewer = desLayout.getVideoViewer();
			VideoViewer selectedVideoViewer = srcLayout.getVideoViewer();
			desLayout.popVideoViewer();
			srcLayout.popVideoViewer();
			selectedVideoViewer.setBgWidthHeight(-1, -1, true);
			desVideoViewer.setBgWidthHeight(-1, -1, true);
			desLayout.pushVideoViewer(selectedVideoViewer);
			srcLayout.pushVideoViewer(desVideoViewer);
			requestLayout();
			exchange(srcPosition,desPosition);
		}
	}

	/***
	 * 监听 Item点击*
	 * @param listener itemClick
     */
	public void setOnDragMultiViewListener(OnDragMultiViewListener listener) {
		dragItemClickListener = listener;
	}

	/***
	 * 判断当前点击点VideoView位置
	 * @param x 大view里面的坐标
	 * @param y 大view里面的坐标
	 * @return
     */
	public int pointToPosition(int x, int y) {
		// Tests only the current page's mShowViews tiles, starting at mCurrPageIndex, and skips
		// hidden ones. Scroll X is added because the hit rects are in content space across all
		// pages. For example, at scroll 1080 a touch at x 100 tests 1180, inside a tile whose left
		// edge is 1080.
		Rect frame = new Rect();
		for (int i = 0; i < mShowViews; i++) {
			View child = obtainView(mCurrPageIndex + i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(this.getScrollX() + x, y)) {
					return mCurrPageIndex + i;
				}
			}
		}
		return INVALID_POSITION;
	}
	
	/**
	 * Asks the adapter for the view with no convertView to reuse.
	 */
	public VideoViewerLayout obtainView(int position) {
		return (VideoViewerLayout) mDragGridViewAdapter.getView(position, null, this);
	}

	/***
	 * 按下时，记录item该Item选择Item位置,对应VideoView,和偏移量
	 * @param pos 拖动Item开始位置
	 * @param x 拖动Item开始x轴位置
	 * @param y 拖动Item开始y轴位置
	 * @param ev
     */
	public void processDown(int pos, int x, int y, MotionEvent ev) {
		// Selects the tile first, so the viewer taken below is the one under the finger.
		videoViewClick(pos);
		VideoViewerLayout selVideoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(selectedDragItemPosition);
		VideoViewer mSelectedVideoViewer = selVideoViewerLayout
				.getVideoViewer();
		if (mSelectedVideoViewer != null) {
			// With no event, the offsets from the previous press are kept.
			if (ev != null) {
				mDragOffsetX = (int) (ev.getRawX() - x);
				mDragOffsetY = (int) (ev.getRawY() - y);
			}
			mHalfItemWidth = mSelectedVideoViewer.getWidth() / 2;
			mHalfItemHeight = mSelectedVideoViewer.getHeight() / 2;
			captureDragView(mSelectedVideoViewer, x, y);
		}
	}
	
	/**
	 * Ends any earlier drag, then sets the start position without adding the overlay; the first
	 * move adds it. For example, rawX 300 and x 250 give an offset of 50, and with a half width of
	 * 270 the overlay's x is 30.
	 */
	private void captureDragView(VideoViewer vv, int x, int y) {
		stopDrag();
		mWindowParams.x = mDragOffsetX + x - mHalfItemWidth;
		mWindowParams.y = mDragOffsetY + y - mHalfItemHeight;
		mDragVideoViewer = vv;
	}

	/**
	 * Removes the overlay only if it was actually added.
	 */
	private void stopDrag() {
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
	 * The drag overlay is half transparent and, through FLAG_NOT_TOUCHABLE, receives no touches,
	 * so the move and up events keep coming to this view.
	 */
	private void initWindowParams() {
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mWindowParams.format = PixelFormat.UNKNOWN;
		mWindowParams.windowAnimations = 0;
		mWindowParams.alpha = 0.5f;
		mWindowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		mDeleteBarParams = new WindowManager.LayoutParams();
		mDeleteBarParams.gravity = Gravity.TOP | Gravity.LEFT;
		mDeleteBarParams.x = 0;
		mDeleteBarParams.y = 0;
		mDeleteBarParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mDeleteBarParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mDeleteBarParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mDeleteBarParams.format = PixelFormat.RGBA_8888;
		mDeleteBarParams.windowAnimations = 0;
		mDeleteBtnViewBar = new DeleteBtnViewBar(mContext);
	}

	private void onDrag(int x, int y) {
		// The first move of a drag adds the overlay; later moves only reposition it.
		addDragViewInWindow();
		if (mDragVideoViewer != null && isAddViewSuccessful) {
			mWindowParams.x = mDragOffsetX + x - mHalfItemWidth;
			mWindowParams.y = mDragOffsetY + y - mHalfItemHeight;
			mWindowManager.updateViewLayout(mDragVideoViewer, mWindowParams);
		}
	}

	/**
	 * Runs once per drag: lifts the viewer out of its tile, sizes the overlay to the tile and adds
	 * the viewer only if it then has no parent. Otherwise isAddViewSuccessful stays false and
	 * onDrag does not move it.
	 */
	private void addDragViewInWindow() {
		if (!isGotoDragView && mDragVideoViewer != null) {
			layoutPopVideoViewer(selectedDragItemPosition);
			isPopVideoViewer = true;
			if (mDragVideoViewer.getParent() == null){
				VideoViewerLayout vLayout = mDragGridViewAdapter.getVideoViewerLayoutList().get(selectedDragItemPosition);
				mWindowParams.height = vLayout.getHeight();
				mWindowParams.width = vLayout.getWidth();
				mWindowManager.addView(mDragVideoViewer, mWindowParams);
				isAddViewSuccessful = true;
			}
			isGotoDragView = true;
		}
	}

	/***
	 *结束drag
	 * @param x 当前位置
	 * @param y
     */
	private void onDrop(int x, int y) {
		// A release outside every tile keeps the earlier drop position, which is the drag start
		// unless a previous drop changed it.
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION) {
			if(tempPosition >= 0){
				mDropPosition = tempPosition;
			}
		}
		// A swap happens only if the viewer was really lifted; a drop on its own tile puts it
		// back.
		if (mDropPosition != mDragPosition){
			if (isPopVideoViewer) {
				//交换videoViewerLayout
				swapVideoViewer(mDragPosition, mDropPosition);
			}
		}else{
			//恢复videoViewerLayout
			layoutPushVideoViewer(mDragPosition, isUseVideoView(mDragPosition));
		}
		isPopVideoViewer = false;
	}

	/***
	 * 恢复videoView在videoViewerLayout
	 * @param position
	 * @param isUse
	 */
	private boolean isPopVideoViewer = false;
	/**
	 * Positions outside the layout list are ignored.
	 */
	private void layoutPushVideoViewer(int position, boolean isUse) {
		int size = mDragGridViewAdapter.getVideoViewerLayoutList().size();
		if(position >= 0 && position < size){
			VideoViewerLayout vLayout = mDragGridViewAdapter.getVideoViewerLayoutList().get(position);
			vLayout.pushVideoViewer();
		}
	}

	/***
	 * 清除videoViewerLayout中videoView
	 * @param position
     */
	private void layoutPopVideoViewer(int position) {
		// Records the tile's size before lifting the viewer out of it.
		int size = mDragGridViewAdapter.getVideoViewerLayoutList().size();
		if(position >= 0 && position < size){
			VideoViewerLayout vLayout = mDragGridViewAdapter.getVideoViewerLayoutList().get(position);
			vLayout.setPopVideoViewer(vLayout.getWidth(), vLayout.getHeight());
			vLayout.popVideoViewer();
		}
	}

	/***
	 * 删除Button
     */
	private void showDeleteBar(){
		// Resets the highlight before showing the bar and adds the bar only once; WindowManager
		// exceptions are swallowed, and if the add throws the shown flag stays false.
		try {
			mDeleteBtnViewBar.getmLiveDelBtn().setSelected(false);
			mDeleteBtnViewBar.getmDelBtnBg().setSelected(false);
			if(mDeleteBtnViewBar.getParent() == null){
				mWindowManager.addView(mDeleteBtnViewBar, mDeleteBarParams);
			}
			isShowDeleteBar = true;
			mWindowManager.updateViewLayout(mDeleteBtnViewBar, mDeleteBarParams);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Only a viewer that the manager reports in use can be dragged onto the delete bar.
	 */
	private void showDeleteButton(){
		if(mPlayVideoViewerManager.isUseCurrVideoView()){
			processDeleteAction();
		}
	}
	
	private void processDeleteAction(){
		if (isShowDeleteBar) {
			int Size = (int) getResources().getDimension(R.dimen.y20);
			// Compares the overlay's top edge in screen space with the y20 dimension: above it,
			// the bar lights up and the release will close the video.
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
		
	/**
	 * Armed by a long press in sync mode; the next ACTION_UP consumes it.
	 */
	private boolean isPageCanScroll = false;
	/**
	 * Runs before onTouchEvent. It forwards the event to the selected tile's GL view, which uses
	 * its gesture and two-finger scale detectors only in full view, then feeds this view's
	 * detector and the double-tap check. Returning true skips onTouchEvent for that event.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isLongOrDoubleClick = true;
			VideoViewerLayout selVideoViewerLayout =  (VideoViewerLayout) mDragGridViewAdapter.getItem(selectedDragItemPosition);
			int oldPageIndex = selVideoViewerLayout.getOldPageIndex();
			selGLView = selVideoViewerLayout.getVideoViewer().getGLView();
			selGLView.dispatchTouchEvent(event);
			if(selGLView.mDetector != null ){
				if(isScaledToFull){
					selGLView.mDetector.onTouchEvent(event);
				}
			}
			if(selGLView.mScaleDetector != null ){
				if(isScaledToFull && event.getPointerCount() >= 2){
					selGLView.mScaleDetector.onTouchEvent(event);
				}
			}
			detector.onTouchEvent(event);
			onDoubleClick(event);

			// While the GL view is zoomed, the page is held in place: in full view the page equals
			// the selected position, otherwise it is the tile's earlier page.
			if(selGLView.isZoonUp){
				if(isScaledToFull){
					moveToDest(selectedDragItemPosition);
				}else {
					moveToDest(oldPageIndex);
				}
			}else if(selGLView.mScale != 1.0f && isScaledToFull){
				moveToDest(selectedDragItemPosition);
			}else{
				isLongOrDoubleClick = false;
			}
			return isLongOrDoubleClick;
		}
	};
	
	/**
	 * Every callback ignores touches while the selected GL view is zoomed.
	 */
	class ViewOnTouchListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * A down on the same tile as the last one arms double-tap toggling; a different tile
		 * becomes the new reference.
		 */
		@Override
		public boolean onDown(MotionEvent event) {
			if(!selGLView.isZoonUp){
				int x = (int) event.getX();
				int y = (int) event.getY();
				if(oldmDragPosition != pointToPosition(x, y)){
					oldmDragPosition = pointToPosition(x, y);
					isDoubleClickable = false;
				} else {
					isDoubleClickable = true;
				}
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if(!selGLView.isZoonUp){
				// Drags the content with the finger only when nextId is neither page 0 nor the
				// last page; outside zoom the scroll is consumed either way.
				if(nextId != 0 && (nextId + 1) < mShowPageCount){
					scrollBy((int) distanceX, 0);
				}
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if(!selGLView.isZoonUp){
				isOnTouch = true;
				// Outside sync mode, the in-use viewer gets the delete bar; in sync mode, the
				// release is marked for consumption instead.
				if(mPlayVideoViewerManager.isUseCurrVideoView() && isOnTouch){
					if(!mPlayVideoViewerManager.isSync()){
						showDeleteBar();
					}else{
						isPageCanScroll = true;
					}
				}
				super.onLongPress(e);
			}
		}

		/**
		 * Flings are not handled; paging is decided at ACTION_UP.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

	}

	public void setLiveActivity(boolean isLiveActivity){
		this.isLiveActivity = isLiveActivity;
	}

	/**
	 * Throws if the position is outside the data list.
	 */
	public boolean isUseVideoView(int position) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(position);
		return playVideoData.isUsed();
	}

	public int getmCurrPage() {
		return mCurrPage;
	}

	public void setmCurrPage(int mCurrPage) {
		this.mCurrPage = mCurrPage;
	}
	
	public void setDoubleClick(boolean isDoubleClick) {
		this.isDoubleClick = isDoubleClick;
	}

	public boolean isDoubleClick() {
		return isDoubleClick;
	}

	/**
	 * Only stored and returned through its accessors.
	 */
	private int mCurrPage;
	/**
	 * Split count saved on entering full view and sent with the refresh message on leaving.
	 */
	private int oldShowViews;
	/**
	 * Tile hit by the last onDown; starts invalid, so the first tap never arms a double tap.
	 */
	private int oldmDragPosition = INVALID_POSITION;
	/***
	 * 点击之后放大
	 * @param ev
     */
	private void onScaleToFullOrNormal(MotionEvent ev) {
		// Only single-finger taps toggle, and only when both taps hit the same tile.
		if (ev.getPointerCount() < 2) {
			// A local that hides the field nextId; the field is not changed here.
			int nextId;
			if (isDoubleClickable) {
				VideoViewerLayout v = obtainView(selectedDragItemPosition);
				if(mShowViews == 1){
					if(isUseVideoView(selectedDragItemPosition) || isLiveActivity){

						isDoubleClick = true;
						//返回WIDGET
						mNormalViewPage = v.getOldPageIndex();
						isViewPageToNormal = true;
						// setmShowViews(1) stored the split in mOldShowViews on the way in, so
						// this restores it and leaves mOldShowViews at 1.
						setmShowViews(mOldShowViews);
						// Duration 0 makes the change jump at once; mScrollerTask restores 100 ms
						// a second later.
						mScroller.setDuration(0);
						requestLayout();
						if (mOnPageChangeListener != null){
							mOnPageChangeListener.onPageScrollStateChanged(0);
						}
						isScaledToFull = false;
						if (mHandler != null){
							Message msg = mHandler.obtainMessage();
							msg.arg1 = oldShowViews;
							msg.what = Intents.ACTION_REFRESH_PAGE_INFO_VIEW;
							mHandler.sendMessage(msg);
						}
						if(mScrollerHandler != null)
							mScrollerHandler.postDelayed(new mScrollerTask(),
									1000);
					}
				}else{//转向全窗口
					if(isUseVideoView(selectedDragItemPosition) || isLiveActivity){
						isDoubleClick = true;
						// Remembers the split page, so the way back can return to it.
						mNormalViewPage = currId;
						oldShowViews = mShowViews;
						nextId = selectedDragItemPosition;//当前显示为视频下标
						setmShowViews(1);
						mScroller.setDuration(0);
						// Set before layout, so pointToPosition tests the single full-view tile
						// straight away.
						mCurrPageIndex = nextId;
						requestLayout();
						if (mOnPageChangeListener != null){
							mOnPageChangeListener.onPageScrollStateChanged(0);
						}
						isFirstToFull = true;
						isScaledToFull = true;
						if (mHandler != null){
							Message msg = mHandler.obtainMessage();
							msg.arg1 = 1;
							msg.what = Intents.ACTION_REFRESH_PAGE_INFO_VIEW;
							mHandler.sendMessage(msg);
						}
						if(mScrollerHandler != null)
							mScrollerHandler.postDelayed(new mScrollerTask(),
									1000);
					}
				}
			}
		}
	}
	
	/***
	 * 处理双击事件
	 * @param event
     */
	boolean firstTouch=false;  
    /**
     * Time of the first ACTION_UP of a possible double tap.
     */
    long time=0;  
	/**
	 * Two ACTION_UP events within 300 ms count as a double tap. For example, UPs at 1000 and 1250
	 * toggle and disarm; a second UP at 1400 re-arms with 1400 as the new start.
	 */
	private void onDoubleClick(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(firstTouch && ((System.currentTimeMillis()-time)<=300)){
				onScaleToFullOrNormal(event);
				firstTouch=false;  
			}
			else{  
				firstTouch=true;  
				time=System.currentTimeMillis();  
			}  
		}
	}

	public boolean isRemotePlayType() {
		return isRemotePlayType;
	}

	public void setRemotePlayType(boolean isRemotePlayType) {
		this.isRemotePlayType = isRemotePlayType;
	}

	public boolean isScaledToFull() {
		return isScaledToFull;
	}

	public void setScaledToFull(boolean isScaledToFull) {
		this.isScaledToFull = isScaledToFull;
	}

	public int getmOldShowViews() {
		return mOldShowViews;
	}

	public void setmOldShowViews(int mOldShowViews) {
		this.mOldShowViews = mOldShowViews;
	}

	public int getmFullViewPageWidth() {
		return mFullViewPageWidth;
	}

	public void setmFullViewPageWidth(int mFullViewPageWidth) {
		this.mFullViewPageWidth = mFullViewPageWidth;
	}

	public int getmNormalViewPageWidth() {
		return mNormalViewPageWidth;
	}

	public void setmNormalViewPageWidth(int mNormalViewPageWidth) {
		this.mNormalViewPageWidth = mNormalViewPageWidth;
	}

	public int getmNormalViewPage() {
		return mNormalViewPage;
	}

	public void setmNormalViewPage(int mNormalViewPage) {
		this.mNormalViewPage = mNormalViewPage;
	}

	/***
	 * 交换录像列表，不冲突，目标item与原item位置
	 * @param srcPosition 原Item位置
	 * @param desPosition 目标Item位置
     */
	private void exchange(int srcPosition, int desPosition) {
		// Skipped when either position is past the end or both are equal. set returns the old
		// entry, which is then stored at the other position; the time bars are swapped and the
		// target is selected.
		int size = mPlayVideoDataList.size();
		if (srcPosition < size && desPosition < size && srcPosition != desPosition){
			PlayVideoData playVideoDataTemp = mPlayVideoDataList.set(
					srcPosition, mPlayVideoDataList.get(desPosition));
			mPlayVideoDataList.set(desPosition, playVideoDataTemp);
			mPlayVideoViewerManager.exchangeTimeBarDate(srcPosition,
					desPosition);
			videoViewClick(desPosition);
		}
	}
	
	public void setmPlayVideoDataList(List<PlayVideoData> mPlayVideoDataList) {
		this.mPlayVideoDataList = mPlayVideoDataList;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public void setmPlayVideoViewerManager(
			PlayVideoViewerManager mPlayVideoViewerManager) {
		this.mPlayVideoViewerManager = mPlayVideoViewerManager;
	}

	/**
	 * Never intercepts, so children see touches first and this group gets only what they leave
	 * unconsumed.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Tells the manager only while the point is over a tile of the current page.
	 */
	@Override
	public void draggingToPosition(int x, int y,boolean isGroup,int count){
		int dropPosition;
		dropPosition = pointToPosition(x, y);
		if (dropPosition != INVALID_POSITION) {
			mPlayVideoViewerManager.onViewDragging(isGroup, count);
		}
	}
	
	@Override
	public void draggedToPosition(int x, int y, String deviceName, int channel,
			int count, boolean isDropSync) {
		int dropPosition;
		// In play modes other than 0, y is shifted down by the gap below this view.
		if(mPlayVideoViewerManager.getmPlayMode() == 0){
			dropPosition = pointToPosition(x, y);
		}else {
			dropPosition = pointToPosition(x, getBarHight() + y);
		}
		if (dropPosition != INVALID_POSITION) {
			// Sync count is capped at 4 and set only for multi-item drops. For example, 7 items
			// set 4, 3 set 3 and 1 sets nothing.
			if(count > 1){
				if(count > 4){
					mPlayVideoViewerManager.setCountSyncPlay(4);
				}else{
					mPlayVideoViewerManager.setCountSyncPlay(count);
				}
			}
			if(isDropSync){
				mPlayVideoViewerManager.onViewStopDragSync(deviceName,
						channel, count, dropPosition, -1, true);
			}else{
				mPlayVideoViewerManager.onViewStopDrag(deviceName, channel,
						count, dropPosition, -1, true);
			}	
			// A single item selects the tile it landed on; several only recolour the selected
			// tiles.
			if(count==1){
				videoViewClick(dropPosition);
			} else {
				mPlayVideoViewerManager.setSelectedVideoViewsBGColor();
			}
		}
	}
	
	/**
	 * Number of tiles setAdapter adds, enough for two pages of 36.
	 */
	private int allWindowCount = 72;
	/**
	 * A drop on any tile stops all playback and starts the children at positions 0, 1, 2 and so
	 * on, whatever tile was hit.
	 */
	public void draggedToPosition(int x, int y, List<ChildInfo> listChilds) {
		int dropPosition;
		if(mPlayVideoViewerManager.getmPlayMode() == 0){
			dropPosition = pointToPosition(x, y);
		}else {
			dropPosition = pointToPosition(x, getBarHight() + y);
		}
		int i = 0;
		if(dropPosition != INVALID_POSITION){
			mPlayVideoViewerManager.stopAllPlayVideoViews();
			mPlayVideoViewerManager.setCountSyncPlay(listChilds.size());
			for(ChildInfo listChild : listChilds){
				mPlayVideoViewerManager.onViewStopDrag(listChild.getDeviceName(),
						listChild.getChannel(), 1, i, -1, true);
				i++;
			}
		}
	}

	private int getBarHight() {
		WindowManager wManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wManager.getDefaultDisplay();
		// Display height minus this view's bottom edge. For example, a 1920 display with the
		// bottom at 1800 gives 120.
		return display.getHeight() - getBottom();
	}

}
