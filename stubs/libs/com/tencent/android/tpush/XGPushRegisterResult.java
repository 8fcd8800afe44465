// Stand-in for Tencent XG push's registration result (com.tencent.android.tpush), written from the app's calls: carries the device token.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
