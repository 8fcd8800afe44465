/*
 * Shows the first-run terms dialog and acts on the user's choice. Accept stores isFirstIn=false in
 * the "first_in" preferences, then posts GOTO_NEXTVIEW to a handler, which opens the tablet or
 * phone main screen and finishes this one. Reject, or a second back press within 3000 ms, goes
 * through exitApp. exitApp finishes the activity and, unless the library is already torn down,
 * posts DESTROY_INIT, whose handling releases the P2P layer, the database and the devices, then
 * ends the process. The terms link opens TermsActivity and closes this dialog.
 */
package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.hd.activity.MainFragmentActivity;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;

public class ItemActivity extends AppBaseActivity {

	private static final String TAG = ItemActivity.class.getSimpleName();
	
    private Handler mHandler = null;
    private ButtonIconText buttonAccept;
    private ButtonIconText buttonReject;
    private ProgressDialog mProgressDialog;
    private TextView dialog_message;
    private TextView link_message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.itemdialog);
		// initTableValue has to run before AppUtil.isTable is read, here and in initView and in
		// the handler.
		AppUtil.initTableValue(this);
		if(AppUtil.isTable){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// The handler is created before initView so it exists before any click listener can post
		// to it. It binds to the main thread's looper.
		mHandler = new ProcessHandler(this);
		initView();
	}
	
    private void initView() {
    	
    	mProgressDialog = new ProgressDialog(this);
		dialog_message = (TextView) findViewById(R.id.dialog_message);
		link_message = (TextView) findViewById(R.id.link_message);
		// The underline flag makes the terms text look like a link. Its click is handled by the
		// shared listener.
		link_message.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		link_message.setMovementMethod(LinkMovementMethod.getInstance());
		link_message.setOnClickListener(itemActivityOnClickListener);
		buttonAccept = (ButtonIconText) findViewById(R.id.bt_accept);
		buttonAccept.setOnClickListener(itemActivityOnClickListener);
		buttonReject = (ButtonIconText) findViewById(R.id.bt_reject);
		buttonReject.setOnClickListener(itemActivityOnClickListener);
		
		if(AppUtil.isTable){
			buttonAccept.getTextView().setTextSize(25);
			buttonReject.getTextView().setTextSize(25);
		}
	}

    View.OnClickListener itemActivityOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.link_message){
				Intent intent = new Intent();
				intent.setClass(ItemActivity.this, TermsActivity.class);
				startActivity(intent);

				ItemActivity.this.finish();
			} else if(v.getId()==R.id.bt_accept){
				// Mode 0 is a private preferences file. commit writes synchronously, so the flag
				// is saved before the next screen opens.
				SharedPreferences preferences = getSharedPreferences("first_in", 0);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isFirstIn", false);
				editor.commit();
				if(mHandler != null)
					mHandler.sendEmptyMessage(Intents.GOTO_NEXTVIEW);
			} else if(v.getId()==R.id.bt_reject){
				exitApp();
			}
		}
	};
	
	
	/**
	 * Tears down in this order: P2P, database helper, device objects and stored devices. It then
	 * sets the library flags so a later exitApp skips posting DESTROY_INIT, and ends with
	 * System.exit(0).
	 */
	public void destoryInit(){
		
		SCDevice.getInstance().deInitP2P();
		DBhelper.getInstance(this).destroy();
		SCDevice.destroyAll();
		DevicesManager.getInstance(this).deleteAllDevices();
		Intents.isDeInitLib = true;
		Intents.isInitLib = false;
		onStop();
		onDestroy();
		System.exit(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * touchTime starts at 0, so the first back press always shows the toast.
	 */
	private long waitTime = 3000;
	private long touchTime = 0;
    
	@Override
	public void onBackPressed() {
		// For example, a press at 10000 ms shows the toast and sets touchTime to 10000. A press at
		// 11500 ms is 1500 ms later, under 3000, so the app exits. A press at 14000 ms instead
		// would show the toast again.
		long currentTime = System.currentTimeMillis();
		if((currentTime - touchTime) >= waitTime) {
			showToast(R.string.press_twotime_quit);
			touchTime = currentTime;
		} else {
			exitApp();
		}
	}

	private void exitApp() {
		// Calling the superclass method finishes the activity the same way the back key would. The
		// teardown is posted, so it runs after this call returns.
		super.onBackPressed();
		if(!Intents.isDeInitLib){
			mHandler.sendEmptyMessage(Intents.DESTROY_INIT);
		}
	}
    
	/**
	 * The handler is static and holds the activity through a WeakReference, so queued messages do
	 * not keep it alive. If the activity has been collected, the message is dropped.
	 */
	static class ProcessHandler extends Handler {
		
		WeakReference<ItemActivity> mWeakReference;
		
		

		public ProcessHandler(ItemActivity itemActivity) {
			mWeakReference = new WeakReference<ItemActivity>(itemActivity);
		}



		@Override
		public void handleMessage(Message msg) {
			
			ItemActivity mItemActivity = mWeakReference.get();
			if(mItemActivity != null){
				switch (msg.what) {
					case Intents.GOTO_NEXTVIEW: {//首次进入
					
						Intent intent = new Intent();
						// Tablets go to MainFragmentActivity and phones to MainActivity. Either
						// way, this dialog finishes so back does not return to it.
						if (AppUtil.isTable){
							intent.setClass(mItemActivity, MainFragmentActivity.class);
						} else {
							intent.setClass(mItemActivity, MainActivity.class);
						}
					    mItemActivity.startActivity(intent);

					    mItemActivity.finish();
					}
					     break;
					case Intents.DESTROY_INIT: {//退出
					         
					         mItemActivity.destoryInit();
					}
							break;
				
					default:
						break;
				}
			}
			
			
		};
	}
    
    
}
