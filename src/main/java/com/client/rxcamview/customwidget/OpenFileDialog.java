/*
 * Builds a modal file or folder browser inside a material Dialog. createDialog wraps a
 * FileSelectView, whose constructor parses the suffix list, lays out the title, path label, list
 * and (in folder mode) buttons, and then opens a starting folder. open turns a folder's contents
 * into Entry rows for FileAdapter and records the folder in mPath. A tap either opens another
 * folder through open or dismisses the dialog and passes the result to choose, which sends "path"
 * and "name" in a Bundle to the callback; the Select button relies on mPath, so it reports
 * whatever folder open last listed.
 */
package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.rxcamview.R;
import com.gc.materialdesign.views.Dialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * File picker dialog. It opens in the external storage folder (or "/") and lists "/" (back to
 * the root) and ".." (up one level) unless at the root, then the sub-folders, then the files whose
 * names end with one of the suffixes. Tapping a folder opens it; tapping a file closes the dialog
 * and hands the file's "path" and "name" to the callback.
 */
public class OpenFileDialog {

	/**
	 * id only names the dialog to its owner. suffixes is a ';'-separated list such as ".txt;"
	 * (case ignored); an empty or null list shows every file. images maps "/" (root row), ".."
	 * (up row), "." (folder), a file extension without its dot (e.g. "txt") and "" (any other
	 * file) to icon drawables; a missing key shows no icon.
	 */
	public static Dialog createDialog(int id, Context context, String title, CallbackBundle callback,
			String suffixes, Map<String, Integer> images) {
		Dialog dialog = new Dialog(context, null, null, null, null);
		// false is file mode: matching files are listed and no buttons are added; OpenDirDialog
		// passes true instead.
		FileSelectView view = new FileSelectView(context, dialog, title, callback, suffixes, images, false);
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * The folder browser shared with OpenDirDialog: a title, the current folder, the list and, in
	 * folder mode, Cancel and Select buttons (Select hands the current folder to the callback).
	 */
	static class FileSelectView extends LinearLayout implements AdapterView.OnItemClickListener {
		private static final String ROOT = "/";
		private static final String PARENT = "..";
		private static final String FOLDER = ".";

		private final Dialog mDialog;
		private final CallbackBundle mCallback;
		/**
		 * Trimmed, lower-cased suffixes; when it stays empty, matches accepts every file. For
		 * example, " .TXT;;.log" becomes [".txt", ".log"].
		 */
		private final List<String> mSuffixes = new ArrayList<String>();
		private final Map<String, Integer> mImages;
		private final boolean mDirsOnly;
		private final TextView mPathText;
		private final ListView mListView;
		private final FileAdapter mAdapter = new FileAdapter();
		/**
		 * Absolute path of the folder on show; only a successful open changes it.
		 */
		private String mPath;

		FileSelectView(Context context, Dialog dialog, String title, CallbackBundle callback, String suffixes,
				Map<String, Integer> images, boolean dirsOnly) {
			super(context);
			mDialog = dialog;
			mCallback = callback;
			mImages = images;
			mDirsOnly = dirsOnly;
			if (suffixes != null) {
				// Blank pieces between or around the separators are skipped by the trim check
				// below.
				for (String suffix : suffixes.split(";")) {
					if (suffix.trim().length() > 0) {
						mSuffixes.add(suffix.trim().toLowerCase(Locale.ROOT));
					}
				}
			}
			setOrientation(VERTICAL);
			int pad = dp(16);
			setPadding(pad, pad, pad, pad / 2);
			TextView titleText = new TextView(context);
			titleText.setText(title);
			titleText.setTextSize(20);
			titleText.setTypeface(Typeface.DEFAULT_BOLD);
			addView(titleText);
			mPathText = new TextView(context);
			mPathText.setTextSize(12);
			mPathText.setPadding(0, pad / 4, 0, pad / 4);
			addView(mPathText);
			mListView = new ListView(context);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(320)));
			if (mDirsOnly) {
				LinearLayout buttons = new LinearLayout(context);
				buttons.setGravity(Gravity.END);
				buttons.addView(button(context, R.string.bt_cancel, false));
				buttons.addView(button(context, R.string.select, true));
				addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// If external storage is missing or unreadable, the browser falls back to the root; if
			// that fails too, the list stays empty.
			File start = Environment.getExternalStorageDirectory();
			if (start == null || !start.isDirectory() || !open(start.getAbsolutePath())) {
				open(ROOT);
			}
		}

		/**
		 * Scales dp to pixels and truncates, e.g. 16 dp at density 2.0 gives 32 px.
		 */
		private int dp(int value) {
			return (int) (value * getResources().getDisplayMetrics().density);
		}

		private View button(Context context, int textRes, final boolean select) {
			android.widget.Button button = new android.widget.Button(context, null,
					android.R.attr.borderlessButtonStyle);
			button.setText(textRes);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both buttons close the dialog first; only Select then reports the current
					// folder.
					mDialog.dismiss();
					if (select) {
						choose(new File(mPath));
					}
				}
			});
			return button;
		}

		/**
		 * Lists the folder; an unreadable folder leaves the current list and returns false.
		 */
		private boolean open(String path) {
			File dir = new File(path);
			// listFiles gives null for an unreadable folder or a non-folder; returning early keeps
			// the previous list and mPath, so the caller can warn.
			File[] files = dir.listFiles();
			if (files == null) {
				return false;
			}
			List<Entry> folders = new ArrayList<Entry>();
			List<Entry> plainFiles = new ArrayList<Entry>();
			for (File file : files) {
				if (file.isDirectory()) {
					folders.add(new Entry(file.getName(), file, icon(FOLDER)));
				} else if (!mDirsOnly && matches(file.getName())) {
					plainFiles.add(new Entry(file.getName(), file, icon(extension(file.getName()))));
				}
			}
			// Sorting ignores case, and folders are always placed ahead of files whatever their
			// names.
			Comparator<Entry> byName = new Comparator<Entry>() {
				@Override
				public int compare(Entry a, Entry b) {
					return a.name.compareToIgnoreCase(b.name);
				}
			};
			Collections.sort(folders, byName);
			Collections.sort(plainFiles, byName);
			List<Entry> entries = new ArrayList<Entry>();
			File parent = dir.getParentFile();
			// getParentFile is null only at the file-system root, so the "/" and ".." rows are
			// hidden there. In "/sdcard", both rows lead to "/".
			if (parent != null) {
				entries.add(new Entry(ROOT, new File(ROOT), icon(ROOT)));
				entries.add(new Entry(PARENT, parent, icon(PARENT)));
			}
			entries.addAll(folders);
			entries.addAll(plainFiles);
			mPath = dir.getAbsolutePath();
			mPathText.setText(mPath);
			mAdapter.setEntries(entries);
			// Scrolls back to the top so a newly opened folder does not keep the old scroll
			// position.
			mListView.setSelection(0);
			return true;
		}

		private boolean matches(String name) {
			if (mSuffixes.isEmpty()) {
				return true;
			}
			String lower = name.toLowerCase(Locale.ROOT);
			for (String suffix : mSuffixes) {
				if (lower.endsWith(suffix)) {
					return true;
				}
			}
			return false;
		}

		private static String extension(String name) {
			int dot = name.lastIndexOf('.');
			// Takes the text after the last dot, lower-cased: "Clip.MP4" gives "mp4", "a.tar.gz"
			// gives "gz", and a name with no dot or ending in a dot gives "".
			return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
		}

		private int icon(String key) {
			if (mImages == null) {
				return 0;
			}
			Integer res = mImages.get(key);
			// The "" key is a fallback for files only; a root, parent or folder row without its
			// own key gets 0, which getView shows as no icon.
			if (res == null && !ROOT.equals(key) && !PARENT.equals(key) && !FOLDER.equals(key)) {
				res = mImages.get("");
			}
			return res != null ? res : 0;
		}

		private void choose(File file) {
			if (mCallback != null) {
				Bundle bundle = new Bundle();
				bundle.putString("path", file.getAbsolutePath());
				bundle.putString("name", file.getName());
				mCallback.callback(bundle);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Entry entry = (Entry) mAdapter.getItem(position);
			// The "/" and ".." rows are folders too and go through open. An entry that is no
			// longer a folder, including one deleted since listing, is handed back as a chosen
			// file.
			if (entry.file.isDirectory()) {
				if (!open(entry.file.getAbsolutePath())) {
					// A refused folder leaves the previous listing in place.
					Toast.makeText(getContext(), R.string.msg_no_right_to_access, Toast.LENGTH_SHORT).show();
				}
			} else {
				mDialog.dismiss();
				choose(entry.file);
			}
		}

		private static class Entry {
			final String name;
			final File file;
			final int icon;

			Entry(String name, File file, int icon) {
				this.name = name;
				this.file = file;
				this.icon = icon;
			}
		}

		private class FileAdapter extends BaseAdapter {
			private List<Entry> mEntries = new ArrayList<Entry>();

			void setEntries(List<Entry> entries) {
				// The adapter keeps the list reference it is given; open builds a fresh list each
				// time, so the list is never changed in place.
				mEntries = entries;
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return mEntries.size();
			}

			@Override
			public Object getItem(int position) {
				return mEntries.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows always come from this adapter, so the cast holds, and so do child
				// 0 as the icon and child 1 as the name.
				LinearLayout row = (LinearLayout) convertView;
				if (row == null) {
					row = new LinearLayout(getContext());
					row.setGravity(Gravity.CENTER_VERTICAL);
					row.setPadding(0, dp(8), 0, dp(8));
					ImageView iconView = new ImageView(getContext());
					row.addView(iconView, new LayoutParams(dp(32), dp(32)));
					TextView nameText = new TextView(getContext());
					nameText.setTextSize(16);
					nameText.setPadding(dp(12), 0, 0, 0);
					row.addView(nameText);
				}
				Entry entry = mEntries.get(position);
				ImageView iconView = (ImageView) row.getChildAt(0);
				if (entry.icon != 0) {
					iconView.setImageResource(entry.icon);
				} else {
					// The icon has to be cleared because a recycled row may still show the
					// previous entry's image.
					iconView.setImageDrawable(null);
				}
				((TextView) row.getChildAt(1)).setText(entry.name);
				return row;
			}
		}
	}
}
