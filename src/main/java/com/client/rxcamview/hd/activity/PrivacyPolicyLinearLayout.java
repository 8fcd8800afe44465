/*
 * Shows a privacy policy page in a WebView, choosing the page address from the app name resource
 * and the cache mode from current connectivity.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.client.rxcamview.R;
import com.client.rxcamview.util.ServerAddress;

public class PrivacyPolicyLinearLayout extends LinearLayout {
	private WebView privacypolicyDescView = null;
	private String APP_NAME;
	private String url;
	private Context mContext;
    public PrivacyPolicyLinearLayout(Context context) {
    	super(context, null);
    	LayoutInflater.from(context).inflate(R.layout.about, this, true);
    	mContext = context;
        initView();
	}
    public PrivacyPolicyLinearLayout(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    private void initView(){
		 APP_NAME = this.getResources().getString(R.string.app_name);
		 privacypolicyDescView=(WebView)findViewById(R.id.aboutdesc);
		 // Online, pages load normally; offline, a cached copy is used when present so the page
		 // can still show.
		 if(isNetworkAvailable(mContext)){ 
		 privacypolicyDescView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); 
		 }else{ 
		 privacypolicyDescView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); } 
		 // Three app names map to fixed path segments that differ from the name itself; any other
		 // name is inserted into the path unchanged.
		 if(APP_NAME.equalsIgnoreCase("VT Live+")){
			 url = "http://policy.vendor.example/VTLive/EN/privacy_policy.html";
		}else if(APP_NAME.equalsIgnoreCase("QR iTEX")){
			 url = "http://policy.vendor.example/QRiTEX/EN/privacy_policy.html";
		}else if(APP_NAME.equalsIgnoreCase("XIQ Mobile CMS")){
			 url = "http://policy.vendor.example/XIQMobileCMS/EN/privacy_policy.html";
		}else{
			 url = "http://policy.vendor.example/"+APP_NAME+"/EN/privacy_policy.html";
		}
		 
		 privacypolicyDescView.loadUrl(ServerAddress.webPage(url));
		 WebSettings webSettings = privacypolicyDescView.getSettings();
		 webSettings.setJavaScriptEnabled(true);
		 // Returning true marks the load as handled here, so followed links open inside this same
		 // WebView.
		 privacypolicyDescView.setWebViewClient(new WebViewClient(){
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) { view.loadUrl(url);
			 return true; }}); 
		 } 
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }   
	/**
	 * True only when an active network exists and reports both connected and state CONNECTED; no
	 * connectivity service or no active network gives false.
	 */
	public static boolean isNetworkAvailable(Context context) { 
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE); if (connectivity != null) {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
		return true; } }
		return false; }
    
}
