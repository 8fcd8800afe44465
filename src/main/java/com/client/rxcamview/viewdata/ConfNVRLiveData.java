package com.client.rxcamview.viewdata;

public class ConfNVRLiveData {
}
