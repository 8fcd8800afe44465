/*
 * A recovery hub for users who forgot their password. Two buttons open the reset-password or the
 * find-email screen and leave this one on the back stack. The note at the bottom has a clickable,
 * coloured opening phrase, and tapping it returns to login and closes this screen. The Back key
 * does the same. A handler is registered with CloudServiceManager; it only shows toasts, with the
 * string resource id taken from arg1.
 */
package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.cloudservice.CloudServiceManager;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.util.AppUtil;

import java.lang.ref.WeakReference;

public class UserForgetPwdActivity extends AppBaseActivity {
    private static final String TAG = UserForgetPwdActivity.class
            .getSimpleName();

    private Button mGotoResetPwdBtn;

    private Button mGotoFindEmailBtn;

    private TextView mGobackLoginBtn;

    private ProcessHandler mHandler;

    private CloudServiceManager mCloudServiceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_forgetpassword);
        // Created before initManagers so the cloud manager receives a non-null handler.
        mHandler = new ProcessHandler(this);
        initAcitivityOrientation();
        initManagers();
        initView();
    }
    
    private void initAcitivityOrientation() {
        if (AppUtil.isTable) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void initManagers() {
        if (mCloudServiceManager == null) {
            mCloudServiceManager = CloudServiceManager
                    .getInstance(UserForgetPwdActivity.this);
        }
        mCloudServiceManager.setHandler(mHandler);
    }

    private void initView() {
        mGotoResetPwdBtn = (Button) findViewById(R.id.forgetpwd_goto_resetpwd);
        mGotoResetPwdBtn.setOnClickListener(forgetPwdAllBtnListener);
        mGotoFindEmailBtn = (Button) findViewById(R.id.forgetpwd_goto_findemail);
        mGotoFindEmailBtn.setOnClickListener(forgetPwdAllBtnListener);
        mGobackLoginBtn = (TextView) findViewById(R.id.forgetpwd_goback_login);
        mGobackLoginBtn.setText(getClickText());
        // LinkMovementMethod is needed for the ClickableSpan to receive taps. The transparent
        // highlight hides the selection colour that would otherwise flash on a tap.
        mGobackLoginBtn.setMovementMethod(LinkMovementMethod.getInstance());
        mGobackLoginBtn.setHighlightColor(getResources().getColor(
                R.color.transparent));
    }
    
    /**
     * The click span and colour span both cover characters 0 up to the length of the clickable
     * string. The clickable phrase must therefore be the start of the full note. For example, a
     * 7-character phrase makes characters 0–6 clickable and leaves the rest as plain text.
     */
    private SpannableString getClickText() {
        CharSequence str = getText(R.string.findpwd_gotoginnote);
        CharSequence canClickStr = getText(R.string.findpwd_canclick_gotoginnote);
        int canClickStrSize = canClickStr.length();
        SpannableString spStr = new SpannableString(str);
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoLogin();
            }
        }, 0, canClickStrSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.button_background_color)), 0, canClickStrSize,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spStr;
    }

    View.OnClickListener forgetPwdAllBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The target class comes from the view id. This screen does not finish, so Back from
            // the opened screen returns here.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.forgetpwd_goto_resetpwd:
                    intent.setClass(UserForgetPwdActivity.this,
                            UserResetPwdActivity.class);
                    break;

                case R.id.forgetpwd_goto_findemail:
                    intent.setClass(UserForgetPwdActivity.this,
                            UserFindEmailActivity.class);
                    break;

                case R.id.forgetpwd_goback_login:
                    intent.setClass(UserForgetPwdActivity.this,
                            UserLoginActivity.class);
                    break;
            }
            startActivity(intent);
        }
    };

    @Override
    protected void onResume() {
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
     * Finishes this screen after opening login, so it is not left behind on the back stack.
     */
    public void gotoLogin(){
        Intent intent = new Intent();
        intent.setClass(this, UserLoginActivity.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    public void onBackPressed() {
        gotoLogin();
    }

    /**
     * Holds the activity weakly. Toast messages that arrive after it has been collected are
     * dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<UserForgetPwdActivity> mWeakReference;

        public ProcessHandler(UserForgetPwdActivity userForgetPwdActivity) {
            mWeakReference = new WeakReference<UserForgetPwdActivity>(
                    userForgetPwdActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserForgetPwdActivity userForgetPwdActivity = mWeakReference.get();
            if (userForgetPwdActivity != null) {
                switch (msg.what) {
                    case Intents.ACTION_REG_USER_SHOWTOAST:
                        userForgetPwdActivity.showToast(msg.arg1);
                        break;

                }
            }
        }
    }

}
