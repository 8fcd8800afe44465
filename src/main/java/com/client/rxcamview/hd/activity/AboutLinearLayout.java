/*
 * Shows a bundled HTML help page in a WebView and picks the asset folder from the device locale.
 * The page name starts as Overview_pad, and refreshWeb swaps it and reloads. Before loading, the
 * chosen URL is checked against the entries of the help-pad asset directory, and the English
 * folder is used when no entry matches.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.client.rxcamview.R;
import com.client.rxcamview.util.AppUtil;

import java.io.IOException;

public class AboutLinearLayout extends LinearLayout {
    private Context mContext;
    private WebView aboutDescView = null;
    /**
     * Base name of the help page, with no folder and no .html; it is reused each time initView
     * rebuilds the URL.
     */
    private String webPageData = "Overview_pad";

    /**
     * This constructor leaves the layout uninflated and mContext unset; the one-argument
     * constructor below is the one that prepares the view for initView.
     */
    public AboutLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AboutLinearLayout(Context context) {
        super(context, null);
        // Inflation must come before initView, because findViewById looks for the WebView among
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.about, this, true);
        mContext = context;
        initView();
    }

    /**
     * Takes a page base name such as Overview_pad and reloads it from the folder for the current
     * locale.
     */
    public void refreshWeb(String str) {
        webPageData = str;
        initView();
    }

    private void initView() {
        // The WebView is looked up once and then cached across reloads.
        if (aboutDescView == null) aboutDescView = (WebView) findViewById(R.id.aboutdesc);
        String url = "file:///android_asset/help-pad/help_doc_pad_en/" + webPageData + ".html";
        String localLanguage = AppUtil.getLocaleLanguage();
        // Each matched locale changes only the folder suffix, and both Portuguese variants share
        // the pt folder; an unmatched locale keeps the English URL.
        if (localLanguage.equals("zh-CN"))
            url = "file:///android_asset/help-pad/help_doc_pad_zh/" + webPageData + ".html";
        else if (localLanguage.equals("de-DE"))
            url = "file:///android_asset/help-pad/help_doc_pad_de/" + webPageData + ".html";
        else if (localLanguage.equals("zh-TW"))
            url = "file:///android_asset/help-pad/help_doc_pad_tw/" + webPageData + ".html";
        else if (localLanguage.equals("es-ES"))
            url = "file:///android_asset/help-pad/help_doc_pad_es/" + webPageData + ".html";
        else if (localLanguage.equals("fr-FR"))
            url = "file:///android_asset/help-pad/help_doc_pad_fr/" + webPageData + ".html";
        else if (localLanguage.equals("it-IT"))
            url = "file:///android_asset/help-pad/help_doc_pad_it/" + webPageData + ".html";
        else if (localLanguage.equals("nl-NL"))
            url = "file:///android_asset/help-pad/help_doc_pad_nl/" + webPageData + ".html";
        else if (localLanguage.equals("pt-PT") || localLanguage.equals("pt-BR"))
            url = "file:///android_asset/help-pad/help_doc_pad_pt/" + webPageData + ".html";
        else if (localLanguage.equals("ko-KR"))
            url = "file:///android_asset/help-pad/help_doc_pad_kr/" + webPageData + ".html";
        else if (localLanguage.equals("ja-JP"))
            url = "file:///android_asset/help-pad/help_doc_pad_ja/" + webPageData + ".html";
        else if (localLanguage.equals("ru-RU"))
            url = "file:///android_asset/help-pad/help_doc_pad_ru/" + webPageData + ".html";
        else if (localLanguage.equals("pl-PL"))
            url = "file:///android_asset/help-pad/help_doc_pad_pl/" + webPageData + ".html";
        else if (localLanguage.equals("tr-TR"))
            url = "file:///android_asset/help-pad/help_doc_pad_tr/" + webPageData + ".html";
        // Fall back to English when the localized help folder is not bundled
        boolean isExist = false;
        try {
            String[] fileNames = mContext.getAssets().list("help-pad");
            for (int i = 0; i < fileNames.length; i++) {
                // The check is a substring test on the whole URL, so an entry help_doc_pad_de
                // matches .../help_doc_pad_de/Overview_pad.html; the page file itself is not
                // checked.
                if (url.contains(fileNames[i])) {
                    isExist = true;
                    break;
                }
            }
        } catch (IOException e1) {
        }
        // If listing the assets throws, the empty catch leaves isExist false, so a listing error
        // also falls back to English.
        if (!isExist) {
            url = "file:///android_asset/help-pad/help_doc_pad_en/" + webPageData + ".html";
        }
        aboutDescView.loadUrl(url);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
