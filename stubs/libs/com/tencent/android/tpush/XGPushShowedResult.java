// Stand-in for Tencent XG push's notification-shown result (com.tencent.android.tpush), written from the app's calls: the app reads nothing from it (none arrives here).
package com.tencent.android.tpush;

public class XGPushShowedResult {

	XGPushShowedResult() {
	}
}
