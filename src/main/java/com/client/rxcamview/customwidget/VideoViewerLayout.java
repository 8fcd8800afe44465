/*
 * Frame that hosts one VideoViewer with its per-tile controls and turns control presses into
 * Handler messages. On phones it owns a PTZ arrow tool and an operation button inside
 * mVideoLayout; on tablets an image overlay and dual-talk button inside mFrameLayout, picked by
 * AppUtil.isTable at construction. pushVideoViewer and popVideoViewer attach and detach the viewer
 * with its companions as one group, and presses send nothing until setmHandler supplies a handler.
 * Grid position and page index fields are only stored here for callers.
 */
package com.client.rxcamview.customwidget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.client.rxcamview.R;
import com.client.rxcamview.util.AppUtil;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.DualTalkButtonFloatText;

public class VideoViewerLayout extends FrameLayout
{
	private final static String TAG = VideoViewerLayout.class.getSimpleName();
	
	private Context mContext = null;
	private Handler mHandler = null;		
	
	public VideoViewer videoViewer = null;
	private ImageView showImageView = null;	
	public RelativeLayout mVideoLayout = null;
	public FrameLayout mFrameLayout = null;
	/**
	 * Only one of these is created, matching the layout branch, so the other stays null.
	 */
	private RelativeLayout.LayoutParams layoutParam = null;
	private FrameLayout.LayoutParams tableLayoutParam = null;
	
	//DualTalkBtn
	private DualTalkButtonFloatText mDualTalkBtn;
	
	// ptzArrow
	private PTZArrowListener mPTZArrowListener;
	private RepeatingImageButton arrowupBtn;
	private RepeatingImageButton arrowdownBtn;
	private RepeatingImageButton arrowleftBtn;
	private RepeatingImageButton arrowrightBtn;

	private RelativeLayout mPTZArrowTooLayout;
	
	// Position
	private int startRow = 0;
	private int startCol = 0;
	private int pageIndex = 0;
	private int oldPageIndex = 0;	
	
	// Operation Btn
	private ButtonIcon mOperationBtn; 
	
	
	public VideoViewerLayout(Context context) 
	{		
		this(context, null);
	}

