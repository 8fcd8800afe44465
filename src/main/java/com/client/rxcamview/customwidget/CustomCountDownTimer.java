/*
 * Shows a countdown in a TextView, with a relay or P2P label in front, and stops the related video
 * when time runs out. The base class calls onTick about once per second. The text view and device
 * must be set before start(), since onTick reads both. onFinish marks the PlayVideoData stopped
 * and sends ACTION_STOP_SHANYUN_RELAYMODE_VIDEO with position in arg1 to the handler.
 */
package com.client.rxcamview.customwidget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.viewdata.PlayVideoData;

public class CustomCountDownTimer extends CountDownTimer{

	private TextView countDownText;
	private Context mContext;
	private EyeHomeDevice dev;
	private long totalsecond;
	private int min, second;
	private PlayVideoData playVideoData;
	private Handler mHandler;
	/**
	 * Starts true, becomes false on the first tick and turns true again in onFinish, so a timer
	 * that was never started reads as finished.
	 */
	private boolean isFinish = true;
	private int position;

	public CustomCountDownTimer(Context context) {
		super();
		mContext = context;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		isFinish = false;
		StringBuffer currPlayText = new StringBuffer();
		// The prefix appears only when the P2P type is nonzero and the DDNS id is used. It reads
		// "[RELAY" when the tunnel status equals the relay value and "[P2P" otherwise. Without it,
		// the text is just the time and "]".
		if (dev.getP2pType() != 0) {
			if (dev.isUseDDNSid()) {
				int tunnelStatus = dev.getP2pConnectStatus();
				if (tunnelStatus == PlayInfo.NetTypeP2PRelay.getValue())
					currPlayText.append(" [RELAY");
				else {
					currPlayText.append(" [P2P");
				}
				
			
			}
		}

		// Example: 65400 ms gives 65 seconds, so min 1 and second 5, shown as " 1:05]". Leftover
		// milliseconds are dropped.
		totalsecond = millisUntilFinished / 1000;
		min = (int) (totalsecond / 60);
		second = (int) (totalsecond % 60);
		if (second < 10)
			currPlayText.append(" " + min + ":0" + second + "]");
		else
			currPlayText.append(" " + min + ":" + second + "]");
		countDownText.setTextColor(mContext.getResources().getColor(R.color.relaymode_timer_color));
		countDownText.setText(currPlayText.toString());
	}

	@Override
	public void onFinish() {
		isFinish = true;
		if(playVideoData != null){
			playVideoData.setRelayModeStop(true);
			playVideoData.setStop(true);
		}
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Intents.ACTION_STOP_SHANYUN_RELAYMODE_VIDEO;
			Bundle bundle = new Bundle();
			// The bundle stays empty when no PlayVideoData is set.
			if(playVideoData != null)
				bundle.putBoolean("isRelayMode", playVideoData.isRelayMode());
			msg.setData(bundle);
			msg.arg1 = position;
			mHandler.sendMessage(msg);
		}
		countDownText.setText("");
	}

	public TextView getCountDownText() {
		return countDownText;
	}

	public void setCountDownText(TextView countDownText) {
		this.countDownText = countDownText;
	}

	public EyeHomeDevice getDevice() {
		return dev;
	}

	public void setDevice(EyeHomeDevice dev) {
		this.dev = dev;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Sent as arg1 in the finish message so the receiver knows which view stopped.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public PlayVideoData getPlayVideoData() {
		return playVideoData;
	}

	public void setPlayVideoData(PlayVideoData playVideoData) {
		this.playVideoData = playVideoData;
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}
	
}
