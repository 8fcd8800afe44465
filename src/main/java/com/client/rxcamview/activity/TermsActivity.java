/*
 * Shows the terms page in a WebView, picking the page from the device locale, and waits for the
 * user to accept or reject it. A progress dialog covers each page load. If there is no network at
 * startup, or a load fails, a refresh icon appears and reloads the page when tapped. Accepting
 * clears the isFirstIn flag in the "first_in" preferences and posts a message to the handler,
 * which opens the tablet or phone main screen. Rejecting finishes the screen and, unless the
 * library is already de-initialised, posts a message that tears down P2P, the database and the
 * device list, then ends the process.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.hd.activity.MainFragmentActivity;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.ServerAddress;
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;

public class TermsActivity extends AppBaseActivity{
    private static final String TAG = TermsActivity.class.getSimpleName();
    private ButtonIconText mAcceptBtn;
    private ButtonIconText mRejectBtn;
    ProgressDialog dialog ;
    /* terms describe info container */
    private WebView mTermsDescView=null;
    /**
     * Chosen once in initView from the locale; loadUrl passes it through ServerAddress.webPage
     * before handing it to the WebView.
     */
    private String url; 
    private ImageView mRefreshBtn;
    private Handler mHandler = null;
    /**
     * Set to true when the refresh icon is tapped, and set back to false when a load finishes or
     * fails.
     */
    private boolean isClickFresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.terms);
        // Created before initView so the button listener already has a handler when the first
        // click comes in.
        mHandler = new ProcessHandler(this);
        mTermsDescView = (WebView)findViewById(R.id.termssrc);
        // Must exist before initView installs the WebViewClient, whose callbacks show and dismiss
        // this dialog.
        dialog = new ProgressDialog(this);
        // initView has to run before the network check, because it assigns mRefreshBtn and the URL
        // that loadUrl reads.
        initView();
        if(!isNetworkConnected(this)){
            mRefreshBtn.setVisibility(View.VISIBLE);
        } else {
            loadUrl();
        }
       
    }

    public void initView() {
        mAcceptBtn = (ButtonIconText) findViewById(R.id.bt_accept_terms);
        mAcceptBtn.setBackgroundResource(R.drawable.background_button_terms_text);
        mAcceptBtn.getTextView().setTextColor(Color.WHITE);
        mAcceptBtn.setOnClickListener(termsBtnOnClickListener);
        mRejectBtn = (ButtonIconText) findViewById(R.id.bt_reject_terms);;
        mRejectBtn.setBackgroundResource(R.drawable.background_button_terms_text);
        mRejectBtn.getTextView().setTextColor(Color.WHITE);
        mRejectBtn.setOnClickListener(termsBtnOnClickListener);
        mRefreshBtn = (ImageView)findViewById(R.id.refresh_webview);
        mRefreshBtn.setOnClickListener(termsBtnOnClickListener);
        // English is the default. Only the six exact tags below replace it: for example "fr-FR"
        // selects the French page, while "fr-CA" or "en-US" keep the English one.
        url = "http://terms.example/conditions_en_EN.html";
        String locale = AppUtil.getLocaleLanguage();
        if (locale.equals("de-DE")) {
            url = "http://terms.example/conditions_de_DE.html";
        } else if(locale.equals("es-ES")) { 
            url= "http://terms.example/conditions_sp_SP.html"; 
        } else if(locale.equals("fr-FR")) { 
            url= "http://terms.example/conditions_fr_FR.html"; 
        } else if(locale.equals("it-IT")) { 
            url= "http://terms.example/conditions_it_IT.html"; 
        } else if(locale.equals("nl-NL")) { 
            url= "http://terms.example/conditions_nl_NL.html"; 
        } else if(locale.equals("pt-PT")) { 
            url= "http://terms.example/conditions_pt_PT.html";
        } 
        mTermsDescView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                
                // The dialog is shown in onPageStarted. The guard skips dismissal when it is no
                // longer showing, for example when an error callback has already closed it.
                if(dialog.isShowing()){
                
                dialog.dismiss();
                }
                // The WebView is made visible only after a load completes.
                mTermsDescView.setVisibility(View.VISIBLE);
                isClickFresh = false;
                
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if(dialog.isShowing()){
                    dialog.dismiss();
                    }
                // A failed load brings the refresh icon back so the user can try again.
                mRefreshBtn.setVisibility(View.VISIBLE);
                isClickFresh = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                /* Sets some address is clicked within the webview running */
                mTermsDescView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
                   // Runs for every page start, including navigation from links, so each load
                   // shows the dialog again.
                   dialog.show();
            }

        });
    }
    
    View.OnClickListener termsBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_accept_terms:
                    // Writing false to isFirstIn records acceptance. commit writes synchronously,
                    // so the flag is stored before the navigation message is posted.
                    SharedPreferences sPreferences = getSharedPreferences("first_in", 0);
                    SharedPreferences.Editor editor = sPreferences.edit();
                    editor.putBoolean("isFirstIn", false);
                    editor.commit();
                    if (mHandler != null) {
                        // Navigation goes through the handler, so the next screen is started on a
                        // later pass of the main looper.
                        mHandler.sendEmptyMessage(Intents.GOTO_NEXTVIEW);
                    }
                    break;
                case R.id.bt_reject_terms:
                    exitApp();
                    break;
                case R.id.refresh_webview:
                    // Starts the reload first, then hides the icon. onReceivedError shows it again
                    // if this attempt fails too.
                    loadUrl();
                    mRefreshBtn.setVisibility(View.GONE);
                    isClickFresh = true;
                    break;
                default:
                    break;
            }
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
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, ItemActivity.class);
        startActivity(intent);
        finish();
    }
    
    private void exitApp(){
        // Calls the superclass back handling directly, which finishes this activity without going
        // through the ItemActivity redirect above.
        super.onBackPressed();
        // Teardown is requested only while Intents.isDeInitLib is false; destoryInit sets it to
        // true.
        if (!Intents.isDeInitLib) {
            mHandler.sendEmptyMessage(Intents.DESTROY_INIT);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);        
    }
    
    /**
     * Holds the activity only weakly, so pending messages do not keep a destroyed activity alive.
     * Messages that arrive after it has been collected are ignored.
     */
    static class ProcessHandler extends Handler {
        WeakReference<TermsActivity> mWeakReference;

        public ProcessHandler(TermsActivity termsActivity) {
            mWeakReference = new WeakReference<TermsActivity>(termsActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            TermsActivity mTermsActivity = mWeakReference.get();
            if (mTermsActivity != null) {
                switch (msg.what) {
                    case Intents.GOTO_NEXTVIEW:
                        Intent intent = new Intent();
                        // Tablets (AppUtil.isTable) go to MainFragmentActivity and phones go to
                        // MainActivity. The terms screen then finishes.
                        if (AppUtil.isTable) {
                            intent.setClass(mTermsActivity, MainFragmentActivity.class);
                        } else {
                            intent.setClass(mTermsActivity, MainActivity.class);
                        }
                        mTermsActivity.startActivity(intent);
                        mTermsActivity.finish();
                        break;
                    case Intents.DESTROY_INIT:
                        mTermsActivity.destoryInit();
                        break;
                }
            }
        }
    }

    public void loadUrl() {

        if (mTermsDescView != null) {
            mTermsDescView.loadUrl(ServerAddress.webPage(url));
        }
    }

    /**
     * Returns true only when there is an active network that reports itself available. A null
     * context, or no active network, gives false.
     */
    public boolean isNetworkConnected(Context context) {
        NetworkInfo mNetworkInfo;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }

        return false;
    }

    /**
     * Tears down in order: P2P, the database helper, the SCDevice connections, then the stored
     * devices. It then flips both library flags, runs the stop and destroy callbacks, and ends the
     * process with System.exit(0).
     */
    public void destoryInit() {
        SCDevice.getInstance().deInitP2P();
        DBhelper.getInstance(this).destroy();
        SCDevice.getInstance().destroyAll();
        DevicesManager.getInstance(this).deleteAllDevices();
        Intents.isDeInitLib = true;
        Intents.isInitLib = false;
        onStop();
        onDestroy();
        System.exit(0);
    }
}