	public VideoViewerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.videoviewer_layout, this, true);
		
		mContext = context;
		videoViewer = (VideoViewer)findViewById(R.id.videoviewer_layout);
		
		if(!AppUtil.isTable)
		{
			mVideoLayout = (RelativeLayout)findViewById(R.id.vlayout_framelayout);
			layoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mPTZArrowListener =  new PTZArrowListener();
			initPTZArrowLayout();
			mDualTalkBtn = (DualTalkButtonFloatText)findViewById(R.id.dual_talker_btn);	
			mOperationBtn = (ButtonIcon)findViewById(R.id.operation_btn);
			// The snapshot message carries the tag stored on the live plus button; that tag must
			// be an Integer, since a null tag fails on unboxing.
			mOperationBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{								
					if (mHandler != null)
					{
					   Message msg = mHandler.obtainMessage();
					   msg.what = Intents.ACTION_SNAPSHOT_PICTURE;					   
					   msg.arg1 = (Integer)getVideoViewer().getmLivePlusImageBtn().getTag();
					   mHandler.sendMessage(msg);
				    }						
				}
			 }); 			
		}
		else
		{
			mFrameLayout = (FrameLayout)findViewById(R.id.vlayout_framelayout);
			tableLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			showImageView = (ImageView)findViewById(R.id.show_image);
			// The tablet layout fills the dual-talk field from a different view id.
			mDualTalkBtn = (DualTalkButtonFloatText)findViewById(R.id.dualtalking_note_layout);	
		}
	}
	
	/**
	 * Replaces any previous arrow tool with a fresh, hidden one. It must be added to mVideoLayout
	 * before the button lookups, because findViewById searches only this view's attached
	 * descendants and would otherwise return null. Needs the phone layout, since mVideoLayout and
	 * layoutParam are phone-only.
	 */
	public void initPTZArrowLayout()
	{
		if(mPTZArrowTooLayout != null)
		{
			mVideoLayout.removeView(mPTZArrowTooLayout);
		}
						
		mPTZArrowTooLayout = new PTZArrowToolLayout(mContext);
		mPTZArrowTooLayout.setLayoutParams(layoutParam);		
		mPTZArrowTooLayout.setVisibility(View.GONE);		
		mVideoLayout.addView(mPTZArrowTooLayout);		
				
		arrowupBtn = (RepeatingImageButton)findViewById(R.id.ptzarrowup_btn);
		// All four arrows share one listener, which tells them apart by view id.
		arrowupBtn.setRepeatListener(mPTZArrowListener);
		
		arrowdownBtn = (RepeatingImageButton)findViewById(R.id.ptzarrowdown_btn);
		arrowdownBtn.setRepeatListener(mPTZArrowListener);
		
		arrowleftBtn = (RepeatingImageButton)findViewById(R.id.ptzarrowleft_btn);
		arrowleftBtn.setRepeatListener(mPTZArrowListener);
		
		arrowrightBtn = (RepeatingImageButton)findViewById(R.id.ptzarrowright_btn);
		arrowrightBtn.setRepeatListener(mPTZArrowListener);
	}
		
	public void hidePTZArrowTool()
	{
		mPTZArrowTooLayout.setVisibility(View.GONE);
	}
	
	public void showPTZArrowTool()
	{
		mPTZArrowTooLayout.setVisibility(View.VISIBLE);
	}
	
	public void setmHandler(Handler mHandler)
	{
		this.mHandler = mHandler;
	}
	
	public void setBgColor(boolean isDefaultBGColor)
	{			
		videoViewer.setBgColor(isDefaultBGColor);		
	}
	
	/**
	 * Re-attaches the current viewer only when it has no parent, resetting it to full size first.
	 * Children are added in order viewer, arrow tool, operation button (or image and dual-talk
	 * button on tablets), so the controls are drawn above the video.
	 */
	public void pushVideoViewer()
	{
		if(videoViewer != null && videoViewer.getParent() == null)
		{
			if(!AppUtil.isTable)
			{
				videoViewer.setBgWidthHeight(0, 0, false);
				mVideoLayout.addView(videoViewer, layoutParam);
				mVideoLayout.addView(mPTZArrowTooLayout);
				mVideoLayout.addView(mOperationBtn);
			}
			else
			{
				mFrameLayout.addView(videoViewer, tableLayoutParam);
				mFrameLayout.addView(showImageView, tableLayoutParam);
				mFrameLayout.addView(mDualTalkBtn, tableLayoutParam);
			}
		}
	}
	
	/**
	 * Adopts vv as the current viewer only if it is non-null and detached; otherwise nothing
	 * happens and videoViewer is unchanged. Unlike the no-argument form, it does not reset the
	 * size.
	 */
	public void pushVideoViewer(VideoViewer vv)
	{
		if(vv != null && vv.getParent() == null)
		{
			videoViewer = vv;
			if(!AppUtil.isTable)
			{
				mVideoLayout.addView(vv, layoutParam);
				mVideoLayout.addView(mPTZArrowTooLayout);
				mVideoLayout.addView(mOperationBtn);
			}
			else
			{
				mFrameLayout.addView(vv, tableLayoutParam);
				mFrameLayout.addView(showImageView, tableLayoutParam);
				mFrameLayout.addView(mDualTalkBtn, tableLayoutParam);
			}
		}
	}
	
	/**
	 * Popup size, passed through with isPopup set.
	 */
	public void setPopVideoViewer(int width, int height)
	{
		videoViewer.setBgWidthHeight(width, height, true);
	}
	
	/**
	 * Detaches the same group pushVideoViewer attaches, leaving them available for a later push.
	 */
	public void popVideoViewer()
	{
		if(!AppUtil.isTable)
		{
			mVideoLayout.removeView(videoViewer);
			mVideoLayout.removeView(mPTZArrowTooLayout);
			mVideoLayout.removeView(mOperationBtn);
		}
		else
		{
			mFrameLayout.removeView(videoViewer);
			mFrameLayout.removeView(showImageView);
			mFrameLayout.removeView(mDualTalkBtn);
		}
	}
	
	public VideoViewer getVideoViewer()
	{
		return videoViewer;
	}	
	
	/**
	 * Draws only while the viewer is attached, so frames arriving after popVideoViewer are
	 * dropped.
	 */
	public void videoViewerDraw()
	{
		if(videoViewer != null && videoViewer.getParent() != null)
		{
			videoViewer.draw();
		}	
	}
	
	public ButtonIcon getmOperationBtn()
	{
		return mOperationBtn;
	}
	
	public DualTalkButtonFloatText getmDualTalkBtn()
	{
		return mDualTalkBtn;
	}
	
	public ImageView getShowImageView()
	{
		return showImageView;
	}
	
	/**
	 * Tablet-only; showImageView is null on phones.
	 */
	public void hideImage()
	{
		showImageView.setVisibility(View.GONE);
	}
	
	public void showImage()
	{
		showImageView.setVisibility(View.VISIBLE);
	}	
	
	public void hideDualTalkBtn()
	{
		mDualTalkBtn.setVisibility(View.GONE);
	}
	
	public void showDualTalkBtn()
	{
		mDualTalkBtn.setVisibility(View.VISIBLE);
	}
	
	public int getStartRow()
	{
		return startRow;
	}

	public void setStartRow(int startRow)
	{
		this.startRow = startRow;
	}

	public int getStartCol()
	{
		return startCol;
	}

	public void setStartCol(int startCol)
	{
		this.startCol = startCol;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}

	public int getOldPageIndex()
	{
		return oldPageIndex;
	}

	public void setOldPageIndex(int oldPageIndex)
	{
		this.oldPageIndex = oldPageIndex;
	}	
	
	/**
	 * Maps each arrow to its PTZ action. arg1 is 0 while the button repeats and 1 when isStop is
	 * true, and arg2 is always 0; for example, stopping on the left arrow sends
	 * ACTION_PTZ_ARROW_LEFT with arg1 1.
	 */
	class PTZArrowListener implements RepeatingImageButton.RepeatListener
	{	
		@Override
		public void onRepeat(ImageView v, boolean isStop)
		{			
			int flag = 0;

			if (isStop)
			{
				flag = 1;
			}

			if (mHandler != null)
			{		
				Message msg;
				
				if (v.getId() == R.id.ptzarrowup_btn)
				{	
					msg = mHandler.obtainMessage(Intents.ACTION_PTZ_ARROW_UP, flag, 0);
					mHandler.sendMessage(msg);
				}					
				else if (v.getId() == R.id.ptzarrowdown_btn)
				{
					msg = mHandler.obtainMessage(Intents.ACTION_PTZ_ARROW_DOWN, flag, 0);
					mHandler.sendMessage(msg);
				}					
				else if (v.getId() == R.id.ptzarrowleft_btn)
				{
					msg = mHandler.obtainMessage(Intents.ACTION_PTZ_ARROW_LEFT, flag, 0);					
					mHandler.sendMessage(msg);
				}					
				else if (v.getId() == R.id.ptzarrowright_btn)
				{
					msg = mHandler.obtainMessage(Intents.ACTION_PTZ_ARROW_RIGHT, flag, 0);					
					mHandler.sendMessage(msg);
				}				
			}
		}
	}
}
