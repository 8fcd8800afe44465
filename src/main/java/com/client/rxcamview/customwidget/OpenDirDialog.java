package com.client.rxcamview.customwidget;

import android.content.Context;

import com.gc.materialdesign.views.Dialog;

import java.util.Map;

/**
 * Folder picker dialog: browses folders as OpenFileDialog does (no files listed); Select closes
 * it and hands the current folder's "path" and "name" to the callback, Cancel just closes it.
 */
public class OpenDirDialog {

	/**
	 * id only names the dialog to its owner; images maps "/", ".." and "." as in OpenFileDialog.
	 */
	public static Dialog createDialog(int id, Context context, String title, CallbackBundle callback,
			Map<String, Integer> images) {
		Dialog dialog = new Dialog(context, null, null, null, null);
		dialog.setContentView(new OpenFileDialog.FileSelectView(context, dialog, title, callback, null, images, true));
		return dialog;
	}
}
