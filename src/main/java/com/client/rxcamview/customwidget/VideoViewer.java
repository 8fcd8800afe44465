/*
 * Single video tile that moves between loading, playing and stopped states by toggling its
 * overlays and pausing or resuming an OpenGL surface. Two layouts exist, chosen by AppUtil.isTable
 * in the constructor: the phone layout uses live plus and refresh buttons inside
 * showLivePlusLayout, the tablet layout a channel caption and a circular spinner over
 * videoSelectBg. The state methods branch on the same flag, because the fields of the other layout
 * stay null. The isPause flag pairs each onPause with a later onResume, and draw is what makes the
 * surface visible and renders a frame.
 */
package com.client.rxcamview.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.util.AppUtil;
import com.gc.materialdesign.views.ButtonIcon;

public class VideoViewer extends LinearLayout
{
	private static final String TAG = VideoViewer.class.getSimpleName();
	
	// Video View
	private TextView channelTextView;
	private TextView mCountTimer;
	private CustomCountDownTimer mCountDownTimer;	
	private TextView mInformationBar;
	private ButtonIcon mLivePlusImageBtn;	
	private ButtonIcon mLiveRefreshBtn;
	private CustomRelativeLayout videoSelectBg;
	private LinearLayout loadingProgressBar = null;
	private OpenGLSurfaceView mGLView = null;
	/**
	 * outLayoutParam takes explicit sizes for the popup case and is reused across calls;
	 * inLayoutParam keeps match-parent in both directions.
	 */
	private LinearLayout.LayoutParams inLayoutParam = null;
	private LinearLayout.LayoutParams outLayoutParam = null;
	private boolean isShowProgressBar = false;
	/**
	 * Mirrors whether mGLView has been paused, so onPause and onResume are sent only on a change
	 * of state.
	 */
	private boolean isPause = false;
	private LinearLayout showLivePlusLayout = null;
	private ViewGroup.LayoutParams loadingProgressBarLayoutParam = null;
	private Context mContext;
	private LinearLayout viewBackgroundLayout = null;
	private LinearLayout mViewerStatusBarLayout;
	private String mChannlInfo = "";
	private String mStreamType = "";
	
	public VideoViewer(Context context)
	{
		this(context, null);
	}

