package com.client.rxcamview.activity;

import android.os.Bundle;
import android.os.Handler;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.activity.ConfSubStreamLayout;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

import java.util.ArrayList;

/**
 * Sub stream settings of a DVR (extras "devicename", "LoginRsp"), shown by the tablet's
 * ConfSubStreamLayout.
 */
public class ConfSubStreamActivity extends ConfLayoutActivity {
	private static final String TAG = ConfSubStreamActivity.class.getSimpleName();

	private ConfSubStreamLayout mConfSubStreamLayout;

	@Override
	protected BaseLinearLayout createConfLayout(Handler handler) {
		mConfSubStreamLayout = new ConfSubStreamLayout(this, handler);
		return mConfSubStreamLayout;
	}

	@Override
	protected void resumeConfLayout(Bundle data) {
		// The layout reads the login response without a check; the mobile stream row of
		// ConfigurationActivity passes none, so the device's own is added as SettingFragment does.
		if (data.getSerializable("LoginRsp") == null) {
			EyeHomeDevice device = DevicesManager.getInstance(this).getEyeHomeDeviceByDevName(data.getString("devicename"));
			if (device != null) {
				data.putSerializable("LoginRsp", device.getLoginRsp());
			}
		}
		mConfSubStreamLayout.onResume(data);
	}

	@Override
	protected void setCopyResult(int resultCode, ArrayList<Integer> selList) {
		mConfSubStreamLayout.setResult(resultCode, selList);
	}

	@Override
	protected int getTitleId(Bundle data) {
		return R.string.lable_sub_stream;
	}
}
