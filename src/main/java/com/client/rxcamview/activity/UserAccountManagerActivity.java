/*
 * A start screen with two buttons that open the login or the registration activity and then close
 * this screen. On tablets the screen is locked to landscape. Its handler reacts to a DESTROY_INIT
 * message by shutting down P2P, the database and the device list, and then exiting the process.
 */
package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;

import java.lang.ref.WeakReference;

public class UserAccountManagerActivity extends AppBaseActivity {
    private static final String TAG = UserAccountManagerActivity.class
            .getSimpleName();

    private ProcessHandler mHandler;

    private Button gotoLoginButton;

    private Button gotoRegisterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_manager);
        // Orientation is requested on tablets only (AppUtil.isTable); phones keep whatever
        // orientation the manifest or system gives them.
        initAcitivityOrientation();
        initView();
        mHandler = new ProcessHandler(this);
    }

    private void initAcitivityOrientation() {
        if (AppUtil.isTable) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void initView() {
        gotoLoginButton = (Button) findViewById(R.id.usermanager_goto_login);
        gotoLoginButton.setOnClickListener(userAccountAllBtnClickListener);

        gotoRegisterButton = (Button) findViewById(R.id.usermanager_goto_register);
        gotoRegisterButton.setOnClickListener(userAccountAllBtnClickListener);
    }

    /**
     * Shared by both buttons. The switch only chooses the target class of one Intent, which is
     * then started.
     */
    View.OnClickListener userAccountAllBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.usermanager_goto_login:
                    intent.setClass(UserAccountManagerActivity.this,
                            UserLoginActivity.class);
                    break;
                case R.id.usermanager_goto_register:
                    intent.setClass(UserAccountManagerActivity.this,
                            UserRegisterActivity.class);
                    break;
            }

            startActivity(intent);
            // This screen finishes after launching, so Back from login or registration does not
            // return here.
            finish();
        }
    };

    @Override
    public void onResume() {
        application.addActivity(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        application.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Teardown order: P2P, the database helper, the SCDevice connections, then the stored devices.
     * Unlike the terms screen, it sets only isDeInitLib before calling System.exit(0).
     */
    private void destoryInit() {
        SCDevice.getInstance().deInitP2P();
        DBhelper.getInstance(this).destroy();
        SCDevice.getInstance().destroyAll();
        DevicesManager.getInstance(this).deleteAllDevices();
        Intents.isDeInitLib = true;
        System.exit(0);
    }

    private long waitTime  = 3000;
    private long touchTime = 0;
    @Override
    public void onBackPressed() {
        // Back simply closes this screen.
        finish();
    }
    
    /**
     * Keeps only a weak reference to the activity, so queued messages are dropped once it has been
     * collected.
     */
    static class ProcessHandler extends Handler {
        WeakReference<UserAccountManagerActivity> mWeakReference;

        public ProcessHandler(UserAccountManagerActivity userManagerActivity) {
            mWeakReference = new WeakReference<UserAccountManagerActivity>(
                    userManagerActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserAccountManagerActivity userManagerActivity = mWeakReference.get();
            if (userManagerActivity != null) {
                switch (msg.what) {
                    case Intents.DESTROY_INIT:
                        userManagerActivity.destoryInit();
                        break;
                }

            }
        }
    }
}
