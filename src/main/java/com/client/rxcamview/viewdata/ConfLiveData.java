package com.client.rxcamview.viewdata;

public class ConfLiveData {
}
