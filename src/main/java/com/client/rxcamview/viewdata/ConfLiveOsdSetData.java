package com.client.rxcamview.viewdata;

public class ConfLiveOsdSetData {
}
