/*
 * Shows the terms of use by loading an HTML page bundled in the app's assets into a WebView, with
 * a back button that behaves like the system back key.
 */
package com.client.rxcamview.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.client.rxcamview.R;
import com.client.rxcamview.util.AppUtil;

/**
 * 用户条款界面
 */
public class UserTermsActivity extends AppBaseActivity {

    private static final String TAG = UserTermsActivity.class.getSimpleName();

    private Button mBackBtn;
    private String url;
    private WebView mTermsContentWb = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_terms);

        mTermsContentWb = (WebView) findViewById(R.id.userterms_content_wb);

        // initView assigns url, so it must run before loadUrl; swapping them would pass a null url
        // to the WebView.
        initAcitivityOrientation();
        initView();
        loadUrl();

    }

    private void initAcitivityOrientation() {
        if (AppUtil.isTable) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    public void initView() {

        mBackBtn = (Button) findViewById(R.id.userterms_back_btn);
        mBackBtn.setOnClickListener(backBtnListener);

        url = "file:///android_asset/TermsOfUse.htm";
    }

    View.OnClickListener backBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Delegates to onBackPressed so the button and the system back key close the screen
            // the same way.
            onBackPressed();
        }
    };

    @Override
    public void onResume() {

        // Registered with the application on each resume and removed again in onDestroy.
        application.addActivity(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        application.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public void loadUrl() {
        // Skips loading when the layout has no view with this id, since findViewById then returned
        // null.
        if (mTermsContentWb != null) {
            mTermsContentWb.loadUrl(url);
        }
    }

}
