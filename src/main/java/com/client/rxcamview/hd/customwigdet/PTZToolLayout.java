/*
 * Builds the whole PTZ panel once, in the constructor, and sends every command through canControl
 * to PlayVideoViewerManager. Each command carries the control's view id, a speed and a start or
 * stop flag. Until setLiveVideoViewerManager supplies a manager, canControl is false and a control
 * only changes its own look. The listeners read the speed bar, preset picker and auto scan view
 * when they send, so these are kept as fields. mPressedId links a press to its release, so only
 * one held button drives the camera at a time.
 */
package com.client.rxcamview.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.StateColors;
import com.client.rxcamview.hd.mediamanager.PlayVideoViewerManager;

/**
 * PTZ panel of LiveFragment (live_view.xml), built in code: the eight directions around the auto
 * scan button, a speed bar, zoom/focus/iris pairs and the presets. The controls carry the
 * R.id.ptz_tool_* and R.id.ptzset_* ids that PlayVideoViewerManager dispatches on.
 * A direction or lens button moves while it is held: press sends flag 0, release flag 1. Auto scan
 * toggles the same way on each click. Every command first asks the manager whether the selected
 * window may be steered; the manager reports a missing right itself.
 */
public class PTZToolLayout extends ScrollView {

	/**
	 * Values for the last argument of operateDirection and operatePrePoint; a preset command
	 * always sends FLAG_START.
	 */
	private static final int FLAG_START = 0;
	private static final int FLAG_STOP = 1;
	/**
	 * Speeds run 1 to 8; the seek bar holds speed minus MIN_SPEED, so default speed 4 is progress
	 * 3.
	 */
	private static final int MIN_SPEED = 1;
	private static final int MAX_SPEED = 8;
	private static final int DEFAULT_SPEED = 4;
	/**
	 * Highest preset number the picker offers; the lowest is 1.
	 */
	private static final int MAX_PRESET = 255;

	private PlayVideoViewerManager mPlayVideoViewerManager;
	private Context mContext;
	private SeekBar mSpeedSeekBar;
	private NumberPicker mPresetPicker;
	private ImageView mAutoScanView;
	/**
	 * Auto scan state as last sent; it flips only when a command actually goes out, and the view's
	 * selected state follows it.
	 */
	private boolean isAutoScanning = false;
	/** Id of the button being held, 0 when none. */
	private int mPressedId = 0;

	public PTZToolLayout(Context context) {
		this(context, null);
	}

	/**
	 * The panel is built here, so every control exists before any manager is attached.
	 */
	public PTZToolLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * Until this is called canControl returns false and no control sends anything.
	 */
	public void setLiveVideoViewerManager(PlayVideoViewerManager manager) {
		mPlayVideoViewerManager = manager;
	}

	/**
	 * Maps progress 0-7 to speed 1-8, e.g. progress 3 gives 4; it is read at both press and
	 * release, so moving the bar while holding changes the speed sent with the stop.
	 */
	private int getSpeed() {
		return mSpeedSeekBar.getProgress() + MIN_SPEED;
	}

