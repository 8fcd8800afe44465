package com.client.rxcamview.activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customadapter.DragGridViewAdapter;
import com.client.rxcamview.customwidget.FixedScroller;
import com.client.rxcamview.customwidget.MultiViewLayout;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.customwidget.VideoViewerLayoutGroup;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.timebar.CalendarProgressBar;
import com.client.rxcamview.timebar.ShowTimeProgressBar;
import com.client.rxcamview.timebar.TimeBarHorizontalScrollView;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RemoteVideoPlayActivity extends AppBaseFragment {
    private View parentView;
    private ViewGroup container;
    private LayoutInflater inflater;
    /**
     * Static, so it is shared by every instance. It is set true in onActivityCreated.
     */
    public static boolean isOnLine = false;
    private DragGridViewAdapter mDragGridViewAdapter;
    private Handler mLiveHandler;
    private VideoViewerLayoutGroup mLiveViewPager;

    private FrameLayout mLiveViewPagerLayout;
    private ArrayList<PlayVideoData> mPlayVideoDataList;
    private List<MultiViewLayout> mPageViews;

    private TextView showChannelInfoText;
    private TextView playbackSpeedText;
    private boolean isOnPauseBackground = false;

    private boolean isOpenAudio = false;
    private boolean isPlaybackToStop = true;
    private List<ButtonIcon> toolLayoutsList;
    private ArrayList<View> viewList;
    private int allWindowCount;
    private float mRawX;

    private CalendarProgressBar mCalendarProgressBar;
    private ShowTimeProgressBar mShowTimeProgressBar;
    private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;

    private int mCurrPosition, showViews;

    private ButtonIcon mFastBtn;
    private ButtonBGTextFlat mFourThreeBtn;
    private LayoutInflater mInflater;
    private ButtonIcon mListBtn;
    private ButtonBGTextFlat mOriginBtn;
    private ButtonIcon mPauseBtn;
    private RelativeLayout mPlaybackMenuLandLayout;
    private LinearLayout mPlaybackMenuTopLandLayout;
    private LinearLayout mPlaybackScreenLayout;
    private LinearLayout mPlaybackToolBarLayout;
    private ButtonIcon mRecordBtn;
    private ButtonIcon mReduceBtn;
    private ButtonIcon mScaleBtn;
    private ButtonBGTextFlat mSixteenNineBtn;
    private ButtonIcon mSlowBtn;
    private ButtonIcon mSnapshotBtn;
    private ButtonIcon mSoundBtn;
    private ButtonIcon mStepBtn;
    private ButtonIcon mStopBtn;
    private ButtonBGTextFlat mStretchBtn;
    private LinearLayout mTimeBarLayout;
    private ButtonIcon mToolArrowLeftBtn;
    private ButtonIcon mToolArrowRightBtn;
    private ViewPager mToolBarViewPager;
    private ButtonIcon mVideoScaleBtn;
    private LinearLayout progressLayout;
    private FrameLayout progressbarInnerFrameLayout;
    private SCDevice mScDevice;
    private boolean isSetTimeBarWidth;

    View.OnClickListener onLivePlusImageBtnClickListener;
    View.OnTouchListener onLivePlusImageBtnTouchListener;
    int mViewPageWidthPort;
    int mViewPageHeightPort;
    int mViewPageWidthLand;
    int mViewPageHeightLand;
    int mLand;
    View.OnClickListener onClickListener;
    public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;
    View.OnClickListener onLiveRefreshBtnClickListener;
    View.OnTouchListener onLiveRefreshBtnTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.inflater = inflater;
        this.container = container;
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        parentView = inflater.inflate(R.layout.remotevideoplay, container, false);
        return parentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int i;
        // Four entries, one per window, matching setmScreenCount(4) on the viewer group.
        for (i = 0; i < 4; i++) {
            PlayVideoData playVideoData = new PlayVideoData();
            mPlayVideoDataList.add(playVideoData);
        }
        // The handler must exist before initPageView, because the adapter and the viewer group
        // both receive it there.
        mLiveHandler = new ProcessHandler(this);
        initDevice();
        // initPageView builds the viewer group and the time-bar frame that the
        // orientation-specific init methods then attach.
        initPageView();
        if (isOrientationPort())
            initPortView();
        if (isOrientationLand())
            initLandView();
        initTimbar();
        isOnLine = true;
        isPlaybackToStop = true;
        isOnPauseBackground = false;
        for (i = 0; i < showViews; i++) {
            ((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer().getGLView().getRenderer().setType(0);
        }
    }

    private void initPageView() {
        mPageViews = new ArrayList<>();
        mDragGridViewAdapter = new DragGridViewAdapter(getActivity(), onLivePlusImageBtnTouchListener, onLivePlusImageBtnClickListener, onLiveRefreshBtnTouchListener, onLiveRefreshBtnClickListener, mLiveHandler);
        mLiveViewPager = new VideoViewerLayoutGroup(getActivity(), mPlayVideoDataList, mLiveHandler);
        mLiveViewPager.setAdapter(mDragGridViewAdapter);
        mLiveViewPager.setRemotePlayType(true);
        mLiveViewPager.setOnDragMultiViewListener(onDragMultiViewListener);
        mLiveViewPager.setOnPageChangeListener(new LivePageChangeListener());
        mLiveViewPager.setmScreenCount(4);
        mLiveViewPager.setCurrentItem(0);

        // The time bar is a FrameLayout with the scrollable calendar bar underneath. The show-time
        // bar is added after it, so it draws on top.
        progressbarInnerFrameLayout = new FrameLayout(getActivity());
        progressbarInnerFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressbarInnerFrameLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.playback_playbar_bg));

        mTimeBarHorizontalScrollView = new TimeBarHorizontalScrollView(getActivity());
        FrameLayout.LayoutParams horizontalScrollViewParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTimeBarHorizontalScrollView.setLayoutParams(horizontalScrollViewParam);
        LinearLayout mCalendarProgressBarLayout = new LinearLayout(getActivity());
        FrameLayout.LayoutParams mCalendarProgressBarLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCalendarProgressBarLayout.setLayoutParams(mCalendarProgressBarLayoutParam);

        mCalendarProgressBar = new CalendarProgressBar(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCalendarProgressBar.setLayoutParams(lp);

        mCalendarProgressBarLayout.addView(mCalendarProgressBar);
        mTimeBarHorizontalScrollView.addView(mCalendarProgressBarLayout);
        mTimeBarHorizontalScrollView.setHorizontalScrollBarEnabled(false);

        progressbarInnerFrameLayout.addView(mTimeBarHorizontalScrollView);
        mShowTimeProgressBar = new ShowTimeProgressBar(getActivity());
        // This reuses the scroll view's LayoutParams instance, so both children fill the frame.
        mShowTimeProgressBar.setLayoutParams(horizontalScrollViewParam);

        progressbarInnerFrameLayout.addView(mShowTimeProgressBar);

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressLayout = (LinearLayout) mInflater.inflate(R.layout.progress, null);

    }

    /**
     * Returns the adapter index whose plus-button tag equals tag, or -1 if none of the first
     * allWindowCount windows match. The tag must be an Integer: a null tag throws
     * NullPointerException on unboxing, and any other type throws ClassCastException.
     */
    public int getOperationPos(int tag) {
        for (int i = 0; i < allWindowCount; i++) {
            VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
            if (((int) videoViewLayout.getVideoViewer().getmLivePlusImageBtn().getTag()) == tag) {
                return i;
            }
        }
        return -1;
    }

    private void initPortView() {
        if (mLiveViewPagerLayout != null)
            mLiveViewPagerLayout.removeAllViews();
        if (mTimeBarLayout != null)
            mTimeBarLayout.removeAllViews();
        mTimeBarLayout = (LinearLayout) parentView.findViewById(R.id.playback_progressbar_layout);
        // progressbarInnerFrameLayout is reused across rebuilds. It can be re-added only after the
        // earlier mTimeBarLayout.removeAllViews() has detached it.
        mTimeBarLayout.addView(progressbarInnerFrameLayout);
        if (mPlaybackScreenLayout != null)
            mPlaybackScreenLayout.removeAllViews();
        mPlaybackScreenLayout = (LinearLayout) parentView.findViewById(R.id.playback_screen_tool_layout);
        mLiveViewPagerLayout = (FrameLayout) parentView.findViewById(R.id.remotevideoplay_view);
        mStretchBtn = (ButtonBGTextFlat) parentView.findViewById(R.id.playback_video_stretch);
        mStretchBtn.setOnClickListener(onClickListener);
        mOriginBtn = (ButtonBGTextFlat) parentView.findViewById(R.id.playback_video_origin);
        mOriginBtn.setOnClickListener(onClickListener);
        mFourThreeBtn = (ButtonBGTextFlat) parentView.findViewById(R.id.playback_video_four_three);
        mFourThreeBtn.setOnClickListener(onClickListener);
        mSixteenNineBtn = (ButtonBGTextFlat) parentView.findViewById(R.id.playback_video_sixteen_nine);
        mSixteenNineBtn.setOnClickListener(onClickListener);
        // Zero means the portrait size has not been measured yet. A layout listener waits for the
        // first layout pass to read the measured size.
        if (mViewPageWidthPort == 0) {
            final ViewTreeObserver vto = mLiveViewPagerLayout.getViewTreeObserver();
            // The listener is never removed, so it runs on every layout pass. The inner zero check
            // limits it to recording the first measurement.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mViewPageWidthPort == 0) {
                        mViewPageWidthPort = mLiveViewPagerLayout.getMeasuredWidth();
                        mViewPageHeightPort = mLiveViewPagerLayout.getMeasuredHeight();
                        setViewPagePortWidthAndHeight();
                    }
                }
            });
        } else {
            setViewPagePortWidthAndHeight();
        }
        // The shared pager group is re-added here. The removeAllViews calls above must run first
        // to detach it from its previous container.
        mLiveViewPagerLayout.addView(mLiveViewPager);
        initHeadListener();
        isSetTimeBarWidth = false;
        initPlayTool();
    }

    private void setViewPagePortWidthAndHeight() {
    }

    private void initPlayTool() {
        mPlaybackToolBarLayout = (LinearLayout) parentView.findViewById(R.id.playback_tool_bar);
        // Cleared because initPlayTool runs again on every orientation rebuild. Without this, the
        // buttons would be appended twice.
        toolLayoutsList.clear();
        mPauseBtn = (ButtonIcon) parentView.findViewById(R.id.playback_pause_btn);
        mPauseBtn.setOnClickListener(onClickListener);

        mStopBtn = (ButtonIcon) parentView.findViewById(R.id.playback_stop_btn);
        mStopBtn.setOnClickListener(onClickListener);
        mSnapshotBtn = (ButtonIcon) parentView.findViewById(R.id.playback_snapshot_btn);
        mSnapshotBtn.setOnClickListener(onClickListener);

        mRecordBtn = (ButtonIcon) parentView.findViewById(R.id.playback_record_btn);
        mRecordBtn.setOnClickListener(onClickListener);

        mSoundBtn = (ButtonIcon) parentView.findViewById(R.id.playback_sound_btn);
        mSoundBtn.setOnClickListener(onClickListener);
        mSlowBtn = (ButtonIcon) parentView.findViewById(R.id.playback_play_slow_btn);
        mSlowBtn.setOnClickListener(onClickListener);
        mFastBtn = (ButtonIcon) parentView.findViewById(R.id.playback_play_fast_btn);
        mFastBtn.setOnClickListener(onClickListener);

        mStepBtn = (ButtonIcon) parentView.findViewById(R.id.playstep_btn);
        mStepBtn.setOnClickListener(onClickListener);

        // Each orientation looks up only its own controls. mListBtn is set only in landscape, and
        // the arrows, channel text and video-scale button only in portrait.
        if (isOrientationPort()) {
            mToolArrowLeftBtn = (ButtonIcon) parentView.findViewById(R.id.device_arrow_left_btn);
            mToolArrowLeftBtn.setOnClickListener(onClickListener);
            mToolArrowRightBtn = (ButtonIcon) parentView.findViewById(R.id.device_arrow_right_btn);
            mToolArrowRightBtn.setOnClickListener(onClickListener);

            showChannelInfoText = (TextView) parentView.findViewById(R.id.playback_channelinfo_text);
            mVideoScaleBtn = (ButtonIcon) parentView.findViewById(R.id.playback_videoscale_btn);
            mVideoScaleBtn.setOnClickListener(onClickListener);
        } else {
            mListBtn = (ButtonIcon) parentView.findViewById(R.id.playback_list_btn);
            mListBtn.setOnClickListener(onClickListener);
        }

        playbackSpeedText = (TextView) parentView.findViewById(R.id.playback_Playff_text);


        // The list order is the on-screen button order. Landscape puts the list button first, and
        // portrait appends the video-scale button last. That gives 8 buttons in landscape and 9 in
        // portrait.
        if (isOrientationLand())
            toolLayoutsList.add(mListBtn);
        toolLayoutsList.add(mSlowBtn);
        toolLayoutsList.add(mPauseBtn);
        toolLayoutsList.add(mFastBtn);
        toolLayoutsList.add(mStepBtn);
        toolLayoutsList.add(mStopBtn);
        toolLayoutsList.add(mSnapshotBtn);
        toolLayoutsList.add(mRecordBtn);
        toolLayoutsList.add(mSoundBtn);
        if (isOrientationPort())
            toolLayoutsList.add(mVideoScaleBtn);
        // Clearing the bar first detaches anything placed in it on an earlier build. addView
        // throws IllegalStateException for a child that still has a parent.
        mPlaybackToolBarLayout.removeAllViews();
        int playToolBarSize = toolLayoutsList.size();
        if (isOrientationPort()) {
            viewList.clear();
            mToolBarViewPager = new ViewPager(getActivity());

            // Swap the pager's internal scroller to control the page-switch animation
            Field mScroller = null;
            try {
                // ViewPager has no public setter for its scroller, so the private "mScroller"
                // field is replaced by reflection to use FixedScroller with an
                // accelerate-decelerate curve. If the field is missing or cannot be set, the
                // exception is swallowed and the pager keeps its default scroller.
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
                FixedScroller scroller = new FixedScroller(mToolBarViewPager.getContext(), sInterpolator);
                mScroller.set(mToolBarViewPager, scroller);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout view1 = new LinearLayout(getActivity());
            view1.setLayoutParams(layoutParams);
            LinearLayout view2 = new LinearLayout(getActivity());
            view2.setLayoutParams(layoutParams);
            viewList.add(view1);
            viewList.add(view2);
            // The first page always takes exactly the first five buttons, so this assumes the list
            // has at least five entries. Both orientations give at least eight.
            for (int i = 0; i < 5; i++) {
                ButtonIcon buttonIcon = toolLayoutsList.get(i);
                buttonIcon.setVisibility(LinearLayout.VISIBLE);
                view1.addView(buttonIcon);
            }
            // The right arrow on page one and the left arrow on page two appear only when there
            // are more than five buttons. The arrows are this portrait pager's page switch.
            if (playToolBarSize > 5) {
                mToolArrowRightBtn.setVisibility(android.view.View.VISIBLE);
                view1.addView(mToolArrowRightBtn);
            }

            if (playToolBarSize > 5) {
                mToolArrowLeftBtn.setVisibility(android.view.View.VISIBLE);
                view2.addView(mToolArrowLeftBtn);
                for (int i = 5; i < playToolBarSize; i++) {
                    ButtonIcon buttonIcon = toolLayoutsList.get(i);
                    buttonIcon.setVisibility(LinearLayout.VISIBLE);
                    view2.addView(buttonIcon);
                }
                // Worked example: portrait has 9 buttons, so size2 = 4. The second page holds the
                // left arrow, 4 buttons and 5 - 4 = 1 empty weighted slot.
                int size2 = playToolBarSize - 5;
                if (size2 > 0) {
                    LinearLayout vLayout;
                    LinearLayout.LayoutParams params;
                    // Pad the second page with empty weighted slots so buttons keep their width
                    for (int i = 0; i < 5 - size2; i++) {
                        vLayout = new LinearLayout(getActivity());
                        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        vLayout.setLayoutParams(params);
                        view2.addView(vLayout);
                    }
                }
            }
            // The two pages are fixed views kept in viewList. instantiateItem adds the stored view
            // itself, and isViewFromObject compares by identity.
            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getCount() {
                    return viewList.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(viewList.get(position));
                }

                @Override
                public int getItemPosition(Object object) {
                    // The default returns POSITION_UNCHANGED, so existing pages are kept when the
                    // adapter is notified of changes.
                    return super.getItemPosition(object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(viewList.get(position));
                    return viewList.get(position);
                }
            };
            mToolBarViewPager.setAdapter(pagerAdapter);
            mPlaybackToolBarLayout.addView(mToolBarViewPager);
            mScaleBtn = (ButtonIcon) parentView.findViewById(R.id.scale_button);
            mScaleBtn.setOnClickListener(onClickListener);
            mReduceBtn = (ButtonIcon) parentView.findViewById(R.id.reduce_button);
            mReduceBtn.setOnClickListener(onClickListener);
        } else {
            mPlaybackToolBarLayout.setVisibility(android.view.View.VISIBLE);
            for (int i = 0; i < playToolBarSize; i++) {
                ButtonIcon buttonIcon = toolLayoutsList.get(i);
                buttonIcon.setVisibility(LinearLayout.VISIBLE);
                mPlaybackToolBarLayout.addView(buttonIcon);
            }
        }

        mPlaybackToolBarLayout.requestLayout();
        mTimeBarHorizontalScrollView.setBackgroundResource(R.color.time_bar_bg);
    }

    private void initLandView() {
        // The landscape width and height come from the full display metrics, not from measuring
        // the container.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        mViewPageWidthLand = metric.widthPixels;
        mViewPageHeightLand = metric.heightPixels;
        if (mLiveViewPagerLayout != null)
            mLiveViewPagerLayout.removeAllViews();
        if (mTimeBarLayout != null)
            mTimeBarLayout.removeAllViews();
        isSetTimeBarWidth = false;
        mLiveViewPagerLayout = (FrameLayout) parentView.findViewById(R.id.remotevideoplay_view);
        // mLand holds the measured landscape width, and 0 means it is not measured yet. Only the
        // first layout pass stores it.
        if (mLand == 0) {
            final ViewTreeObserver vto = mLiveViewPagerLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mLand == 0) {
                        mLand = mLiveViewPagerLayout.getMeasuredWidth();
                        setViewPageLandWidthAndHeight();
                    }
                }
            });


        } else {
            setViewPageLandWidthAndHeight();
        }


        mLiveViewPagerLayout.addView(mLiveViewPager);
        mPlaybackMenuLandLayout = (RelativeLayout) parentView.findViewById(R.id.playback_menu_layout_land);
        mPlaybackMenuTopLandLayout = (LinearLayout) parentView.findViewById(R.id.playback_menu_top_land);
        mTimeBarLayout = (LinearLayout) parentView.findViewById(R.id.playback_progressbar_layout);
        mTimeBarLayout.addView(progressbarInnerFrameLayout);
        initPlayTool();
    }

    private void setViewPageLandWidthAndHeight() {
        mLiveViewPagerLayout.requestLayout();
    }


    /* 觸控事件  */
    public void setTouchDown(float x) {
        mRawX = x;
    }

    public void setTouchUp(float pointX, float pointY) {
        // Only horizontal movement is checked, and less than 5 px counts as a tap. Taps do
        // something only in landscape.
        if (Math.abs(pointX - mRawX) < 5) {
            if (isOrientationLand()) {
                // While the landscape menu is visible, a tap outside both the top menu and the
                // tool bar hides it. A tap while it is hidden shows it.
                if (mPlaybackMenuLandLayout.isShown()) {
                    Rect frameProgressbar = new Rect();
                    Rect frameBottom = new Rect();
                    mPlaybackMenuTopLandLayout.getHitRect(frameProgressbar);
                    mPlaybackToolBarLayout.getHitRect(frameBottom);
                    int hight = AppUtil.getStatusBarHeight(getActivity());
                    // pointY is shifted up by the status-bar height and clamped at 0 before the
                    // hit test. For example, pointY 30 with a 48 px status bar gives h = 0.
                    int h = (int) (pointY - hight);
                    h = h < 0 ? 0 : h;
                    if ((!frameProgressbar.contains((int) pointX, h)) && (!frameBottom.contains((int) pointX, h))) {
                        mPlaybackMenuLandLayout.setVisibility(android.view.View.GONE);
                    }
                } else {
                    mPlaybackMenuLandLayout.setVisibility(android.view.View.VISIBLE);
                }
            }
        }
    }


    /**
     * The flag and icon always toggle. The device mute call is sent only when the current window's
     * speed index is 4, with 0 when turning sound on and 1 when turning it off.
     */
    public void setSound() {
        PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
        if (!isOpenAudio) {
            isOpenAudio = true;
            if (playVideoData.getPlaySpeedIndex() == 4)
                mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
            mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
        } else {
            isOpenAudio = false;
            if (playVideoData.getPlaySpeedIndex() == 4)
                mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
            mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
        }
    }

    class LivePageChangeListener implements VideoViewerLayoutGroup.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // Only state 1 refreshes the windows; other scroll states are ignored.
            if (state == 1) {
                mLiveViewPager.getCurrentItem();
                mCurrPageIndex = mLiveViewPager.getCurrPageIndex();
                int showViews = mLiveViewPager.getmShowViews();
                selectedPageModeAndRefreshViews(showViews, false);
            }
        }
    }


}
