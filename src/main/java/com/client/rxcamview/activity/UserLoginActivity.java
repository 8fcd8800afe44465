/*
 * Runs the account login screen: it checks the typed email and password, optionally remembers them
 * in shared preferences, and runs the cloud login on a background AsyncTask. CloudServiceManager
 * reports results as messages to ProcessHandler, which calls back into the activity. On login
 * success, a uuid that differs from the stored one, or a null uuid, starts a device query. That
 * query's result reconciles the local device database with the cloud list before the main screen
 * opens. A repeated uuid opens the main screen directly.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.cloudservice.CloudServiceManager;
import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.activity.MainFragmentActivity;
import com.client.rxcamview.util.AppUtil;

import java.lang.ref.WeakReference;

public class UserLoginActivity extends AppBaseActivity {
	private static final String TAG = UserLoginActivity.class.getSimpleName();
	private EditText mUserEmailEditText;
	private EditText mUserPasswordEditText;
	private Button mLoginButton;
	private TextView mGotoRegisterBtn;
	private TextView mForgetPwdBtn;
	
	/**
	 * Codes compared with the "result" int in the login message bundle; any other value, including
	 * the -1 used when the key is missing, is treated as a generic failure.
	 */
	private static final int LOGIN_SUCCESS = 0;
	private static final int LOGIN_USERNAME_ERROR = 1;
	private static final int LOGIN_PWD_ERROR = 2;
	private static final int EMAIL_NOT_ACTIVE = 3;
	/**
	 * Inclusive bounds on the trimmed password length: 5 or 33 characters are rejected, while 6
	 * and 32 pass.
	 */
	private static final int MIN_PWD_LEN = 6;
	private static final int MAX_PWD_LEN = 32;
	
	/**
	 * Must exist before initManagers runs, because initManagers hands this handler to
	 * CloudServiceManager.
	 */
	private ProcessHandler mHandler;
	private CheckBox mRememberCB;
	private CloudServiceManager mCloudServiceManager;
	private String mEmail;
	private String mPassword;
	private boolean isRememberedAccout = false;
	private DevicesManager mDevManager;
	private DBhelper mDBhelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login);
		mHandler = new ProcessHandler(this);
		initAcitivityOrientation();
		initManagers();
		initView();
		restoreAccout();
	}

	/**
	 * Fills the fields only when the flag is set and both stored strings are non-empty; the stored
	 * password goes through AppUtil.decodeDevPwd, matching the AppUtil.encodeDevPwd call in
	 * saveAccout.
	 */
	private void restoreAccout(){
		SharedPreferences sharedPreferences = getSharedPreferences("account",Context.MODE_PRIVATE);
		String email = sharedPreferences.getString("email","");
		String pwd = sharedPreferences.getString("password","");
		isRememberedAccout = sharedPreferences.getBoolean("isRememberedAccout", false);
		if(isRememberedAccout && !email.equals("") && !pwd.equals("")){
			pwd = AppUtil.decodeDevPwd(pwd);
			mUserEmailEditText.setText(email);
			mUserPasswordEditText.setText(pwd);
		}
	}

	/**
	 * Forces landscape only when AppUtil.isTable is set; otherwise the orientation is left as
	 * declared.
	 */
	private void initAcitivityOrientation() {
		if (AppUtil.isTable)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onResume() {
		// Registration happens on each resume and is undone only in onDestroy.
		application.addActivity(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Returns null; the query result reaches the activity as an ACTION_RETURN_QUERYDEV_RES message
	 * on mHandler, not through onPostExecute.
	 */
	private class queryDevTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... arg0) {
			mCloudServiceManager.queryDev();
			return null;
		}
	}
	
	/**
	 * Reads mEmail and mPassword, which the login click listener sets just before execute; the
	 * outcome arrives as an ACTION_RETURN_LOGIN_RES message.
	 */
	private class LoginTask extends AsyncTask<Integer, Integer, Integer>{	
		@Override
		protected Integer doInBackground(Integer... arg0) {
			mCloudServiceManager.loginAccout(0, mEmail, mPassword);
			return null;
		}
	}
	
	/**
	 * The null checks make repeated calls harmless, and setHandler is called only when the manager
	 * is first fetched for this instance.
	 */
	private void initManagers() {
		if (mCloudServiceManager == null) {
			mCloudServiceManager = CloudServiceManager.getInstance(UserLoginActivity.this);
			mCloudServiceManager.setHandler(mHandler);
		}
		if(mDevManager == null){
			mDevManager = DevicesManager.getInstance(this);
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(this);
		}
	}
	
	private void initView() {
		mGotoRegisterBtn = (TextView) findViewById(R.id.goto_register);
		mGotoRegisterBtn.setOnClickListener(loginAllBtnClickListener);
		mForgetPwdBtn = (TextView) findViewById(R.id.goto_forgetpwd);
		mForgetPwdBtn.setOnClickListener(loginAllBtnClickListener);
		mUserEmailEditText = (EditText) findViewById(R.id.login_email_et);
		mUserPasswordEditText = (EditText) findViewById(R.id.login_pwd_et);
		mLoginButton = (Button) findViewById(R.id.login_button);
		mLoginButton.setOnClickListener(loginBtnClickListener);
		mRememberCB = (CheckBox) findViewById(R.id.login_remember_cb);
		// The dialog is non-cancelable, so it stays up while a task runs until a handler path
		// dismisses it.
		waitDialog.setMsgText(0);
		waitDialog.setCancelable(false);
	}

	View.OnClickListener loginAllBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.goto_forgetpwd:
				intent.setClass(UserLoginActivity.this, UserForgetPwdActivity.class);
				break;
			case R.id.goto_register:
				intent.setClass(UserLoginActivity.this, UserRegisterActivity.class);
				break;
			default:
				break;
			}
			startActivity(intent);
			finish();
		}
	};

	View.OnClickListener loginBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order and the first failure shows a toast and returns, so nothing is
			// saved or sent.
			mEmail = mUserEmailEditText.getText().toString().trim();
			if("".equals(mEmail)){
				showToast(R.string.user_email_not_null);
				return;
			}else if(!AppUtil.isEmail(mEmail)){
				showToast(R.string.user_email_incorrect);
				return;
			}
			mPassword = mUserPasswordEditText.getText().toString().trim();
			if("".equals(mPassword)){
				showToast(R.string.user_password_not_null);
				return;
			}else if(mPassword.length() < MIN_PWD_LEN || mPassword.length() > MAX_PWD_LEN){
				// Builds text such as the limit message followed by " 6-32".
				StringBuffer sb = new StringBuffer();
				sb.append(getString(R.string.user_password_length_limit));
				sb.append(" ");
				sb.append(MIN_PWD_LEN);
				sb.append("-");
				sb.append(MAX_PWD_LEN);
				showToast(sb.toString());
				return;
			}else if(AppUtil.cheackStrStatus(mPassword) != 2){
				showToast(R.string.user_password_incorrect);
				return;
			}
			// Saving happens before the login result is known, so a remembered pair is stored even
			// if the login then fails.
			saveAccout();
			waitDialog.show();
			new LoginTask().execute();
		}
	};
	
	/**
	 * Chooses MainActivity unless AppUtil.isTable is set; finish() keeps this screen out of the
	 * back stack.
	 */
	private void gotoMainActivity(){
		Intent intent = new Intent();
		if(!AppUtil.isTable){
			intent.setClass(UserLoginActivity.this, MainActivity.class);
		}else{
			intent.setClass(UserLoginActivity.this, MainFragmentActivity.class);
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * The success branch does not dismiss the dialog here: handleLoginSuccess does it directly, or
	 * the later query result does.
	 */
	private void handleLoginRes(Message msg) {
		Bundle bundle = msg.getData();
		int res = bundle.getInt("result", -1);
		String uuid = bundle.getString("uuid");
		switch (res) {
		case LOGIN_USERNAME_ERROR:
			waitDialog.dismiss();
			showToast(R.string.login_username_notexist);
			break;
		case LOGIN_SUCCESS:
			handleLoginSuccess(uuid);
			showToast(R.string.login_login_success);
			break;
		case LOGIN_PWD_ERROR:
			waitDialog.dismiss();
			showToast(R.string.login_wrong_password);
			break;
		case EMAIL_NOT_ACTIVE:
			waitDialog.dismiss();
			CustomToast.makeText(UserLoginActivity.this, R.string.login_email_noactive, 5000, 0).show();
			break;
		default:
			waitDialog.dismiss();
			showToast(R.string.login_login_failure);
			break;
		}
	}
	
	/**
	 * When the box is checked, stores the encoded password, but only if both values are non-empty.
	 * When unchecked, it clears the stored email and password and the flag. commit() writes
	 * synchronously.
	 */
	private void saveAccout(){
		SharedPreferences sharedPreferences = getSharedPreferences("account",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if(mRememberCB.isChecked()){
			if(!"".equals(mEmail) && !"".equals(mPassword)){
				String userPwd = AppUtil.encodeDevPwd(mPassword);
				editor.putBoolean("isRememberedAccout", true);
				editor.putString("email",mEmail);
				editor.putString("password",userPwd);
				editor.commit();
			}
		}else{
			editor.putBoolean("isRememberedAccout", false);
			editor.putString("email","");
			editor.putString("password","");
			editor.commit();
		}
	}
	
	private void handleQueryDevRes(Message msg){
		Bundle data = msg.getData();
		// A failed query carries no msgid and leaves the local devices as they are.
		if (!data.containsKey("msgid")) {
			return;
		}
		// Local rows missing from the cloud list are deleted first, then cloud rows missing
		// locally are added. An empty cloud list deletes every local device.
		EyeHomeDevice[] eyeHomeDevices = (EyeHomeDevice[]) data.getSerializable("devinfo");
		deleteDevMatchCloud(eyeHomeDevices);
		AddDevMatchCloud(eyeHomeDevices);
		
		// After the database is reconciled, the manager's device list is cleared and reloaded from
		// the database. The stored count is the cloud list length, or 0 when that list is null.
		mDevManager.deleteAllDevices();
		AppUtil.loadAllDevicesFromDB(UserLoginActivity.this);
		SharedPreferences sps = getSharedPreferences("devices_count", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sps.edit();
		editor.putInt("count", eyeHomeDevices == null ? 0 : eyeHomeDevices.length);
		editor.commit();
	}
	
	/**
	 * Compares every local device with every cloud entry. A null or empty cloud list leaves
	 * cloudDevSize at 0, so no entry matches and each local device is deleted by name. For
	 * example, local A and B against cloud A deletes only B.
	 */
	private void deleteDevMatchCloud(EyeHomeDevice[] cloudEyeHomeDevices){
		EyeHomeDevice[] eyeHomeDevices =  mDevManager.getAllDevices();
		if(eyeHomeDevices != null && eyeHomeDevices.length > 0){
			int localDevSize = eyeHomeDevices.length;
			EyeHomeDevice eyeHomeDevice = null;
			EyeHomeDevice cloudEyeHomeDevice = null;
			boolean isMatch = false;
			int cloudDevSize = 0;
			if(cloudEyeHomeDevices != null && cloudEyeHomeDevices.length > 0){
				cloudDevSize = cloudEyeHomeDevices.length;
			}
			for(int i=0; i<localDevSize; i++){
				eyeHomeDevice = eyeHomeDevices[i];
				isMatch = false;
				for(int j=0; j<cloudDevSize; j++){
					cloudEyeHomeDevice = cloudEyeHomeDevices[j];
					isMatch = matchCloudAndLocalDev(eyeHomeDevice,cloudEyeHomeDevice);
					if(isMatch){
						break;
					}
				}
				if(!isMatch){
					mDBhelper.delDevice(eyeHomeDevice.getDeviceName());
				}
			}
		}
	}
	
	/**
	 * Mirror of deleteDevMatchCloud, re-reading the local list from mDevManager; a null or empty
	 * cloud list adds nothing, and an empty local list inserts every cloud entry.
	 */
	private void AddDevMatchCloud(EyeHomeDevice[] cloudEyeHomeDevices){
		if(cloudEyeHomeDevices != null && cloudEyeHomeDevices.length > 0){
			EyeHomeDevice[] eyeHomeDevices =  mDevManager.getAllDevices();
			EyeHomeDevice eyeHomeDevice = null;
			EyeHomeDevice cloudEyeHomeDevice = null;
			boolean isMatch = false;
			int localDevSize = 0;
			int cloudDevSize = cloudEyeHomeDevices.length;
			if(eyeHomeDevices != null && eyeHomeDevices.length > 0){
				localDevSize = eyeHomeDevices.length;
			}
			for(int i=0; i<cloudDevSize; i++){
				cloudEyeHomeDevice = cloudEyeHomeDevices[i];
				isMatch = false;
				for(int j=0; j<localDevSize; j++){
					eyeHomeDevice = eyeHomeDevices[j];
					isMatch = matchCloudAndLocalDev(eyeHomeDevice,cloudEyeHomeDevice);
					if(isMatch){
						break;
					}
				}
				if(!isMatch){
		     		getCloudDevAndSaveInDb(cloudEyeHomeDevice);
				}
			}
		}
	}

	/**
	 * A ddnsid that AppUtil.checkStrIsIP accepts goes into the IP argument with empty ddnsid
	 * strings and a 0 flag; any other value fills both ddnsid string arguments with a 1 flag. The
	 * password is stored decoded, which is the form matchCloudAndLocalDev compares against.
	 */
	private void getCloudDevAndSaveInDb(EyeHomeDevice cloudEyeHomeDevice){
		EyeHomeDevice eyeHomeDevice = new EyeHomeDevice();
		long indexid = cloudEyeHomeDevice.getIndexid();
		String ddnsid = cloudEyeHomeDevice.getDdnsid();
		String devName = cloudEyeHomeDevice.getDeviceName();
		int port = cloudEyeHomeDevice.getDevicePort();
		String username = cloudEyeHomeDevice.getUsrName();
		String password = AppUtil.decodeDevPwd(cloudEyeHomeDevice.getUsrPassword());
		if(AppUtil.checkStrIsIP(ddnsid)){
			eyeHomeDevice.setDeviceIP(ddnsid);
			mDBhelper.insertEyeHomeDevice(devName,
					ddnsid,
					port,
					"",
					username,
					password,
					0,
					0,
					"",
					indexid);
		}else{
			eyeHomeDevice.setDdnsid(ddnsid);
			mDBhelper.insertEyeHomeDevice(devName,
					"",
					port,
					ddnsid,
					username,
					password,
					0,
					1,
					ddnsid,
					indexid);
		}
		
	}
	
	/**
	 * A match needs all six fields equal. The cloud ddnsid may equal either the local ddnsid or
	 * the local IP, since a saved device holds it in one or the other. Any edited field makes the
	 * pair unmatched, so the local row is deleted and the cloud entry is inserted. The cloud
	 * ddnsid, name and user name are dereferenced, so they must be non-null.
	 */
	private boolean matchCloudAndLocalDev(EyeHomeDevice eyeHomeDevice, EyeHomeDevice cloudEyeHomeDevice){
		return (  cloudEyeHomeDevice.getDdnsid().equals(eyeHomeDevice.getDdnsid()) || cloudEyeHomeDevice.getDdnsid().equals(eyeHomeDevice.getDeviceIP()) )
				&& cloudEyeHomeDevice.getDeviceName().equals(eyeHomeDevice.getDeviceName())
				&& AppUtil.decodeDevPwd(cloudEyeHomeDevice.getUsrPassword()).equals(eyeHomeDevice.getUsrPassword())
				&& cloudEyeHomeDevice.getDevicePort() == eyeHomeDevice.getDevicePort() 
				&& cloudEyeHomeDevice.getUsrName().equals(eyeHomeDevice.getUsrName())
				&& cloudEyeHomeDevice.getIndexid() == eyeHomeDevice.getIndexid();
	}
	
	/**
	 * For example, a stored "a" with a returned "a" opens the main screen at once. A returned "b",
	 * or a null on either side, stores the new value and starts the device query.
	 */
	private void handleLoginSuccess(String uuid){
		SharedPreferences saveContent = getSharedPreferences("lastlogin_uuid", MODE_PRIVATE);
		String lastUuid = saveContent.getString("lastlogin_uuid", null);
		Log.e(TAG,"******************uuid==" + uuid + "         lastUuid==" + lastUuid);
		
		if(uuid == null || lastUuid == null || !uuid.equals(lastUuid)){
			SharedPreferences.Editor editor = saveContent.edit();
			editor.putString("lastlogin_uuid", uuid);
			editor.commit();
			new queryDevTask().execute();
		}else{
			gotoMainActivity();
			waitDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, UserAccountManagerActivity.class);
		startActivity(intent);
		super.onBackPressed();
	}
	
	/**
	 * A static handler holding a WeakReference, so a pending message does not keep a destroyed
	 * activity alive. Messages that arrive after the activity is collected are dropped, and other
	 * what values are ignored.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<UserLoginActivity> mWeakReference;

		public ProcessHandler(UserLoginActivity userLoginActivity) {
			mWeakReference = new WeakReference<UserLoginActivity>(userLoginActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			UserLoginActivity userLoginActivity = mWeakReference.get();
			if (userLoginActivity != null) {
				switch (msg.what) {
				// login finished
				case Intents.ACTION_RETURN_LOGIN_RES:
					userLoginActivity.handleLoginRes(msg);
					break;
				// device query finished
				case Intents.ACTION_RETURN_QUERYDEV_RES:
					userLoginActivity.handleQueryDevRes(msg);
					// Dismissal and navigation follow handleQueryDevRes even when it returned
					// early because msgid was absent.
					userLoginActivity.waitDialog.dismiss();
					userLoginActivity.gotoMainActivity();
					break;
				}
			}
		}
	}
	
}
