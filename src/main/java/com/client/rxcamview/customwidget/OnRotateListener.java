/*
 * Package-private callback receiving three float values through onRotate.
 */
package com.client.rxcamview.customwidget;

interface OnRotateListener {
	void onRotate(float value0f, float values1f, float values2f);

}
