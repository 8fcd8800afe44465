package com.client.rxcamview.customwidget;

import android.os.Bundle;

/**
 * Result callback of OpenFileDialog and OpenDirDialog: the bundle holds the chosen "path" and its
 * "name".
 */
public interface CallbackBundle {
	void callback(Bundle bundle);
}
