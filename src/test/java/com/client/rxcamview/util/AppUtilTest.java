/*
 * Checks AppUtil with round trips and fixed examples. Device passwords and QR device lists encode
 * and decode back to the same text. Channel numbers become 32-byte masks of '0' and '1' characters
 * with bit 0 at the end. Connection ids are typed by their prefix. It runs under Robolectric.
 */
package com.client.rxcamview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.client.rxcamview.db.ApplicationAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Encodings and masks that the database, the QR code and the push messages rely on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

	@Test
	public void passwordsAndQrCodesRoundTrip() {
		// Covers the empty string, a quote, a space and a non-ASCII letter.
		for (String pwd : new String[] { "", "admin", "pa'ss wörd", "123456" }) {
			assertEquals(pwd, AppUtil.decodeDevPwd(AppUtil.encodeDevPwd(pwd)));
		}
		String list = "{\"name\":\"DevList\",\"data\":[[\"Garage\",\"192.0.2.10\",9000,\"admin\",\"pw\",0]]}";
		assertEquals(list, AppUtil.decodeDevQRcode(AppUtil.encodeDevQRcode(list)));
		// Text that is not an encoded device list decodes to null.
		assertNull(AppUtil.decodeDevQRcode("http://example.com/not-a-device-list"));
	}

	@Test
	public void channelMasksReadFromTheEnd() {
		// 0x5 is binary 101, so byte 31 holds '1', byte 30 holds '0' and byte 29 holds '1'.
		byte[] mask = AppUtil.int2Bytes(0x5);
		assertEquals('1', mask[31]);
		assertEquals('0', mask[30]);
		assertEquals('1', mask[29]);
		assertEquals(Integer.valueOf(0x5), AppUtil.bytes2Int(mask));
		// -1 round-trips, so all 32 bits, the sign bit included, come back.
		assertEquals(Integer.valueOf(-1), AppUtil.bytes2Int(AppUtil.int2Bytes(-1)));

		// Push messages list masks of 32 channels each, lowest first; the first mask ends up last.
		byte[] both = new byte[0];
		for (String part : AppUtil.String2StringsArr("1-2", "-")) {
			// Each new mask goes in front. After parts 1 and then 2, the mask of 2 fills bytes
			// 0-31 and the mask of 1 fills bytes 32-63. So both[63] is bit 0 of 1, and both[30] is
			// bit 1 of 2.
			both = AppUtil.byteMerger(AppUtil.int2Bytes(Integer.parseInt(part)), both);
		}
		assertEquals(64, both.length);
		assertEquals('1', both[63]);
		assertEquals('1', both[30]);
	}

	@Test
	public void connectionIdsAreTypedByTheirPrefix() {
		assertEquals(ApplicationAttr.P2P_TYPE_VVSEE, AppUtil.checkDDNSIDType("CHA1234567"));
		assertEquals(ApplicationAttr.P2P_TYPE_IVVSEE, AppUtil.checkDDNSIDType("rsv0001"));
		assertEquals(ApplicationAttr.TYPE_DDNSID, AppUtil.checkDDNSIDType("8812345"));
		// An empty id falls back to the DDNS id type.
		assertEquals(ApplicationAttr.TYPE_DDNSID, AppUtil.checkDDNSIDType(""));
	}
}
