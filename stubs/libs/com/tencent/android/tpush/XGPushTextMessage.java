// Stand-in for Tencent XG push's pass-through message (com.tencent.android.tpush), written from the app's calls: content and custom content of a received message (none arrives here).
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private final String content;
	private final String customContent;

	XGPushTextMessage(String content, String customContent) {
		this.content = content;
		this.customContent = customContent;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}
}
