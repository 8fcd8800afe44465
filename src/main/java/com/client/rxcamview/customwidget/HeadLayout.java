/*
 * Title bar inflated from a layout resource, exposing its left button, right icon and text
 * buttons, title text and alarm badge as public fields. The setTitle overloads pick which side
 * controls show from resource ids, with zero meaning none. The four-argument form remembers the
 * left id so refreshAlarmIcon can later update the badge from the count PNotificationService
 * reports.
 */
package com.client.rxcamview.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.service.PNotificationService;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;

public class HeadLayout extends RelativeLayout {

	public ButtonIcon mUndoBtn;
	public ButtonIcon mNextBtn;
	public ButtonIconText mNextTextBtn;
	public ButtonIconText mLeftTextBtn;
	public TextView mTitleTextView;
	public AlarmMsgTextLayout mAlarmMsgTextLayout;
	/**
	 * Left id from the last four-argument setTitle; the other overloads leave it unchanged.
	 */
	private int currUndoRes;
	
	public HeadLayout(Context context) {
		this(context, null);

	}

	public HeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.layout_head_title, this,
				true);

		mUndoBtn = (ButtonIcon) findViewById(R.id.undo);
		mNextBtn  = (ButtonIcon) findViewById(R.id.next_img);
		mNextTextBtn  = (ButtonIconText) findViewById(R.id.next_text);
		mLeftTextBtn = (ButtonIconText) findViewById(R.id.left_text);
		mTitleTextView = (TextView)  findViewById(R.id.title);
		mAlarmMsgTextLayout = (AlarmMsgTextLayout)  findViewById(R.id.alarm_msg_count_layout);
	}

	public void setTitle(int undoresId, int textresId,int nextresId,int nextIconId ){
		currUndoRes = undoresId;
		// Zero removes the left button and the badge from layout entirely.
		if( undoresId == 0 ){
			mUndoBtn.setVisibility(View.GONE);
			mAlarmMsgTextLayout.setVisibility(View.GONE);
		}else {
			// Any nonzero id other than undo, left_cancel and home leaves the left side as it was.
			if (undoresId == R.string.undo) {
				mUndoBtn.getIcon().setImageResource(R.drawable.titlebar_back);
				mAlarmMsgTextLayout.setVisibility(GONE);
			} else if (undoresId == R.string.left_cancel) {
				mUndoBtn.setVisibility(GONE);
				mAlarmMsgTextLayout.setVisibility(GONE);

				mLeftTextBtn.setVisibility(VISIBLE);
				mLeftTextBtn.getTextView().setTextColor(getResources().getColor(R.color.title_right_text_color));
			}else if (undoresId == R.string.home  ){
				mUndoBtn.getIcon().setImageResource(R.drawable.titlebar_home);
				// The badge shows only when the alarm list exists and getAlarmListNotSel() is
				// positive, e.g. 3 shows the text "3"; otherwise it is removed.
				if( PNotificationService.mAlarmInfoList != null && PNotificationService.getAlarmListNotSel() > 0)
				{
					mAlarmMsgTextLayout.setVisibility(VISIBLE);
					mAlarmMsgTextLayout.getButtonFloatText().getTextView().setText( String.valueOf(PNotificationService.getAlarmListNotSel()));
				}else{
					mAlarmMsgTextLayout.setVisibility(GONE);
				}
			}
		}

		// With no right text or icon the icon becomes INVISIBLE, keeping its layout space, and the
		// text button is removed.
		if( nextresId == 0 && nextIconId == 0 ){
			mNextBtn.setVisibility(View.INVISIBLE);
			mNextTextBtn.setVisibility(View.GONE);
		}else{
			mNextBtn.setVisibility(View.GONE);
			// A text id takes priority over an icon id when both are nonzero.
			if( nextresId != 0 ){
				mNextTextBtn.setVisibility(View.VISIBLE);
				mNextTextBtn.getTextView().setText(nextresId);
				mNextTextBtn.getTextView().setTextColor(getResources().getColor(R.color.title_right_text_color));

				mNextBtn.setVisibility(View.GONE);
			}else{
				mNextTextBtn.setVisibility(View.GONE);
				mNextBtn.setVisibility(View.VISIBLE);
				mNextBtn.getIcon().setImageResource(nextIconId);
			}
		}
		mTitleTextView.setText(textresId);
	}

	public void setTitle(int undoresId, String textresId,String nextStr ){
		// Any id other than undo hides the left icon but keeps its space.
		if( undoresId == R.string.undo )
			mUndoBtn.getIcon().setImageResource(R.drawable.titlebar_back);
		else
			mUndoBtn.setVisibility(View.INVISIBLE);

		// A null or empty string leaves only an invisible placeholder on the right.
		if( nextStr != null && !nextStr.equals("")){
			mNextBtn.setVisibility(View.GONE);
			mNextTextBtn.setVisibility(View.VISIBLE);
			mNextTextBtn.getTextView().setText(nextStr);
		}else{
			mNextBtn.setVisibility(View.INVISIBLE);
			mNextTextBtn.setVisibility(View.GONE);
		}

		mTitleTextView.setText(textresId);
	}

	public void setTitle(int undoresId, int textresId){
		if( undoresId == R.string.undo )
			mUndoBtn.getIcon().setImageResource(R.drawable.titlebar_back);
		else
			mUndoBtn.setVisibility(View.INVISIBLE);

		mNextBtn.setVisibility(View.GONE);
		// No right action here; the text button stays INVISIBLE so it still takes its space.
		mNextTextBtn.setVisibility(View.INVISIBLE);
		mTitleTextView.setText(textresId);
	}

	public void setTitle(String text ){
		mTitleTextView.setText(text);
	}

	public void refreshAlarmIcon(){
		// Acts only while the bar was last set up with the home id; call it after the alarm list
		// changes to resync the badge.
		if (currUndoRes == R.string.home )
		{
			if( PNotificationService.mAlarmInfoList != null && PNotificationService.getAlarmListNotSel() > 0)
			{
				mAlarmMsgTextLayout.setVisibility(VISIBLE);
				mAlarmMsgTextLayout.getButtonFloatText().getTextView().setText( String.valueOf(PNotificationService.getAlarmListNotSel()));
			}else{
				mAlarmMsgTextLayout.setVisibility(GONE);
			}
		}
	}


}
