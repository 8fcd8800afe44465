package com.client.rxcamview.viewdata;

/**
 * Main stream settings of the native get/setMainStreamParameter. No caller reaches those natives
 * or touches a member, so it has none.
 */
public class ConfDVRStreamData {
}
