/*
 * Shows the app's privacy policy in a WebView, with a back button in the header. The page address
 * is chosen from the app name: three names get fixed folders, and any other name is inserted into
 * the path. The cache mode depends on whether a connection is up. The activity registers with the
 * application and its broadcast receiver in onResume and unregisters from the application in
 * onDestroy.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.util.ServerAddress;

public class PrivacyPolicyActivity extends AppBaseActivity {
	private static final String TAG = PrivacyPolicyActivity.class.getSimpleName();
	private String url;
	private String APP_NAME;
	private WebView privacypolicyDescView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.privacypolicy);
		mHead = (HeadLayout) findViewById(R.id.PrivacyPolicy_head);
		mHead.setTitle(R.string.undo, R.string.help_privacypolicy_title, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		APP_NAME = getResources().getString(R.string.app_name);
        privacypolicyDescView = (WebView) findViewById(R.id.PrivacyPolicydesc);
		// With a connection, the normal cache rules apply. Offline, any cached copy is used even
		// if expired, and only then the network.
		if (isNetworkAvailable(getApplicationContext())) {
	        privacypolicyDescView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
	        privacypolicyDescView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		if (APP_NAME.equalsIgnoreCase("VT Live+")) {
	        url = "http://policy.example/VTLive/EN/privacy_policy.html";
        } else if (APP_NAME.equalsIgnoreCase("QR iTEX")) {
	        url = "http://policy.example/QRiTEX/EN/privacy_policy.html";
        } else if (APP_NAME.equalsIgnoreCase("XIQ Mobile CMS")) {
	        url = "http://policy.example/XIQMobileCMS/EN/privacy_policy.html";
		} else {
	        url = "http://policy.example/" + APP_NAME + "/EN/privacy_policy.html";
		}
        privacypolicyDescView.loadUrl(ServerAddress.webPage(url));
        WebSettings webSettings = privacypolicyDescView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Links clicked on the page load in this same WebView instead of being handed to another
        // app.
        privacypolicyDescView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
            }
        });
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    /**
     * True only when a ConnectivityManager exists and the active network reports both isConnected
     * and the CONNECTED state. No active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isConnected()) {
            	if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
	                return true;
            	}
            }
        }
		return false;
    }
}
