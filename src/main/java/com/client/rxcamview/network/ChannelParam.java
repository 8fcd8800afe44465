package com.client.rxcamview.network;

/**
 * Channel stream parameters passed to the native getParam and setParam.
 */
public class ChannelParam {
}
