package com.client.rxcamview.network;

/**
 * Device properties filled by the native getDeviceProperty.
 */
public class DeviceProperty {
}
