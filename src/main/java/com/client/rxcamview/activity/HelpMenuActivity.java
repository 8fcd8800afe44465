package com.client.rxcamview.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.client.rxcamview.R;
import com.client.rxcamview.util.CrashApplication;

/**
 * The "About" screen that HelpActivity opens: the help topics, each opening AboutActivity, and
 * the privacy policy. That list is HelpMenuFragment, the page MainActivity shows for its help
 * menu, so this screen hosts it. The fragment's head button opens MainActivity's side menu,
 * which this screen has not got, so once the fragment has built its head (during onStart) the
 * button is turned into a back button that closes this screen.
 */
public class HelpMenuActivity extends FragmentActivity {
	private static final String TAG = HelpMenuActivity.class.getSimpleName();
	private static final String HELP_MENU_TAG = "helpmenu";
	protected CrashApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.helpmenu_activity);
		application = (CrashApplication) getApplication();
		// After a restart the fragment manager puts the saved fragment back itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.helpmenu_fragment_content, new HelpMenuFragment(), HELP_MENU_TAG)
					.commit();
		}
	}

	@Override
	protected void onStart() {
		// FragmentActivity.onStart runs the pending add, so the fragment's onActivityCreated (which
		// sets up its head) has run when it returns.
		super.onStart();
		HelpMenuFragment helpMenuFragment = (HelpMenuFragment) getSupportFragmentManager()
				.findFragmentByTag(HELP_MENU_TAG);
		if (helpMenuFragment != null && helpMenuFragment.mHead != null) {
			helpMenuFragment.mHead.setTitle(R.string.undo, R.string.title_about, 0, 0);
			helpMenuFragment.mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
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
}
