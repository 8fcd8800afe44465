/*
 * Names the status and message codes of the native update callback. Each constant holds the
 * integer the native layer uses, read back with getValue. The enum has no lookup from an integer,
 * so callers compare getValue() against the received code.
 */
package com.client.rxcamview.network;

import com.client.rxcamview.customwidget.Intents;

/**
 * Status codes that the native layer reports through MobileAPI.update. The login, preview and
 * record-play statuses are the Intents.NET_MSG_* codes; the message types above 28 do not collide
 * with the callback types 0-6 (Intents.PROCESS_*).
 */
public enum PlayInfo {
	/**
	 * The first 24 constants take their numbers from Intents, so reordering them here does not
	 * change the values they carry.
	 */
	NetMsgConnectStart(Intents.NET_MSG_CONNECT_START),
	NetMsgConnectFail(Intents.NET_MSG_CONNECT_FAIL),
	NetMsgLoginSuccess(Intents.NET_MSG_LOGIN_SUCCESS),
	NetMsgLoginNoUserName(Intents.NET_MSG_LOGIN_NO_USER_NAME),
	NetMsgLoginPasswordError(Intents.NET_MSG_LOGIN_PASSWORD_ERROR),
	NetMsgLoginFail(Intents.NET_MSG_LOGIN_FAIL),
	NetMsgLoginNoRight(Intents.NET_MSG_LOGIN_NO_RIGHT),
	NetMsgOverMaxUser(Intents.NET_MSG_OVER_MAX_USER),
	NetMsgPreviewWaitLogin(Intents.NET_MSG_PREVIEW_WAIT_LOGIN),
	NetMsgPreviewOpenStream(Intents.NET_MSG_PREVIEW_OPEN_STREAM),
	NetMsgPreviewOpenStreamSuccess(Intents.NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS),
	NetMsgPreviewOpenStreamFail(Intents.NET_MSG_PREVIEW_OPEN_STREAM_FAIL),
	NetMsgPreviewStreamClosed(Intents.NET_MSG_PREVIEW_STREAM_CLOSED),
	NetMsgPreviewDevOffLine(Intents.NET_MSG_PREVIEW_DEV_OFF_LIVE),
	NetMsgPreviewDevOnLine(Intents.NET_MSG_PREVIEW_DEV_ON_LIVE),
	NetMsgPreviewCloseVideo(Intents.NET_MSG_PREVIEW_CLOSE_VIDEO),
	NetMsgPreviewMaxPrevNumErr(Intents.NET_MSG_PREVIEW_MAX_PREV_NUM_ERR),
	NetMsgRecordPlayClosed(Intents.NET_MSG_RECORD_PLAY_CLOSED),
	NetMsgRecordPlayNoData(Intents.NET_MSG_RECORD_PLAY_NO_DATA),
	NetMsgRecordPlayWaitLogin(Intents.NET_MSG_RECORD_PLAY_WAIT_LOGIN),
	NetMsgRecordPlayOpenStream(Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM),
	NetMsgRecordPlayOpenStreamSuccess(Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS),
	NetMsgRecordPlayOpenStreamFail(Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL),
	NetMsgRecordPlayMutexPlayback(Intents.NET_MSG_RECORD_PLAY_MUTEX_PLAYBACK),
	/**
	 * These take literal values 29 to 35. ordinal() differs from these numbers, so only getValue
	 * gives the native code.
	 */
	NetTypeP2P(29),
	NetTypeP2PRelay(30),
	MsgDevStatReport(31),
	NetMsgSearchDayDone(32),
	NetMsgSearchMonthDone(33),
	/**
	 * Reported when a local file has played to its end, as SCMediaPlayer describes.
	 */
	PlayMsgMediaEnd(34),
	NetMsgCrashReport(35);

	private final int value;

	PlayInfo(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
