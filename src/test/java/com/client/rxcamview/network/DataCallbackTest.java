/*
 * Checks that MobileAPI's static callbacks update, requestRender and onlineUpdate reach a
 * DataObserver registered with DataUpdater only after SCDevice has been given DataUpdater. The
 * observer writes each call it gets as a string into seen, in the order received, and keeps the ip
 * bytes of the online call.
 */
package com.client.rxcamview.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.client.rxcamview.MobileAPI;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.util.DataObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Native callbacks reach the app's observers once SCDevice is joined to DataUpdater, as StartupActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class DataCallbackTest {

	@Test
	public void nativeCallbacksReachRegisteredObserver() {
		final List<String> seen = new ArrayList<String>();
		final byte[][] online = new byte[1][];
		DataObserver observer = new DataObserver() {
			public void viewUpdate(int dvrId, int channel, long flag) {
				seen.add("render " + dvrId + " " + channel + " " + flag);
			}

			public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {
				seen.add("update " + type + " " + data + " " + dvrId + " " + channel + " " + flag);
			}

			public void viewInfoUpdate(int type, int port, byte[] mac, byte[] id, byte[] devType, byte[] devVersion,
					byte[] ip, byte[] netMask, byte[] gateway, byte[] name) {
				seen.add("online " + type + " " + port);
				online[0] = ip;
			}
		};
		MobileAPI.update(0, PlayInfo.NetMsgLoginSuccess.getValue(), 0, 3, 0, 77L);
		// SCDevice has no DataUpdater yet, so this login message reaches no observer.
		assertEquals(0, seen.size());

		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		DataUpdater.getInstance().registerObserver(observer);
		try {
			MobileAPI.update(0, PlayInfo.NetMsgLoginSuccess.getValue(), 0, 3, 0, 77L);
			MobileAPI.requestRender(3, 1, 78L);
			byte[] ip = "192.0.2.5".getBytes();
			MobileAPI.onlineUpdate(6, 9000, new byte[0], new byte[0], new byte[0], new byte[0], ip, new byte[0],
					new byte[0], new byte[0]);
			// The string holds type, data, dvrId, channel and flag, so the login-success value
			// appears as 5 and reserve is left out.
			assertEquals("update 0 5 3 0 77", seen.get(0));
			assertEquals("render 3 1 78", seen.get(1));
			assertEquals("online 6 9000", seen.get(2));
			assertArrayEquals(ip, online[0]);
		} finally {
			// Removed in finally so the observer does not stay registered with the DataUpdater
			// singleton after the test.
			DataUpdater.getInstance().unRegisterObserver(observer);
		}
	}
}
