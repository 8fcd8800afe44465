package com.client.rxcamview.viewdata;

import java.io.Serializable;

/**
 * One entry of the native getChanneslStatus list; list index equals channel. The native code
 * sets chnInfo by name.
 */
public class RemoteChnStatusRptData implements Serializable {
	private static final long serialVersionUID = 1L;
	private DevChnInfoData chnInfo = new DevChnInfoData();

	public DevChnInfoData getChnInfo() {
		return chnInfo;
	}
}