	public VideoViewer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		// Inflation must come before the lookups below, which find their views in the inflated
		// videoviewer layout.
		LayoutInflater.from(context).inflate(R.layout.videoviewer, this, true);
		outLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		inLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);			
		
		videoSelectBg = (CustomRelativeLayout)findViewById(R.id.video_select_bg);				
		mGLView = (OpenGLSurfaceView)findViewById(R.id.video_view);
		mGLView.setBackgroundResource(R.color.transparent);
		mGLView.setVisibility(View.GONE);
		
		mViewerStatusBarLayout = (LinearLayout)findViewById(R.id.viewer_status_bar);
		mInformationBar = (TextView)findViewById(R.id.video_view_informationbar);
		mLiveRefreshBtn = (ButtonIcon)findViewById(R.id.live_refresh_btn);
	
		mCountTimer = (TextView)findViewById(R.id.count_timer);
		mCountDownTimer = new CustomCountDownTimer(mContext);
		mCountDownTimer.setCountDownText(mCountTimer);
		
		if(!AppUtil.isTable)
		{
			mLivePlusImageBtn = (ButtonIcon)findViewById(R.id.live_plus_btn);	
			showLivePlusLayout = (LinearLayout)findViewById(R.id.show_live_plus_btn);	
			// The spinner is inflated detached, with a null root, and is only attached by
			// addProgress.
			loadingProgressBar = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.progress, null);
			showLivePlusLayout.setVisibility(View.VISIBLE);
			mLivePlusImageBtn.setVisibility(View.VISIBLE);
			mLiveRefreshBtn.setVisibility(View.GONE);
		}
		else
		{
			viewBackgroundLayout = (LinearLayout)findViewById(R.id.videoview_bg);
			channelTextView = (TextView)findViewById(R.id.channel_info);
			loadingProgressBar = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.circle_progress, null);
			loadingProgressBarLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);			
			channelTextView.setVisibility(View.GONE);
			mCountTimer.setVisibility(View.GONE);
			mLiveRefreshBtn.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * With isPopup, applies the given size, for example 320 by 240, to the background of the
	 * active layout; otherwise restores match-parent size and ignores width and height.
	 */
	public void setBgWidthHeight(int width, int height, boolean isPopup)
	{
		if(isPopup)
		{
			outLayoutParam.width = width;
			outLayoutParam.height = height;
			if(!AppUtil.isTable) videoSelectBg.setLayoutParams(outLayoutParam);
			else viewBackgroundLayout.setLayoutParams(outLayoutParam);
		}
		else
		{
			if(!AppUtil.isTable) videoSelectBg.setLayoutParams(inLayoutParam);
			else viewBackgroundLayout.setLayoutParams(inLayoutParam);
		}		
	}	
	
	public void setBgColor(boolean isDefaultBGColor)
	{		
		// The selected state is the inverse of the flag: a default colour means not selected.
		if(isDefaultBGColor) videoSelectBg.setSelect(false);
		else videoSelectBg.setSelect(true);		  
	}	
	
	/**
	 * Makes the surface visible and running before the clear flag and render device are applied.
	 */
	private void setGLSurfaceView(int dvrId, int channel, boolean isClean)
	{
		if (mGLView != null)
		{
			mGLView.setVisibility(View.VISIBLE);
			if(isPause)
			{
				isPause = false;
				mGLView.onResume();
			}				
			mGLView.setClearFlag(isClean);
			mGLView.setRenderDevice(dvrId, channel);
		}
	}
	
	public boolean isShowProgressBar() 
	{
		return this.isShowProgressBar;
	}

	/**
	 * The parent check makes repeated calls harmless, since ViewGroup.addView throws for a child
	 * that already has a parent; isShowProgressBar changes only when the spinner is actually
	 * attached.
	 */
	private void addProgress()
	{
		if (loadingProgressBar != null 
				&& loadingProgressBar.getParent() == null)
		{
			if(!AppUtil.isTable)
			{
				showLivePlusLayout.addView(loadingProgressBar);
			}
			else
			{			
				videoSelectBg.addView(loadingProgressBar, loadingProgressBarLayoutParam);				
			}
			
			isShowProgressBar = true;
		}
	}

	/**
	 * Counterpart of addProgress, detaching the spinner from whichever container the layout uses.
	 */
	private void removeProgress() 
	{
		if (loadingProgressBar != null && loadingProgressBar.getParent() != null)
		{
			if(!AppUtil.isTable)
			{
				showLivePlusLayout.removeView(loadingProgressBar);
			}
			else
			{			
				videoSelectBg.removeView(loadingProgressBar);
			}	
			isShowProgressBar = false;
		}
	}
	
	/**
	 * Puts the tile into the loading state: overlays reset, the render device bound with clearing
	 * on, the surface paused and hidden, and the spinner attached. A dvrId or channel of -1 skips
	 * binding the device.
	 */
	public void loadingRefresh(int dvrId, int channel, String channelInfo)
	{
		videoSelectBg.setBGColor(false);		
		setBgWidthHeight(0, 0, false);
		if(!AppUtil.isTable)
		{
			mLiveRefreshBtn.setVisibility(View.GONE);
			mLivePlusImageBtn.setVisibility(View.GONE);
			showLivePlusLayout.setVisibility(View.VISIBLE);	
			mCountTimer.setText("");
		}
		else
		{
			channelTextView.setVisibility(View.VISIBLE);
			channelTextView.setText(channelInfo);
			mLiveRefreshBtn.setVisibility(View.GONE);	
			mCountTimer.setText("");	
			mCountTimer.setVisibility(View.VISIBLE);
		}
		
		if(dvrId != -1 && channel != -1)
		{
			setGLSurfaceView(dvrId, channel,  true);
		}
		
		// Whatever setGLSurfaceView resumed is paused again here, so after this block isPause is
		// true and the surface stays hidden until draw runs.
		if(!isPause)
		{					
			isPause = true;
			mGLView.onPause();
		}			
		mGLView.setVisibility(View.GONE);			
				
		addProgress();
	}	

	/**
	 * Same surface sequence as loadingRefresh but without clearing; it removes the spinner and
	 * shows the count timer in place of the plus layout.
	 */
	public void playRefresh(int dvrId, int channel, String channelInfo)
	{		
		videoSelectBg.setBGColor(false);
		if(!AppUtil.isTable)
		{
			showLivePlusLayout.setVisibility(View.GONE);
			mCountTimer.setVisibility(View.VISIBLE);
		}
		else
		{
			channelTextView.setVisibility(View.VISIBLE);
			mCountTimer.setVisibility(View.VISIBLE);			
			channelTextView.setText(channelInfo);	
			mLiveRefreshBtn.setVisibility(View.GONE);		
		}
		
		if(dvrId != -1 && channel != -1)
		{
			setGLSurfaceView(dvrId, channel,  false);
		}
		
		if(!isPause)
		{					
			isPause = true;
			mGLView.onPause();
		}			
		mGLView.setVisibility(View.GONE);				
		
		removeProgress();
	}
	
	/**
	 * Returns the tile to idle. With isRelayMode the refresh button replaces the plus button on
	 * phones; on tablets only the refresh button is shown or hidden, and the channel caption and
	 * timer are hidden and cleared.
	 */
	public void stopRefresh(int dvrId, int channel, boolean isRelayMode)
	{
		videoSelectBg.setBGColor(false);
	
		if(dvrId != -1 && channel != -1)
		{
			setGLSurfaceView(dvrId, channel,  true);
		}
		
		removeProgress();
		
		if(!isPause)
		{					
			isPause = true;
			mGLView.onPause();
		}			
		mGLView.setVisibility(View.GONE);	
		
		if(mInformationBar != null)
		{
			mInformationBar.setText("");
		}
		
		if(!AppUtil.isTable)
		{
			showLivePlusLayout.setVisibility(View.VISIBLE);
			mCountTimer.setVisibility(View.GONE);
			if(isRelayMode)
			{
				mLivePlusImageBtn.setVisibility(View.GONE);
				mLiveRefreshBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				mLivePlusImageBtn.setVisibility(View.VISIBLE);			
				mLiveRefreshBtn.setVisibility(View.GONE);
			}
		}
		else
		{		
			if(isRelayMode)
			{
				mLiveRefreshBtn.setVisibility(View.VISIBLE);				
			}
			else
			{		
				mLiveRefreshBtn.setVisibility(View.GONE);
			}			
			
			channelTextView.setVisibility(View.GONE);
			mCountTimer.setVisibility(View.GONE);
			channelTextView.setText("");
		}
	}
	
	public ButtonIcon getmLivePlusImageBtn()
	{
		return mLivePlusImageBtn;
	}
	
	public LinearLayout getShowLivePlusLayout()
	{
		return showLivePlusLayout;
	}

	public ButtonIcon getmLiveRefreshBtn()
	{
		return mLiveRefreshBtn;
	}
	
	/**
	 * Renders the current frame: the spinner is removed, the surface made visible and resumed if
	 * paused, then DrawFrame is called. The surface steps are skipped if mGLView is null.
	 */
	public void draw()
	{		
		videoSelectBg.setBGColor(false);	
		removeProgress();
		
		if(mGLView != null)
		{
			mGLView.setVisibility(View.VISIBLE);
			if(isPause)
			{
				isPause = false;
				mGLView.onResume();
			}
			mGLView.DrawFrame();
		}
	}
	
	public OpenGLSurfaceView getGLView()
	{
		return mGLView;
	}


	public TextView getInformationBar() 
	{
		return mInformationBar;
	}
	
	public TextView getmCountTimer()
	{
		return mCountTimer;
	}
	
	public void setmCountDownTimer(CustomCountDownTimer mCountDownTimer)
	{
		this.mCountDownTimer = mCountDownTimer;
	}
	
	public CountDownTimer getmCountDownTimer()
	{
		return mCountDownTimer;
	}

	/**
	 * Idle reset without relay handling: the refresh button and count timer are hidden in both
	 * layouts and, on phones, the plus button is restored and the information bar cleared.
	 */
	public void stopRefresh(int dvrId, int channel)
	{		
		videoSelectBg.setBGColor(false);
	
		if(dvrId != -1 && channel != -1)
		{
			setGLSurfaceView(dvrId, channel,  true);
		}
		
		removeProgress();
		
		if(!isPause)
		{					
			isPause = true;
			mGLView.onPause();
		}			
		mGLView.setVisibility(View.GONE);	
		
		mLiveRefreshBtn.setVisibility(View.GONE);
		mCountTimer.setVisibility(View.GONE);		
		
		if(!AppUtil.isTable)
		{
			showLivePlusLayout.setVisibility(View.VISIBLE);
			mLivePlusImageBtn.setVisibility(View.VISIBLE);			
			mInformationBar.setText("");		
		}
		else
		{
			channelTextView.setVisibility(View.GONE);
			channelTextView.setText("");
		}
	}
}
