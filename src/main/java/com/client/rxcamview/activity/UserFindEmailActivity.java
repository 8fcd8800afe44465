/*
 * Looks up the email address registered for a device id. The id typed by the user must be
 * non-empty and pass one of two AppUtil format checks. Then a wait dialog is shown and a
 * background task asks CloudServiceManager to run the lookup. The manager is given this activity's
 * handler and answers with ACTION_RETURN_FINDEMAIL_RES, whose bundle has "result" and "email". The
 * handler shows a success or failure toast and closes the dialog. Input errors travel through the
 * same handler as ACTION_REG_USER_SHOWTOAST, with the string resource id in arg1.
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

import com.client.rxcamview.R;
import com.client.rxcamview.cloudservice.CloudServiceManager;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.util.AppUtil;

import java.lang.ref.WeakReference;

public class UserFindEmailActivity extends AppBaseActivity {

    private static final String TAG = UserFindEmailActivity.class
            .getSimpleName();
    
    private static final int FINDEMAIL_ID_NOTEXIST = 0;
    private static final int FINDEMAIL_PWD_ERROR = 1;
    private static final int FINDEMAIL_SUCCESS = 2;
    
    private Button mFindEmailBtn;

    private EditText mDevIdEditText;

    private CloudServiceManager mCloudServiceManager;

    private ProcessHandler mHandler;

    private String mDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_findemail);
        // Must be created before initManagers, which registers this handler with the cloud
        // manager.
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
                    .getInstance(UserFindEmailActivity.this);
        }
        // Registered on every create, so results from the manager come back to this screen's
        // handler.
        mCloudServiceManager.setHandler(mHandler);
    }

    private void initView() {
        mFindEmailBtn = (Button) findViewById(R.id.findemail_findemail_btn);
        mFindEmailBtn.setOnClickListener(findEmailBtnListener);
        mDevIdEditText = (EditText) findViewById(R.id.findemail_inputid_et);
        waitDialog.setMsgText(0);
        // Not cancelable, so the dialog stays up until a result message dismisses it.
        waitDialog.setCancelable(false);
    }

    View.OnClickListener findEmailBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimmed first, so an entry of only spaces becomes "" and gets the "not null" toast.
            mDevId = mDevIdEditText.getText().toString().trim();
            if ("".equals(mDevId)) {
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(Intents.ACTION_REG_USER_SHOWTOAST,
                            R.string.user_devid_not_null, 0));
                }
                return;
            }

            // Rejected only when both checks fail. An id accepted by either checkStrIsNumChar or
            // checkStrIsIP continues.
            if (!AppUtil.checkStrIsNumChar(mDevId) && !AppUtil.checkStrIsIP(mDevId)) {
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(Intents.ACTION_REG_USER_SHOWTOAST,
                            R.string.user_devid_incorrect, 0));
                }
                return;
            }
            
            // Shown before the task starts. Only the handler's result case closes it again.
            waitDialog.show();
            new ConnServerTask().execute();
        }
    };
    /**
     * Runs findEmail off the main thread. The lookup result arrives as a handler message, not
     * through this task's return value.
     */
    private class ConnServerTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {

            mCloudServiceManager.findEmail(mDevId);
            return null;
        }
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


    private void handleFindEmailRes(Message msg) {
        Bundle data = msg.getData();
        // Treated as failure when the "result" key is absent. On success the toast reads the
        // success text, a CRLF line break, then "Email:" followed by the address.
        Boolean res = data.getBoolean("result", false);
        String email = data.getString("email");
        if (res) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(getString(R.string.findemail_retrieve_success));
            stringBuffer.append("\r\n");
            stringBuffer.append("Email:" + email);
            showToast(stringBuffer.toString());
        } else {
            showToast(R.string.findemail_retrieve_failure);
        }
    }

    static class ProcessHandler extends Handler {
        WeakReference<UserFindEmailActivity> mWeakReference;

        public ProcessHandler(UserFindEmailActivity userFindEmailActivity) {
            mWeakReference = new WeakReference<UserFindEmailActivity>(
                    userFindEmailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserFindEmailActivity userFindEmailActivity = mWeakReference.get();
            if (userFindEmailActivity != null) {
                switch (msg.what) {
                    case Intents.ACTION_RETURN_FINDEMAIL_RES:
                        userFindEmailActivity.handleFindEmailRes(msg);
                        // Closed after the toast, and only for a result message; input-error
                        // toasts leave the dialog state unchanged.
                        userFindEmailActivity.waitDialog.dismiss();
                        break;
                    case Intents.ACTION_REG_USER_SHOWTOAST:
                        userFindEmailActivity.showToast(msg.arg1);
                        break;
                }
            }
        }
    }
}
