// Stand-in for Tencent XG push's notification-click result (com.tencent.android.tpush), written from the app's calls: action type and custom content of a tapped or cleared notification (none arrives here).
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final long actionType;
	private final String customContent;

	XGPushClickedResult(long actionType, String customContent) {
		this.actionType = actionType;
		this.customContent = customContent;
	}

	/** 0 when the notification was tapped, 2 when it was cleared. */
	public long getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}
}
