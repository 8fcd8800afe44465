/*
 * Provides the screen for editing one user account on a recording device: its name, password
 * switch, active flag, eight general rights and four per-channel rights. onResume takes the user
 * list, an index and a device name from a Bundle, reads the device's password flags, and then
 * refreshView copies the selected ConfUserData into the switches and channel grids. Save writes
 * the widget states back into that same list element and sends the whole list to SCDevice on a
 * worker thread. Refresh fetches the list again from the device. Both background results come back
 * through ProcessHandler, which closes the wait dialog and shows a toast or redraws the screen.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.client.rxcamview.R;
import com.client.rxcamview.cellview.ChannelLayout;
import com.client.rxcamview.customwidget.BottomLineEditText;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.customwidget.Switch;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.hd.customwigdet.UpdatePasswdDialog;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.network.UserRightParam;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ConfUserData;
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ConfUserEditLayout extends BaseLinearLayout {
	private static final String TAG = ConfUserEditLayout.class.getSimpleName();

	private Context mContext;
	private Handler mHandler;
	private Handler mLocalHandler;

	/**
	 * Device access object shared by the fetch, read and save calls; the constructor takes it from
	 * SCDevice.getInstance().
	 */
	public SCDevice mScDevice;

	private DevicesManager mDevManager;
	protected ProgressDialog waitDialog;

	/**
	 * Element of mConfUserDatas at mCurrPosition, not a separate copy, so doSave's edits land
	 * inside the list that is sent to the device.
	 */
	private ConfUserData mConfUserData;
	private ArrayList<ConfUserData> mConfUserDatas;

	private BottomLineEditText mUserNameEditText;

	private RelativeLayout mPasswdLayout;

	private ButtonIconText mRefreshBtn;
	private ButtonIconText mSaveBtn;

	private Switch mPasswdSwitch;
	private Switch mActiveSwitch;
	private Switch mLogSearchSwitch;
	private Switch mParameterSwitch;
	private Switch mMaintainSwitch;
	private Switch mCruiseManageSwitch;
	private Switch mDiskManageSwitch;
	private Switch mRemoteLoginSwitch;
	private Switch mSEQControlSwitch;
	private Switch mManualRecordSwitch;
	private Switch mBackupSwitch;
	private Switch mLiveSwitch;
	private Switch mPlaybackSwitch;
	private Switch mPTZControlSwitch;

	private LinearLayout mUserActiveContentLayout;
	private LinearLayout mBackupContentLayout;
	private LinearLayout mLiveContentLayout;
	private LinearLayout mPlaybackContentLayout;
	private LinearLayout mPTZControlContentLayout;

	private ChannelLayout mBackupLayout;
	private ChannelLayout mLiveLayout;
	private ChannelLayout mPlaybackLayout;
	private ChannelLayout mPTZControlLayout;

	private EyeHomeDevice mCurrEyeHomeDevice;

	private long mDevType;
	/**
	 * Index of the edited user in mConfUserDatas; it is also reused after a refresh.
	 */
	private int mCurrPosition = 0;
	/**
	 * Number of channels given to each ChannelLayout, but only when that layout is first built in
	 * refreshView.
	 */
	private int mChannelNum = 0;

	private int mNewAapterQTParamFlag;
	/**
	 * When greater than zero, the password is read and written through the C32 fields instead of
	 * the plain password fields.
	 */
	private int c32PasswordFlag;

	private String userPsw;

	private final int UPDATE_PASSWORD = 200;

	private final int CONF_USER_EDIT = 107;

	/**
	 * Set by initPasswordSetting; true only when neither the newer-parameter flag nor the C32 flag
	 * is positive.
	 */
	private boolean isUsePsw6;

	/**
	 * Only this constructor inflates the layout, creates the handlers and binds the widgets; the
	 * AttributeSet constructor leaves every view field null.
	 */
	public ConfUserEditLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_user_edit, this, true);
		mContext = context;
		mHandler = handler;
		// Background threads post their results here so that widget and dialog work runs on the
		// thread that owns this handler.
		mLocalHandler = new ProcessHandler(this);
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}

		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}

		initView();
	}

	public ConfUserEditLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView() {
		waitDialog = new ProgressDialog(mContext);
		waitDialog.setCancelable(true);
		mUserNameEditText = (BottomLineEditText) findViewById(R.id.user_user_name_edittext);
		mPasswdLayout = (RelativeLayout) findViewById(R.id.user_password_layout);
		mPasswdSwitch = (Switch) findViewById(R.id.user_password_switch);
		// 密码默认是开启的
		mPasswdSwitch.setChecked(true);
		mActiveSwitch = (Switch) findViewById(R.id.user_active_switch);
		mLogSearchSwitch = (Switch) findViewById(R.id.user_log_search_switch);
		mParameterSwitch = (Switch) findViewById(R.id.user_parameter_switch);
		mMaintainSwitch = (Switch) findViewById(R.id.user_maintain_switch);
		mCruiseManageSwitch = (Switch) findViewById(R.id.user_cruise_manage_switch);
		mDiskManageSwitch = (Switch) findViewById(R.id.user_disk_manage_switch);
		mRemoteLoginSwitch = (Switch) findViewById(R.id.user_remote_login_switch);
		mSEQControlSwitch = (Switch) findViewById(R.id.user_seq_control_switch);
		mManualRecordSwitch = (Switch) findViewById(R.id.user_manual_record_switch);
		mBackupSwitch = (Switch) findViewById(R.id.user_backup_switch);
		mLiveSwitch = (Switch) findViewById(R.id.user_live_switch);
		mPlaybackSwitch = (Switch) findViewById(R.id.user_playback_switch);
		mPTZControlSwitch = (Switch) findViewById(R.id.user_ptz_control_switch);
		mUserActiveContentLayout = (LinearLayout) findViewById(R.id.user_active_content_layout);
		mBackupContentLayout = (LinearLayout) findViewById(R.id.user_backup_content_layout);
		mLiveContentLayout = (LinearLayout) findViewById(R.id.user_live_content_layout);
		mPlaybackContentLayout = (LinearLayout) findViewById(R.id.user_playback_content_layout);
		mPTZControlContentLayout = (LinearLayout) findViewById(R.id.user_ptz_control_content_layout);
		mSaveBtn = (ButtonIconText) findViewById(R.id.user_edit_save_user_info);
		mRefreshBtn = (ButtonIconText) findViewById(R.id.user_edit_ref_user_info);

		// Only switches that show or hide a content panel, plus the password switch, get a change
		// listener; the other right switches are read only when saving.
		mPasswdLayout.setOnClickListener(onClickListener);
		mPasswdSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mActiveSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mBackupSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mLiveSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mPlaybackSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mPTZControlSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

		mSaveBtn.setOnClickListener(onClickListener);
		mRefreshBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 刷新界面显示参数
	 */
	public void refreshView() {
		// Nothing is drawn until onResume or a refresh has set mConfUserData; all fields below are
		// read from it.
		if (mConfUserData != null) {
			String userName = AppUtil.byteToUTF8Str(mConfUserData.getUserName());
			mUserNameEditText.setText(userName);

			// The password is cached in userPsw from whichever field pair changePassword also
			// writes, chosen by the same C32 flag.
			if (c32PasswordFlag > 0){
				userPsw = AppUtil.byteToUTF8Str(mConfUserData.getC32Password());
			}else{
				userPsw = AppUtil.byteToUTF8Str(mConfUserData.getPassword());
			}

			if (mConfUserData.getHaveSwitch() == 1) {
				mPasswdSwitch.setChecked(true);
			} else {
				mPasswdSwitch.setChecked(false);
			}

			// 设置admin用户激活开关
			if ("admin".equals(userName)) {
				// For the admin account the active switch only reflects the stored value and
				// cannot be changed. Its content panel is hidden after setChecked, so the panel
				// stays hidden even if the change listener reacts to that call.
				mActiveSwitch.setChecked(mConfUserData.getHaveUser() == 1);
				mActiveSwitch.setClickable(false);
				mUserActiveContentLayout.setVisibility(View.GONE);
			} else {
				// 激活开关
				if (mConfUserData.getHaveUser() == 1) {
					mActiveSwitch.setChecked(true);
					mUserActiveContentLayout.setVisibility(View.VISIBLE);
				} else {
					mActiveSwitch.setChecked(false);
					mUserActiveContentLayout.setVisibility(View.GONE);
				}
			}

			UserRightParam userRightParam = mConfUserData.getUserRights();
			if (userRightParam != null) {
				// The integer is expanded into a 32-entry array of '0' and '1' characters. The
				// length check skips all eight switches if the conversion yields anything else.
				byte[] userSetRightBytes = AppUtil.int2Bytes(mConfUserData.getUserRights().UserSetRight);
				// Positions 24 to 31 map to manual record, sequence control, cruise, log search,
				// maintain, remote login, disk management and parameters. For example,
				// userSetRightBytes[27] == '1' turns log search on. doSave writes the same
				// positions back.
				if (userSetRightBytes != null && userSetRightBytes.length == 32) {
					// 设置远程查询
					if (userSetRightBytes[27] == '1') {
						mLogSearchSwitch.setChecked(true);
					} else {
						mLogSearchSwitch.setChecked(false);
					}

					// 设置参数配置
					if (userSetRightBytes[31] == '1') {
						mParameterSwitch.setChecked(true);
					} else {
						mParameterSwitch.setChecked(false);
					}

					// 设置系统维护
					if (userSetRightBytes[28] == '1') {
						mMaintainSwitch.setChecked(true);
					} else {
						mMaintainSwitch.setChecked(false);
					}

					// 设置轮巡管理
					if (userSetRightBytes[26] == '1') {
						mCruiseManageSwitch.setChecked(true);
					} else {
						mCruiseManageSwitch.setChecked(false);
					}

					// 设置硬盘管理
					if (userSetRightBytes[30] == '1') {
						mDiskManageSwitch.setChecked(true);
					} else {
						mDiskManageSwitch.setChecked(false);
					}

					// 设置远程登录
					if (userSetRightBytes[29] == '1') {
						mRemoteLoginSwitch.setChecked(true);
					} else {
						mRemoteLoginSwitch.setChecked(false);
					}

					// 设置顺序控制
					if (userSetRightBytes[25] == '1') {
						mSEQControlSwitch.setChecked(true);
					} else {
						mSEQControlSwitch.setChecked(false);
					}

					// 设置手动录像
					if (userSetRightBytes[24] == '1') {
						mManualRecordSwitch.setChecked(true);
					} else {
						mManualRecordSwitch.setChecked(false);
					}
				}

				// 备份权限
				if (userRightParam.UserBackup == 1) {
					mBackupSwitch.setChecked(true);
					mBackupContentLayout.setVisibility(View.VISIBLE);
				} else {
					mBackupSwitch.setChecked(false);
					mBackupContentLayout.setVisibility(View.GONE);
				}

				// 预览权限
				if (userRightParam.UserPreview == 1) {
					mLiveSwitch.setChecked(true);
					mLiveContentLayout.setVisibility(View.VISIBLE);
				} else {
					mLiveSwitch.setChecked(false);
					mLiveContentLayout.setVisibility(View.GONE);
				}

				// 回放权限
				if (userRightParam.UserPlayBack == 1) {
					mPlaybackSwitch.setChecked(true);
					mPlaybackContentLayout.setVisibility(View.VISIBLE);
				} else {
					mPlaybackSwitch.setChecked(false);
					mPlaybackContentLayout.setVisibility(View.GONE);
				}

				// 云台控制权限
				if (userRightParam.UserPtzControl == 1) {
					mPTZControlSwitch.setChecked(true);
					mPTZControlContentLayout.setVisibility(View.VISIBLE);
				} else {
					mPTZControlSwitch.setChecked(false);
					mPTZControlContentLayout.setVisibility(View.GONE);
				}

				// Each channel grid is built and added once, then reused, so repeated refreshes do
				// not stack extra grids into the panel. The channel count used is the one known at
				// first build.
				if (mBackupLayout == null) {
					mBackupLayout = new ChannelLayout(mContext, 1, mChannelNum);
					mBackupContentLayout.addView(mBackupLayout);
				}
				// The channel mask is narrowed to int before being expanded into per-channel
				// cells.
				byte[] backupBytes = AppUtil.int2Bytes((int) userRightParam.BackupChannel);
				mBackupLayout.getMainView().setChannelCellDataAndRefreshUI(backupBytes);

				if (mLiveLayout == null) {
					mLiveLayout = new ChannelLayout(mContext, 1, mChannelNum);
					mLiveContentLayout.addView(mLiveLayout);
				}
				byte[] liveBytes = AppUtil.int2Bytes((int) userRightParam.PreviewChannel);
				mLiveLayout.getMainView().setChannelCellDataAndRefreshUI(liveBytes);

				if (mPlaybackLayout == null) {
					mPlaybackLayout = new ChannelLayout(mContext, 1, mChannelNum);
					mPlaybackContentLayout.addView(mPlaybackLayout);
				}
				byte[] playbackBytes = AppUtil.int2Bytes((int) userRightParam.PlayBackChannel);
				mPlaybackLayout.getMainView().setChannelCellDataAndRefreshUI(playbackBytes);

				if (mPTZControlLayout == null) {
					mPTZControlLayout = new ChannelLayout(mContext, 1, mChannelNum);
					mPTZControlContentLayout.addView(mPTZControlLayout);
				}
				byte[] ptzControlBytes = AppUtil.int2Bytes((int) userRightParam.PtzControlChannel);
				mPTZControlLayout.getMainView().setChannelCellDataAndRefreshUI(ptzControlBytes);
			}
		}
	}

	/**
	 * 刷新用户参数
	 */
	private void initConfUserDatas() {

		// Shows the wait dialog before the device call, which runs off the calling thread;
		// ProcessHandler closes it when the result arrives.
		if (mScDevice != null) {
			waitDialog.show();

			new Thread() {
				public void run() {
					// Requires mCurrEyeHomeDevice from onResume. The return code is carried in
					// arg1 and judged in progressGetUserData.
					int ret = mScDevice.initUserParameter(mCurrEyeHomeDevice.getDvrId());
					mLocalHandler.sendMessage(mLocalHandler.obtainMessage(Intents.ACTION_GET_CONF_USER_EDIT_DATA, ret, 0));
				};
			}.start();
		}
	}

	/**
	 * 保存修改用户参数
	 */
	private void doSave() {
		// Edits are written straight into mConfUserData, and therefore into mConfUserDatas, before
		// the device call. A failed save still leaves the local list changed.
		if (mConfUserData != null) {
			String userName = mUserNameEditText.getText().toString().trim();
			// An empty or all-blank name stops the save with a toast, before any other field is
			// touched.
			if (!"".equals(userName)) {
				mConfUserData.setUserName(userName.getBytes());
			} else {
				showToast(mContext, R.string.user_name_not_null);
				return;
			}

			if(mPasswdSwitch.isChecked()){
				mConfUserData.setHaveSwitch(1);
			}else{
				mConfUserData.setHaveSwitch(0);
			}

			if(mActiveSwitch.isChecked()){
				mConfUserData.setHaveUser(1);
			}else{
				mConfUserData.setHaveUser(0);
			}

			UserRightParam userRightParam = mConfUserData.getUserRights();
			if (userRightParam != null) {
				// Starts from the stored value, so only positions 24 to 31 are overwritten and the
				// other 24 entries go back unchanged.
				byte[] userSetRightBytes = AppUtil.int2Bytes(userRightParam.UserSetRight);
				if (userSetRightBytes != null && userSetRightBytes.length == 32) {
					// 设置远程查询
					if (mLogSearchSwitch.isChecked()) {
						userSetRightBytes[27] = '1';
					} else {
						userSetRightBytes[27] = '0';
					}

					// 设置参数配置
					if (mParameterSwitch.isChecked()) {
						userSetRightBytes[31] = '1';
					} else {
						userSetRightBytes[31] = '0';
					}

					// 设置系统维护
					if (mMaintainSwitch.isChecked()) {
						userSetRightBytes[28] = '1';
					} else {
						userSetRightBytes[28] = '0';
					}

					// 设置轮巡管理
					if (mCruiseManageSwitch.isChecked()) {
						userSetRightBytes[26] = '1';
					} else {
						userSetRightBytes[26] = '0';
					}

					// 设置硬盘管理
					if (mDiskManageSwitch.isChecked()) {
						userSetRightBytes[30] = '1';
					} else {
						userSetRightBytes[30] = '0';
					}

					// 设置远程登录
					if (mRemoteLoginSwitch.isChecked()) {
						userSetRightBytes[29] = '1';
					} else {
						userSetRightBytes[29] = '0';
					}

					// 设置顺序控制
					if (mSEQControlSwitch.isChecked()) {
						userSetRightBytes[25] = '1';
					} else {
						userSetRightBytes[25] = '0';
					}

					// 设置手动录像
					if (mManualRecordSwitch.isChecked()) {
						userSetRightBytes[24] = '1';
					} else {
						userSetRightBytes[24] = '0';
					}

					// Packs the edited character array back into the integer stored on the rights
					// object.
					userRightParam.UserSetRight = AppUtil.bytes2Int(userSetRightBytes).intValue();
				}

				if (mBackupSwitch.isChecked()) {
					userRightParam.UserBackup = 1;
				} else {
					userRightParam.UserBackup = 0;
				}

				if (mLiveSwitch.isChecked()) {
					userRightParam.UserPreview = 1;
				} else {
					userRightParam.UserPreview = 0;
				}

				if (mPlaybackSwitch.isChecked()) {
					userRightParam.UserPlayBack = 1;
				} else {
					userRightParam.UserPlayBack = 0;
				}

				if (mPTZControlSwitch.isChecked()) {
					userRightParam.UserPtzControl = 1;
				} else {
					userRightParam.UserPtzControl = 0;
				}

				// The four channel grids exist only after refreshView has run with non-null
				// rights, because it creates them there. Each grid's cell bytes are packed into
				// one channel mask.
				byte[] backupBytes = mBackupLayout.getMainView().getChannelBytes();
				userRightParam.BackupChannel = AppUtil.bytes2Int(backupBytes).intValue();

				byte[] liveBytes = mLiveLayout.getMainView().getChannelBytes();
				userRightParam.PreviewChannel = AppUtil.bytes2Int(liveBytes).intValue();

				byte[] playbackBytes = mPlaybackLayout.getMainView().getChannelBytes();
				userRightParam.PlayBackChannel = AppUtil.bytes2Int(playbackBytes).intValue();

				byte[] ptzControlBytes = mPTZControlLayout.getMainView().getChannelBytes();
				userRightParam.PtzControlChannel = AppUtil.bytes2Int(ptzControlBytes).intValue();
			}

			waitDialog.show();

			new Thread() {
				public void run() {
					// Sends the whole user list, not only the edited entry, keyed by the device
					// id. ProcessHandler treats a result greater than zero as success.
					int ret = mScDevice.setUserParameter(mCurrEyeHomeDevice.getDvrId(), mConfUserDatas);
					mLocalHandler.sendMessage(mLocalHandler.obtainMessage(Intents.ACTION_SAVE_CONF_DATA, ret, 0));
				};
			}.start();
		}
	}

	/**
	 * 更新用户密码
	 */
	public void changePassword(String password, String password2) {
		// Needs mConfUserData to be set by onResume first. It only updates local data; the device
		// gets the new password on the next save.
		if (c32PasswordFlag > 0) {
			mConfUserData.setC32Password(password.getBytes());
			mConfUserData.setC32Password2(password2.getBytes());
		} else {
			mConfUserData.setPassword(password.getBytes());
			mConfUserData.setPassword2(password2.getBytes());
		}
	}

	public void onResume(Bundle bundle) {
		// With a null bundle the earlier user, list and device are kept, and initPasswordSetting
		// below still relies on them.
		if (bundle != null) {
			// 获取当前用户在列表中的索引
			mCurrPosition = bundle.getInt("position");
			// Keys "position", "channel_num", "user_list" and "devicename" must be supplied by
			// whoever opens this screen; the list must hold an entry at "position".
			mChannelNum = bundle.getInt("channel_num");
			mConfUserDatas = (ArrayList<ConfUserData>) bundle.getSerializable("user_list");
			mConfUserData = mConfUserDatas.get(mCurrPosition);
			// 获取当前设备名称
			String mCurrDeviceName = bundle.getString("devicename");

			if (mCurrDeviceName != null) {
				// The device is looked up by name. mDevType is set only when the device and its
				// login response are both found.
				mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
				if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getLoginRsp() != null) {
					mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
				}
			}
		}

		// Runs before refreshView so that c32PasswordFlag decides which password fields
		// refreshView reads.
		initPasswordSetting();
		// Syncs the password row's clickability here, because refreshView may change the switch.
		// The listener mirrors this for later taps.
		if (!mPasswdSwitch.isChecked()) {
			mPasswdLayout.setClickable(false);
		} else {
			mPasswdLayout.setClickable(true);
		}

		refreshView();
	}

	/**
	 * 初始化密码设置
	 */
	private void initPasswordSetting() {
		// Dereferences the device and its login response without checks, so onResume must have
		// resolved a device that has logged in.
		mNewAapterQTParamFlag = mCurrEyeHomeDevice.getLoginRsp().getNewAapterQTParamFlag();
		c32PasswordFlag = mCurrEyeHomeDevice.getLoginRsp().getC32PasswordFlag();

		// Worked cases: newer flag 1 gives false; newer flag 0 and C32 flag 1 gives false; both 0
		// gives true.
		if (mNewAapterQTParamFlag > 0) {// QT设备
			isUsePsw6 = false;
		} else {
			if (c32PasswordFlag > 0) {
				isUsePsw6 = false;
			}else {
				isUsePsw6 = true;
			}
		}

	}
    /**
     * Runs on the handler thread after initUserParameter. A negative code means failure, so 0
     * counts as success here, unlike the save check. The list is then read with a separate
     * getUserParameter call.
     */
    private void progressGetUserData(int ret){
    	if (ret < 0) {
			showToast(mContext, R.string.msg_refresh_failed);
		} else {
			int dvrId = mCurrEyeHomeDevice.getDvrId();
			ArrayList<ConfUserData> userDatas = mScDevice.getUserParameter(dvrId);

			if (userDatas == null) {
				showToast(mContext, R.string.msg_refresh_failed);
			} else {
				// Reuses the old index on the freshly fetched list, which assumes the device
				// returns users in the same order. mConfUserDatas is replaced only when the result
				// is not null.
				mConfUserDatas = userDatas;
				mConfUserData = mConfUserDatas.get(mCurrPosition);
				refreshView();
			}
		}
    }
	/**
	 * Static with a weak reference, so a pending message does not keep the layout alive. If the
	 * layout has been collected, the message is dropped.
	 */
	static class ProcessHandler extends android.os.Handler {
		WeakReference<ConfUserEditLayout> mWeakReference;

		public ProcessHandler(ConfUserEditLayout confUserEditLayout) {
			mWeakReference = new WeakReference<ConfUserEditLayout>(confUserEditLayout);
		}

		@Override
		public void handleMessage(Message msg) {
			// Both cases close the wait dialog first, so it does not stay open after a failed
			// call.
			ConfUserEditLayout mConfUserEditLayout = mWeakReference.get();
			if (mConfUserEditLayout != null) {
				switch (msg.what) {
				case Intents.ACTION_SAVE_CONF_DATA:// 保存在线用户列表参数之后的回调
					mConfUserEditLayout.waitDialog.dismiss();
					// Zero and negative save results both show the failure toast.
					if (msg.arg1 > 0) {// 保存成功
						mConfUserEditLayout.showToast(mConfUserEditLayout.mContext, R.string.msg_save_success);
					} else {
						mConfUserEditLayout.showToast(mConfUserEditLayout.mContext, R.string.msg_save_failed);
					}
					break;
				case Intents.ACTION_GET_CONF_USER_EDIT_DATA:// 获取在线用户列表参数之后的回调
					// The dialog is closed before processing, so a failure toast appears without
					// the dialog over it.
					mConfUserEditLayout.waitDialog.dismiss();
					mConfUserEditLayout.progressGetUserData(msg.arg1);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Dispatches by view id to the password dialog, save or refresh.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_password_layout:
				// The dialog gets the outer handler passed to the constructor, not mLocalHandler.
				// Any password result therefore goes to the owner of that handler.
				UpdatePasswdDialog updatePasswdDialog = new UpdatePasswdDialog(mContext, true, mHandler);
				updatePasswdDialog.show();

				break;
			case R.id.user_edit_save_user_info:
				doSave();
				break;
			case R.id.user_edit_ref_user_info:
				initConfUserDatas();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Keeps each content panel visible only while its switch is on, and the password row clickable
	 * only while the password switch is on. refreshView applies the same rules when it loads data.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.user_password_switch:
				if (isChecked) {
					mPasswdLayout.setClickable(true);
				} else {
					mPasswdLayout.setClickable(false);
				}
				break;
			case R.id.user_active_switch:
				if (isChecked) {
					mUserActiveContentLayout.setVisibility(View.VISIBLE);
				} else {
					mUserActiveContentLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.user_backup_switch:
				if (isChecked) {
					mBackupContentLayout.setVisibility(View.VISIBLE);
				} else {
					mBackupContentLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.user_live_switch:
				if (isChecked) {
					mLiveContentLayout.setVisibility(View.VISIBLE);
				} else {
					mLiveContentLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.user_playback_switch:
				if (isChecked) {
					mPlaybackContentLayout.setVisibility(View.VISIBLE);
				} else {
					mPlaybackContentLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.user_ptz_control_switch:
				if (isChecked) {
					mPTZControlContentLayout.setVisibility(View.VISIBLE);
				} else {
					mPTZControlContentLayout.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};

}
