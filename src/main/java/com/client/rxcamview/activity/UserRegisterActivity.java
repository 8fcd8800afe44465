/*
 * Collects an email, password and confirmation, checks them locally and, once the terms box is
 * ticked, sends a registration request to the cloud manager on a background AsyncTask. The reply
 * comes back as a message on ProcessHandler, which the manager was given in initManagers.
 * handleRegisterRes turns the result code into a toast and, on success, moves to the login screen.
 * A non-cancelable wait dialog is shown just before the task starts and dismissed when that reply
 * is handled. The terms line has a clickable tail that opens UserTermsActivity.
 */
package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.client.rxcamview.R;
import com.client.rxcamview.cloudservice.CloudServiceManager;
import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.util.AppUtil;

import java.lang.ref.WeakReference;

/**
 * 注册界面
 */
public class UserRegisterActivity extends AppBaseActivity {

    private static final String TAG = UserRegisterActivity.class.getSimpleName();

    /**
     * Result codes read from the "result" key of the reply's data bundle; any other value,
     * including the -1 used when the key is missing, falls to the generic failure toast.
     */
    private final static int SEND_EMAIL_SUCCESS = 0;// 发送邮件返回码 成功
    private static final int SEND_EMAIL_FAL = 1;// 发送邮件返回码 失败
    private static final int SEND_EMAIL_EXIST = 2;// 发送邮件返回码 邮箱已注册
    private static final int EMAIL_NOT_ACTIVE = 3;// 发送邮件返回码 邮箱未激活

    /**
     * Both bounds are inclusive and are checked against the trimmed password, so a 6-character
     * password passes and a 5- or 33-character one is rejected.
     */
    private static final int MIN_PWD_LEN = 6;// 密码最小长度
    private static final int MAX_PWD_LEN = 32;// 密码最大长度

    private ProcessHandler mHandler;// 手机可访问的和APP相关信息交互的handler
    private CloudServiceManager mCloudServiceManager;// 云管理器

    private EditText mUserEmailEditText;
    private EditText mUserPasswordEditText;
    private EditText mUserConfirmPasswordEditText;
    private CheckBox mUserAgreeUseTermCheckBox;
    private Button mRegButton;
    private TextView mGotoLoginBtn;
    private TextView mGetAgreementTextView;

    private String mEmail;
    private String mPassword;
    private String mConfirmPassword;

