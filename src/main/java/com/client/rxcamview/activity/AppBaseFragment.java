/*
 * Base fragment that holds the header and a cancelable wait dialog and refreshes the header's
 * alarm icon on every resume; the refresh is skipped until a subclass assigns mHead.
 */
package com.client.rxcamview.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.ProgressDialog;

public class AppBaseFragment extends Fragment {
	protected HeadLayout mHead;
	protected ProgressDialog waitDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is used here because the fragment is attached to its activity by the time
        // onCreate runs.
        waitDialog = new ProgressDialog(getActivity());
        waitDialog.setCancelable(true);
    }
	
	@Override
	public void onResume() {
		refreshAlarmIcon();
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * Public so that subclass listeners can update the header right after they change the alarm
	 * list.
	 */
	public void refreshAlarmIcon(){
		if (mHead != null) {
			mHead.refreshAlarmIcon();
		}
	} 
	
    /******************************************* Alert dialog and toast Method **********************************************/
    protected void showToast(int resID){
        CustomToast.makeText(getActivity(),  resID, 2000, 0).show();
    }
    
    protected void showToast(String text) {
    	CustomToast.makeText(getActivity(), text, 2000, 0).show();
    }
}
