package com.client.rxcamview.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.hd.activity.ConfUserEditLayout;
import com.client.rxcamview.hd.activity.ConfUserLayout;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ConfUserData;

import java.util.ArrayList;

/**
 * The device's users, for an admin (extra "devicename"), shown by the tablet's ConfUserLayout. A
 * tapped user (message 918) opens ConfUserEditLayout in its place, titled with the user name;
 * the new password from its dialog (message 136) goes back to it. Back returns to the list.
 */
public class ConfUserActivity extends ConfLayoutActivity {
	private static final String TAG = ConfUserActivity.class.getSimpleName();

	private ConfUserLayout mConfUserLayout;
	private ConfUserEditLayout mConfUserEditLayout;

	@Override
	protected BaseLinearLayout createConfLayout(Handler handler) {
		mConfUserLayout = new ConfUserLayout(this, handler);
		return mConfUserLayout;
	}

	@Override
	protected void resumeConfLayout(Bundle data) {
		mConfUserLayout.onResume(data.getString("devicename"));
	}

	@Override
	protected int getTitleId(Bundle data) {
		return R.string.lable_users;
	}

	@Override
	protected boolean handleConfMessage(Message msg) {
		switch (msg.what) {
			case Intents.SHOW_CONF_USER_EDIT_LAYOUT: {
				Bundle data = msg.getData();
				if (data != null) {
					showConfUserEditLayout(data);
				}
				return true;
			}
			case Intents.ACTION_UPDATE_PASSWD_SUCCESSFUL: {
				String passwd = msg.getData().getString("passwd");
				if (passwd != null && !passwd.equals("") && mConfUserEditLayout != null) {
					mConfUserEditLayout.changePassword(passwd, passwd);
				}
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * data holds "position", "devicename", "channel_num" and "user_list" as ConfUserLayout sends
	 * them.
	 */
	@SuppressWarnings("unchecked")
	private void showConfUserEditLayout(Bundle data) {
		int position = data.getInt("position");
		ArrayList<ConfUserData> confUserDatas = (ArrayList<ConfUserData>) data.getSerializable("user_list");
		String userName = AppUtil.byteToUTF8Str(confUserDatas.get(position).getUserName());
		mHead.setTitle(R.string.undo, userName, null);

		if (mConfUserEditLayout == null) {
			mConfUserEditLayout = new ConfUserEditLayout(this, mHandler);
		}
		mConfUserEditLayout.onResume(data);
		showSubLayout(mConfUserEditLayout);
	}
}
