package com.client.rxcamview.viewdata;

public class ConfSubStreamData {
}
