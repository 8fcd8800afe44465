/*
 * Shows a help page from the app's bundled assets in a WebView. onCreate reads the page name from
 * the launching intent's "page" extra, then initView builds a file URL under help-phone, picks a
 * language folder from the current locale, and checks that the folder is listed in the assets
 * before loading it, falling back to English otherwise. A header back button closes the screen,
 * and a second button scrolls the page to the top. The activity registers itself with the
 * application on resume and removes itself on destroy.
 */
package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.util.AppUtil;
import com.gc.materialdesign.views.ButtonIcon;

import java.io.IOException;

public class AboutActivity extends AppBaseActivity {
    private static final String TAG = AboutActivity.class.getSimpleName();

    /**
     * Kept as a field so the go-to-top listener can scroll it; it stays null until initView finds
     * it, hence the null check in that listener.
     */
    private WebView mAboutDescView = null;
    /**
     * Page name without its extension, taken from the page extra; null when the intent has no
     * extras or no such key.
     */
    private String webPageString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once the
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);

        // initWebPageData must run first because initView builds the URL from webPageString.
        initWebPageData();
        initView();
    }

    private void initWebPageData() {

        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                webPageString = bundle.getString("page", null);
            }
        }
    }

    public void initView() {

        // 标题栏
        mHead = (HeadLayout) findViewById(R.id.about_head);
        mHead.setTitle(R.string.undo, R.string.title_menu_help, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ButtonIcon mGobackWebTopBtn = (ButtonIcon) findViewById(R.id.gotopbutton);
        mGobackWebTopBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAboutDescView != null) {
                    mAboutDescView.scrollTo(0, 0);
                }
            }
        });

        // about description
        mAboutDescView = (WebView) findViewById(R.id.aboutdesc);
        // English is the default, and each branch swaps only the folder suffix, so a locale with
        // no branch keeps the English URL; for example zh-TW gives help-doc_phone_TW/ followed by
        // the page and .html, and pt-BR shares the PT folder with pt-PT.
        String url = "file:///android_asset/help-phone/help-doc_phone_EN/" + webPageString + ".html";
        String locatelanguage = AppUtil.getLocaleLanguage();
        if (locatelanguage.equals("zh-CN")) {
            url = "file:///android_asset/help-phone/help-doc_phone_ZH/" + webPageString + ".html";
        } else if (locatelanguage.equals("de-DE")) {
            url = "file:///android_asset/help-phone/help-doc_phone_DE/" + webPageString + ".html";
        } else if (locatelanguage.equals("zh-TW")) {
            url = "file:///android_asset/help-phone/help-doc_phone_TW/" + webPageString + ".html";
        } else if (locatelanguage.equals("es-ES")) {
            url = "file:///android_asset/help-phone/help-doc_phone_ES/" + webPageString + ".html";
        } else if (locatelanguage.equals("fr-FR")) {
            url = "file:///android_asset/help-phone/help-doc_phone_FR/" + webPageString + ".html";
        } else if (locatelanguage.equals("it-IT")) {
            url = "file:///android_asset/help-phone/help-doc_phone_IT/" + webPageString + ".html";
        }else if (locatelanguage.equals("nl-NL")) {
            url = "file:///android_asset/help-phone/help-doc_phone_NL/" + webPageString + ".html";
        }else if (locatelanguage.equals("pt-PT") || locatelanguage.equals("pt-BR")) {
            url = "file:///android_asset/help-phone/help-doc_phone_PT/" + webPageString + ".html";
        }else if (locatelanguage.equals("ko-KR")) {
            url = "file:///android_asset/help-phone/help-doc_phone_KR/" + webPageString + ".html";
        }else if (locatelanguage.equals("ja-JP")) {
            url = "file:///android_asset/help-phone/help-doc_phone_JA/" + webPageString + ".html";
        }else if (locatelanguage.equals("ru-RU")) {
            url = "file:///android_asset/help-phone/help-doc_phone_RU/" + webPageString + ".html";
        }else if (locatelanguage.equals("pl-PL")) {
            url = "file:///android_asset/help-phone/help-doc_phone_PL/" + webPageString + ".html";
        }else if (locatelanguage.equals("tr-TR")) {
            url = "file:///android_asset/help-phone/help-doc_phone_TR/" + webPageString + ".html";
        }

        // fall back to the English help when the chosen help folder is missing
        boolean isExist = false;
        try {
            // Tests whether any name listed under help-phone appears as a substring of the URL; a
            // ko-KR URL, for example, matches when help-doc_phone_KR is listed.
            String[] filesPathList = getAssets().list("help-phone");
            for (int i = 0; i < filesPathList.length; i++) {
                if (url.contains(filesPathList[i])) {
                    isExist = true;
                    break;
                }
            }
        } catch (IOException e) {
        }
        // An IOException from the listing is ignored and leaves isExist false, as does an empty
        // listing, so both cases end up on the English URL.
        if (!isExist) {
            url = "file:///android_asset/help-phone/help-doc_phone_EN/" + webPageString + ".html";
        }
        mAboutDescView.loadUrl(url);
    }

    @Override
    public void onResume() {
        // Registers with the application before super.onResume; onDestroy removes the same
        // activity again.
        application.addActivity(this);
        initBroadcastReceiver();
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
}
