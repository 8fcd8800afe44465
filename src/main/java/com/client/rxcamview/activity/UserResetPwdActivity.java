/*
 * Asks the cloud manager to start a password reset for an entered email, running the request on a
 * background AsyncTask while a non-cancelable wait dialog is shown. Input errors and the reply
 * both travel through ProcessHandler. Validation failures are posted as ACTION_REG_USER_SHOWTOAST
 * messages carrying a string resource id. The reply arrives as ACTION_RETURN_RESETPASSWORD_RES,
 * which handleResetPwdRes maps to a toast before the dialog is closed. The screen stays open on
 * every outcome, including success.
 */
package com.client.rxcamview.activity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.client.rxcamview.R;
import com.client.rxcamview.cloudservice.CloudServiceManager;
import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.util.AppUtil;

import java.lang.ref.WeakReference;

/**
 * 重置密码界面
 */
public class UserResetPwdActivity extends AppBaseActivity {

    private static final String TAG = UserResetPwdActivity.class.getSimpleName();

    /**
     * Reset result codes from the reply bundle's "result" key. They differ from the registration
     * codes, where 3 means not activated rather than not registered. Any other value, including
     * the -1 used when the key is missing, shows the generic request-failure toast.
     */
    private final int SENDEMAIL_SUCCUSS = 0;// 重置密码返回码 重置密码邮件发送成功
    private final int SENDEMAIL_FAL = 1;// 重置密码返回码 重置密码邮件发送失败
    private final int SPERATION_FREQUENT = 2;// 重置密码返回码 操作太频繁
    private final int EMAIL_NOT_EXIST = 3;// 重置密码返回码 邮箱未注册
    private final int EMAIL_NOT_ACTIVE = 4;// 重置密码返回码 邮箱未激活

    private Button mResetPwdBtn;
    private EditText mEmailEditText;
    private String mEmail;

    private ProcessHandler mHandler;// 手机可访问的和APP相关信息交互的handler
    private CloudServiceManager mCloudServiceManager;// 云管理器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_resetpassword);

        // Created before initManagers so the manager is handed a non-null handler.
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

    /**
     * 初始化管理器
     */
    private void initManagers() {
        if (mCloudServiceManager == null) {
            mCloudServiceManager = CloudServiceManager.getInstance(this);
        }

        mCloudServiceManager.setHandler(mHandler);
    }

    private void initView() {

        mResetPwdBtn = (Button) findViewById(R.id.resetpwd_retsetpwd_btn);
        mResetPwdBtn.setOnClickListener(resetPwdBtnListener);

        mEmailEditText = (EditText) findViewById(R.id.resetpwd_inputemail_et);

        waitDialog.setMsgText(0);
        // Non-cancelable, so it stays up until the handler receives the reset result.
        waitDialog.setCancelable(false);
    }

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

    View.OnClickListener resetPwdBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mEmail = mEmailEditText.getText().toString().trim();
            if ("".equals(mEmail)) {
                // Validation errors go through the handler as a message whose arg1 is the string
                // resource id, rather than being toasted directly; the handler's toast branch
                // reads arg1 back.
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(
                            Intents.ACTION_REG_USER_SHOWTOAST, R.string.user_email_not_null, 0));
                }
                return;
            }
            if (!AppUtil.isEmail(mEmail)) {
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(
                            Intents.ACTION_REG_USER_SHOWTOAST, R.string.user_email_incorrect, 0));
                }
                return;
            }

            // Reached only after the email passes both checks, so an invalid email never starts a
            // request.
            waitDialog.show();
            new ConnServerTask().execute();
        }
    };

    /**
     * 子线程连接服务器
     */
    private class ConnServerTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {

            // Runs off the main thread using mEmail, which the click set before execute; the
            // outcome reaches the screen through mHandler, not through this return value.
            mCloudServiceManager.resetPwd(mEmail);
            return null;
        }

    }

    /**
     * 处理重置密码返回结果。
     *
     * @param msg 重置密码返回结果
     */
    private void handleResetPwdRes(Message msg) {
        // Example: result 4 shows the not-activated message through CustomToast with a 5000
        // argument, while result 2 shows the too-frequent message.
        int res = msg.getData().getInt("result", -1);
        switch (res) {
            case SENDEMAIL_SUCCUSS:
                showToast(R.string.resetpwd_sentmail_success);
                break;
            case SENDEMAIL_FAL:
                showToast(R.string.resetpwd_sentmail_failure);
                break;
            case SPERATION_FREQUENT:
                showToast(R.string.resetpwd_operation_frequent);
                break;
            case EMAIL_NOT_EXIST:
                showToast(R.string.resetpwd_email_notexist);
                break;
            case EMAIL_NOT_ACTIVE:
                CustomToast.makeText(this, R.string.resetpwd_email_notactive, 5000, Toast.LENGTH_SHORT).show();
                break;
            default:
                showToast(R.string.resetpwd_request_failure);
                break;
        }

    }

    /**
     * 处理handler消息类
     */
    static class ProcessHandler extends Handler {
        /**
         * Weak, so a queued message cannot keep the activity alive; messages arriving after it has
         * been collected are dropped.
         */
        WeakReference<UserResetPwdActivity> mWeakReference;

        public ProcessHandler(UserResetPwdActivity userResetPwdActivity) {
            mWeakReference = new WeakReference<UserResetPwdActivity>(userResetPwdActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserResetPwdActivity userResetPwdActivity = mWeakReference.get();
            if (userResetPwdActivity != null) {
                switch (msg.what) {
                    case Intents.ACTION_RETURN_RESETPASSWORD_RES:// 重置密码结果
                        userResetPwdActivity.handleResetPwdRes(msg);
                        userResetPwdActivity.waitDialog.dismiss();//关闭等待对话框
                        break;
                    case Intents.ACTION_REG_USER_SHOWTOAST:// 显示提示信息
                        // arg1 is used directly as a string resource id, matching how the click
                        // listener builds these messages.
                        userResetPwdActivity.showToast(msg.arg1);
                        break;
                    default:
                        break;
                }
            }

        }
    }
}
