package com.client.rxcamview.network;

import java.io.Serializable;

/**
 * A user's rights on a device, filled by the native getUserRight: 0 means no right; the channel
 * fields are bit masks, bit k for channel k.
 */
public class UserRightParam implements Serializable {
	private static final long serialVersionUID = 1L;
	public int UserSetRight;
	public int UserPreview;
	public int UserPlayBack;
	public int UserBackup;
	public int UserPtzControl;
	public long PreviewChannel;
	public long PlayBackChannel;
	public long BackupChannel;
	public long PtzControlChannel;
}
