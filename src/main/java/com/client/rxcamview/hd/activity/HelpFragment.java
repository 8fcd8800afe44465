/*
 * Shows the help screen: a topic list in the activity's setting layout and a content area that
 * holds one of three views, the web-based about view, the contact view or the privacy policy view.
 * Views are cached in fields and reattached after the content area is cleared. isAddContactView
 * records whether the content area holds something other than the about view, so help topics
 * rebuild it only then. The views are found through the activity, so initView runs from
 * onActivityCreated once the fragment's layout is attached.
 */
package com.client.rxcamview.hd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.client.rxcamview.R;
import com.client.rxcamview.hd.customadapter.HelpMenuListAdapter;
import com.client.rxcamview.hd.customwigdet.SettingHeadLayout;

public class HelpFragment extends Fragment {
    private static final String TAG = HelpFragment.class.getSimpleName();
    private HelpMenuListAdapter mHelpMenuAdapter;
    private ListView mItemList;
    private LinearLayout mSettingContentLayout;
    private LinearLayout mAboutLinearLayout;
    private LinearLayout mContactLinearLayout;
    private LinearLayout mPrivacyPolicyLinearLayout;
    /**
     * True after the contact or privacy view was put in the content area; changeToAboutView swaps
     * back only while it is true, then clears it.
     */
    private Boolean isAddContactView = false;
    private SettingHeadLayout mSettingHeadbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        // Lookups go through the activity, which finds these IDs only after the layout from
        // onCreateView has been attached.
        mItemList = (ListView) getActivity().findViewById(R.id.setting_itemlist);
        if (mHelpMenuAdapter == null) {
            mHelpMenuAdapter = new HelpMenuListAdapter(getActivity());
        }
        mItemList.setOnItemClickListener(OnItemClickListener);
        mItemList.setAdapter(mHelpMenuAdapter);
        mSettingContentLayout = (LinearLayout) getActivity().findViewById(R.id.setting_items_content);
        mSettingHeadbar = (SettingHeadLayout) getActivity().findViewById(R.id.setting_head_bar);

        // The settings head bar is hidden on this screen.
        mSettingHeadbar.setVisibility(View.GONE);
    }

    AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are told apart by view ID, compared with string resource IDs. Each help topic
            // first ensures the about view is shown, then loads the named page into it; the cast
            // is needed because the field is declared as LinearLayout.
            switch (view.getId()) {
                case R.string.help_summary:
                    changeToAboutView();
                    ((AboutLinearLayout) mAboutLinearLayout).refreshWeb("Overview_pad");
                    break;
                case R.string.help_live:
                    changeToAboutView();
                    ((AboutLinearLayout) mAboutLinearLayout).refreshWeb("LiveView_pad");
                    break;
                case R.string.help_remote_playback:
                    changeToAboutView();
                    ((AboutLinearLayout) mAboutLinearLayout).refreshWeb("Remoteplayback_pad");
                    break;
                case R.string.help_local_playback:
                    changeToAboutView();
                    ((AboutLinearLayout) mAboutLinearLayout).refreshWeb("LocalPlayback_pad");
                    break;
                case R.string.help_img_mgr:
                    changeToAboutView();
                    ((AboutLinearLayout) mAboutLinearLayout).refreshWeb("ImageManager_pad");
                    break;
                case R.string.help_system_mgr:
                    changeToAboutView();
                    ((AboutLinearLayout) mAboutLinearLayout).refreshWeb("config_pad");
                    break;
                case R.string.title_contact:
                    // Each of these items returns here without switching content while its own
                    // view is already shown.
                    if (mSettingContentLayout.indexOfChild(mContactLinearLayout) >= 0)
                        break;
                    changeToContactView();
                    isAddContactView = true;
                    break;
                case R.string.help_privacypolicy_title:
                    if (mSettingContentLayout.indexOfChild(mPrivacyPolicyLinearLayout) >= 0)
                        break;
                    changeToPrivacyPolicyView();
                    // Like the contact entry, this sets the flag, so the next help topic restores
                    // the about view.
                    isAddContactView = true;
                    break;
            }
            // The tapped row's ID becomes the highlighted entry even when the tap changed nothing.
            mHelpMenuAdapter.setmSelectedTag(view.getId());
            mHelpMenuAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        // Each resume starts from the about view with the summary topic selected, whatever was
        // shown before stopping.
        mSettingContentLayout.removeAllViews();
        if (mAboutLinearLayout == null) {
            mAboutLinearLayout = new AboutLinearLayout(getActivity());
        }
        mSettingContentLayout.addView(mAboutLinearLayout);

        mHelpMenuAdapter.setmSelectedTag(R.string.help_summary);
        mHelpMenuAdapter.notifyDataSetChanged();
        super.onResume();
    }

    protected void changeToAboutView() {
        // When the flag is false, the about view is already in place and only its page is reloaded
        // by the caller.
        if (isAddContactView) {
            mSettingContentLayout.removeAllViews();
            if (mAboutLinearLayout == null) {
                mAboutLinearLayout = new AboutLinearLayout(getActivity());
            }
            mSettingContentLayout.addView(mAboutLinearLayout);
            isAddContactView = false;
        }
    }
    
    protected void changeToPrivacyPolicyView() {
        // Clearing first detaches the cached view so it can be added again, since an Android view
        // can have only one parent.
        mSettingContentLayout.removeAllViews();
        if (mPrivacyPolicyLinearLayout == null) {
            mPrivacyPolicyLinearLayout = new PrivacyPolicyLinearLayout(getActivity());
        }
        mSettingContentLayout.addView(mPrivacyPolicyLinearLayout);
    }

    protected void changeToContactView() {
        mSettingContentLayout.removeAllViews();
        if (mContactLinearLayout == null) {
            mContactLinearLayout = new ContactLinearLayout(getActivity());
        }
        mSettingContentLayout.addView(mContactLinearLayout);
    }

    @Override
    public void onStop() {
        // Detaches the content views on stop; onResume adds the about view back.
        mSettingContentLayout.removeAllViews();
        super.onStop();
    }
}