	private void initView() {
		LinearLayout content = new LinearLayout(mContext);
		content.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(8);
		content.setPadding(pad, pad, pad, pad);
		// A ScrollView holds a single child, so all rows go into this vertical column.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		content.addView(buttonRow(arrow(R.id.ptz_tool_arrow_left_up, "\u2196"), arrow(R.id.ptz_tool_arrow_up, "\u2191"),
				arrow(R.id.ptz_tool_arrow_right_up, "\u2197")));
		// Auto scan sits in the middle of the 3x3 direction grid and takes a click listener, not
		// the hold listener, so it toggles instead of moving while held.
		mAutoScanView = new ImageView(mContext);
		mAutoScanView.setId(R.id.ptz_tool_revolve_imageview);
		mAutoScanView.setImageResource(android.R.drawable.ic_menu_rotate);
		mAutoScanView.setScaleType(ImageView.ScaleType.CENTER);
		mAutoScanView.setBackgroundDrawable(StateColors.of(mContext, android.R.attr.state_selected,
				R.color.live_list_sel_bg_color, R.color.transparent));
		mAutoScanView.setContentDescription(mContext.getString(R.string.ptz_auto_scan));
		mAutoScanView.setOnClickListener(autoScanClickListener);
		content.addView(buttonRow(arrow(R.id.ptz_tool_arrow_left, "\u2190"), mAutoScanView,
				arrow(R.id.ptz_tool_arrow_right, "\u2192")));
		content.addView(buttonRow(arrow(R.id.ptz_tool_arrow_left_down, "\u2199"),
				arrow(R.id.ptz_tool_arrow_down, "\u2193"), arrow(R.id.ptz_tool_arrow_right_down, "\u2198")));

		content.addView(label(R.string.ptz_speed));
		mSpeedSeekBar = new SeekBar(mContext);
		// SeekBar progress starts at 0, so the range is 0 to MAX_SPEED - MIN_SPEED, here 0 to 7.
		mSpeedSeekBar.setMax(MAX_SPEED - MIN_SPEED);
		mSpeedSeekBar.setProgress(DEFAULT_SPEED - MIN_SPEED);
		content.addView(mSpeedSeekBar);

		content.addView(lensRow(R.string.ptz_zoom, R.id.ptz_tool_zoom_down, R.id.ptz_tool_zoom_up));
		content.addView(lensRow(R.string.ptz_focus, R.id.ptz_tool_focus_down, R.id.ptz_tool_focus_up));
		content.addView(lensRow(R.string.ptz_iris, R.id.ptz_tool_iris_down, R.id.ptz_tool_iris_up));

		content.addView(label(R.string.ptz_preset));
		mPresetPicker = new NumberPicker(mContext);
		mPresetPicker.setMinValue(1);
		mPresetPicker.setMaxValue(MAX_PRESET);
		mPresetPicker.setValue(1);
		content.addView(mPresetPicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		content.addView(buttonRow(preset(R.id.ptzset_set, R.string.ptz_preset_set),
				preset(R.id.ptzset_call, R.string.ptz_preset_call), preset(R.id.ptzset_del, R.string.ptz_preset_del)));
	}

	/**
	 * Converts dp to pixels by screen density, truncating; e.g. 8 dp at density 1.5 gives 12 px.
	 */
	private int dp(int value) {
		return (int) (value * mContext.getResources().getDisplayMetrics().density);
	}

	private TextView label(int textId) {
		TextView text = new TextView(mContext);
		text.setText(textId);
		text.setPadding(0, dp(8), 0, dp(4));
		return text;
	}

	/**
	 * Width 0 with weight 1 gives each view an equal share, so three views split the row into
	 * thirds whatever their content.
	 */
	private LinearLayout buttonRow(View... views) {
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		for (View v : views) {
			row.addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}
		return row;
	}

	/**
	 * Direction and lens buttons share holdTouchListener, which sends the button's id as the
	 * command.
	 */
	private Button arrow(int id, String text) {
		Button button = new Button(mContext);
		button.setId(id);
		button.setText(text);
		button.setOnTouchListener(holdTouchListener);
		return button;
	}

	private LinearLayout lensRow(int labelId, int downId, int upId) {
		TextView text = label(labelId);
		// The row label drops the padding label adds, so its text lines up with the two buttons.
		text.setPadding(0, 0, 0, 0);
		return buttonRow(text, arrow(downId, "\u2212"), arrow(upId, "+"));
	}

	private Button preset(int id, int textId) {
		Button button = new Button(mContext);
		button.setId(id);
		button.setText(textId);
		button.setOnClickListener(presetClickListener);
		return button;
	}

	/**
	 * Without a manager nothing is sent; otherwise the manager decides whether the selected window
	 * may be steered.
	 */
	private boolean canControl() {
		return mPlayVideoViewerManager != null && mPlayVideoViewerManager.checkChannelAuthorizedInPTZ();
	}

	View.OnTouchListener holdTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				// While one button is held, presses on others only light up: mPressedId is set
				// only by the first press that passes canControl.
				if (mPressedId == 0 && canControl()) {
					mPressedId = v.getId();
					mPlayVideoViewerManager.operateDirection(mPressedId, getSpeed(), FLAG_START);
				}
				// Returning true keeps MOVE and UP coming to this button; the pressed highlight is
				// set by hand because the button's own touch handling is bypassed.
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				// Stop goes only for the button that started, so releasing a refused or ignored
				// press sends nothing; CANCEL also stops, e.g. when the ScrollView takes over the
				// gesture.
				if (mPressedId == v.getId()) {
					mPlayVideoViewerManager.operateDirection(mPressedId, getSpeed(), FLAG_STOP);
					mPressedId = 0;
				}
				return true;
			default:
				return true;
			}
		}
	};

	View.OnClickListener autoScanClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!canControl()) {
				return;
			}
			// The flip happens only after canControl passes, so a refused click leaves the state
			// and the view unchanged.
			isAutoScanning = !isAutoScanning;
			mPlayVideoViewerManager.operateDirection(R.id.ptz_tool_revolve_imageview, getSpeed(),
					isAutoScanning ? FLAG_START : FLAG_STOP);
			mAutoScanView.setSelected(isAutoScanning);
		}
	};

	View.OnClickListener presetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!canControl()) {
				return;
			}
			int which;
			int id = v.getId();
			// Any id other than set or call is taken as delete.
			if (id == R.id.ptzset_set) {
				which = Intents.PTZ_SET;
			} else if (id == R.id.ptzset_call) {
				which = Intents.PTZ_CALL;
			} else {
				which = Intents.PTZ_DEL;
			}
			// Sends the button id, the preset action and the picked number 1-255.
			mPlayVideoViewerManager.operatePrePoint(id, which, mPresetPicker.getValue(), FLAG_START);
		}
	};
}