    /**
     * Mirrors the checkbox state through its listener; the register click reads this flag rather
     * than the checkbox itself.
     */
    private boolean isAgreeUserTerms = false;// 是否同意用户条款

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_register);

        // The handler must exist before initManagers, which passes it to the cloud manager, so
        // replies have somewhere to go.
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

    @Override
    protected void onResume() {

        // Registers this screen with the application on every resume; the matching removal happens
        // in onDestroy.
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
     * 初始化管理器
     */
    private void initManagers() {
        if (mCloudServiceManager == null) {
            mCloudServiceManager = CloudServiceManager.getInstance(this);
        }

        // Runs even when a manager already exists, so replies are always routed to this activity's
        // handler.
        mCloudServiceManager.setHandler(mHandler);
    }

    /**
     * 初始化控件
     */
    private void initView() {

        mUserAgreeUseTermCheckBox = (CheckBox) findViewById(R.id.register_agreement_cb);
        mUserAgreeUseTermCheckBox
                .setOnCheckedChangeListener(agreeTermCheckLinChangeListener);

        mGotoLoginBtn = (TextView) findViewById(R.id.goto_login);
        mGotoLoginBtn.setOnClickListener(gotoLoginBtnListener);

        mGetAgreementTextView = (TextView) findViewById(R.id.register_agreement_tv);
        mGetAgreementTextView.setText(getClickAgreementText());
        // The clickable span only receives taps with LinkMovementMethod set, and the transparent
        // highlight hides the colour otherwise drawn while the span is pressed.
        mGetAgreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mGetAgreementTextView
                .setHighlightColor(getResources().getColor(R.color.transparent));

        mUserEmailEditText = (EditText) findViewById(R.id.register_email_et);
        mUserPasswordEditText = (EditText) findViewById(R.id.register_pwd_et);
        mUserConfirmPasswordEditText = (EditText) findViewById(R.id.register_confirmpwd_et);
        mRegButton = (Button) findViewById(R.id.register_button);
        mRegButton.setOnClickListener(registerBtnListener);

        // Non-cancelable, so the user cannot close it while a request is running; in this file
        // only the handler's result branch dismisses it.
        waitDialog.setMsgText(0);
        waitDialog.setCancelable(false);
    }

    /**
     * 添加CheckBox勾选事件。
     */
    CompoundButton.OnCheckedChangeListener agreeTermCheckLinChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isAgreeUserTerms = isChecked;

        }
    };

    /**
     * 跳转到终端用户协议。
     *
     * @return SpannableString
     */
    private SpannableString getClickAgreementText() {
        // Assumes the clickable phrase is the tail of the full agreement text: both spans cover
        // the last canClickStrSize characters, so a 30-character text with a 10-character phrase
        // gives the range 20 to 30. If the phrase were longer than the full text, the start would
        // be negative and setSpan would throw.
        CharSequence str = getText(R.string.register_useagreement);
        CharSequence canClickStr = getText(R.string.register_canclick_useagreement);

        int wholeStrSize = str.length();
        int canClickStrSize = canClickStr.length();

        SpannableString spStr = new SpannableString(str);
        spStr.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(UserRegisterActivity.this, UserTermsActivity.class);
                startActivity(intent);
            }
        }, wholeStrSize - canClickStrSize, wholeStrSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置文本的颜色
        spStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_background_color)), wholeStrSize
                - canClickStrSize, wholeStrSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spStr;
    }

    /**
     * 返回登录界面
     */
    View.OnClickListener gotoLoginBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Finishing after starting login keeps this screen off the back stack.
            startActivity(new Intent(UserRegisterActivity.this, UserLoginActivity.class));
            finish();

        }
    };

    /**
     * 注册按钮事件
     */
    View.OnClickListener registerBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Checks run in order and stop at the first failure, each showing one toast: empty
            // email, email format, empty password, length, password rule, confirmation mismatch,
            // then unaccepted terms.
            mEmail = mUserEmailEditText.getText().toString().trim();
            if ("".equals(mEmail)) {
                showToast(R.string.user_email_not_null);
                return;
            }
            if (!AppUtil.isEmail(mEmail)) {
                showToast(R.string.user_email_incorrect);
                return;
            }
            mPassword = mUserPasswordEditText.getText().toString().trim();
            if ("".equals(mPassword)) {
                showToast(R.string.user_password_not_null);
                return;
            }
            // Builds the limit text followed by " 6-32" from the two constants, so changing them
            // updates the toast.
            if (mPassword.length() < MIN_PWD_LEN || mPassword.length() > MAX_PWD_LEN) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(getString(R.string.user_password_length_limit));
                stringBuffer.append(" ");
                stringBuffer.append(MIN_PWD_LEN);
                stringBuffer.append("-");
                stringBuffer.append(MAX_PWD_LEN);
                showToast(stringBuffer.toString());
                return;
            }
            // Only a status of exactly 2 from AppUtil.cheackStrStatus is accepted; every other
            // value shows the incorrect-password toast.
            if (!(AppUtil.cheackStrStatus(mPassword) == 2)) {
                showToast(R.string.user_password_incorrect);
                return;
            }
            mConfirmPassword = mUserConfirmPasswordEditText.getText().toString().trim();
            // The confirmation is trimmed like the password, so entries that differ only in
            // surrounding spaces count as matching.
            if (!mPassword.equals(mConfirmPassword)) {
                showToast(R.string.user_password_confirm_fail);
                return;
            }
            // When the terms are not accepted, the agreement text is shown and no request is sent.
            if (!isAgreeUserTerms) {
                showToast(R.string.register_useagreement);
                return;
            }

            // The dialog goes up before the background request starts and stays until the handler
            // receives ACTION_RETURN_REGISTER_RES.
            waitDialog.show();
            new ConnServerTask().execute();

        }
    };

    private class ConnServerTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {

            // Runs off the main thread and reads mEmail and mPassword, which the click set just
            // before execute; this screen takes the outcome from the ACTION_RETURN_REGISTER_RES
            // message on mHandler, not from the task's return value.
            mCloudServiceManager.registerAccout(mEmail, mPassword);
            return null;
        }

    }

    /**
     * 处理注册信息返回结果。
     *
     * @param msg 注册信息返回结果 注册信息返回结果码 0-成功 1-发送邮件信息失败 2-该邮箱已经注册 3-该邮箱未激活
     */
    private void handleRegisterRes(Message msg) {

        // Example: a bundle with result 2 shows the email-exists toast, and a bundle without the
        // key yields -1 and the generic failure toast. Only code 0 leaves the screen.
        int res = msg.getData().getInt("result", -1);
        switch (res) {
            case SEND_EMAIL_SUCCESS:
                // Uses CustomToast with a 5000 argument instead of showToast, shown before
                // gotoLogin finishes this activity.
                CustomToast.makeText(this, R.string.register_registration_success, 5000, Toast.LENGTH_SHORT).show();
                gotoLogin();
                break;
            case SEND_EMAIL_FAL:
                showToast(R.string.register_endemail_failure);
                break;
            case SEND_EMAIL_EXIST:
                showToast(R.string.register_email_exists);
                break;
            case EMAIL_NOT_ACTIVE:
                showToast(R.string.register_email_notactive);
                break;
            default:
                showToast(R.string.register_registration_failure);
                break;
        }

    }

    /**
     * 跳转登录界面
     */
    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(this, UserLoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back opens the account manager screen before the default handling finishes this one.
        Intent intent = new Intent();
        intent.setClass(this, UserAccountManagerActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * 处理handler消息类
     */
    static class ProcessHandler extends Handler {
        /**
         * Weak, so a pending message cannot keep the activity alive; once the activity has been
         * collected, messages are ignored.
         */
        WeakReference<UserRegisterActivity> mWeakReference;

        public ProcessHandler(UserRegisterActivity userRegisterActivity) {
            mWeakReference = new WeakReference<UserRegisterActivity>(userRegisterActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserRegisterActivity userRegisterActivity = mWeakReference.get();
            if (userRegisterActivity != null) {
                switch (msg.what) {
                    case Intents.ACTION_RETURN_REGISTER_RES:// 注册结果
                        userRegisterActivity.handleRegisterRes(msg);
                        // Dismissed after the toast for every result code, so the dialog does not
                        // outlast a handled reply.
                        userRegisterActivity.waitDialog.dismiss();//关闭等待对话框
                        break;
                    default:
                        break;
                }
            }

        }
    }

}
