package com.client.rxcamview.network;

import com.client.rxcamview.MobileAPI;
import com.client.rxcamview.customwidget.Intents;

/**
 * Pan/tilt/zoom commands for one channel of a device, sent with MobileAPI.ptzControl(dvrId, ch,
 * cmd, start, normalSpeed, rotateSpeed). flag is 0 while the button is held (the move starts or
 * goes on) and 1 when it is let go (the move stops), as the PTZ buttons report it. speed is the
 * speed of a move (1-8); the auto scan turns at that speed.
 */
public class PTZController {
	// Command codes of ptzControl.
	public static final int PTZ_UP = 0;
	public static final int PTZ_DOWN = 1;
	public static final int PTZ_LEFT = 2;
	public static final int PTZ_RIGHT = 3;
	public static final int PTZ_LEFT_UP = 4;
	public static final int PTZ_LEFT_DOWN = 5;
	public static final int PTZ_RIGHT_UP = 6;
	public static final int PTZ_RIGHT_DOWN = 7;
	public static final int PTZ_ZOOM_IN = 8;
	public static final int PTZ_ZOOM_OUT = 9;
	public static final int PTZ_FOCUS_NEAR = 10;
	public static final int PTZ_FOCUS_FAR = 11;
	public static final int PTZ_IRIS_OPEN = 12;
	public static final int PTZ_IRIS_CLOSE = 13;
	public static final int PTZ_AUTO_SCAN = 14;
	/** Saving a preset; going to one and deleting one are the next two codes (16, 17). */
	public static final int PTZ_PRESET_SET = 15;

	private final MobileAPI mobileApi;

	/** Making the SCDevice has fetched SCDevice.mobileApi, which carries the commands. */
	public PTZController(SCDevice scDevice) {
		this.mobileApi = SCDevice.mobileApi;
	}

	private int move(int dvrId, int channel, int cmd, int speed, int flag) {
		int start = flag == 0 ? 1 : 0;
		return mobileApi.ptzControl(dvrId, channel, cmd, start, speed, 0);
	}

	public int cameraZoomin(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_ZOOM_IN, speed, flag);
	}

	public int cameraZoomout(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_ZOOM_OUT, speed, flag);
	}

	public int cameraFocusFar(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_FOCUS_FAR, speed, flag);
	}

	public int cameraFocusNear(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_FOCUS_NEAR, speed, flag);
	}

	public int cameraIrisOpen(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_IRIS_OPEN, speed, flag);
	}

	public int cameraIrisClose(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_IRIS_CLOSE, speed, flag);
	}

	public int directionUp(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_UP, speed, flag);
	}

	public int directionDown(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_DOWN, speed, flag);
	}

	public int directionLeft(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_LEFT, speed, flag);
	}

	public int directionRight(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_RIGHT, speed, flag);
	}

	public int directionLeftUp(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_LEFT_UP, speed, flag);
	}

	public int directionLeftDown(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_LEFT_DOWN, speed, flag);
	}

	public int directionRightUp(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_RIGHT_UP, speed, flag);
	}

	public int directionRightDown(int dvrId, int channel, int speed, int flag) {
		return move(dvrId, channel, PTZ_RIGHT_DOWN, speed, flag);
	}

	/** The camera keeps turning until it is stopped; speed is its turning speed. */
	public int directionAutoScan(int dvrId, int channel, int speed, int flag) {
		int start = flag == 0 ? 1 : 0;
		return mobileApi.ptzControl(dvrId, channel, PTZ_AUTO_SCAN, start, 0, speed);
	}

	/**
	 * which: Intents.PTZ_SET saves the present view as preset index, PTZ_CALL goes to it, PTZ_DEL
	 * deletes it. The preset index travels as normalSpeed. A preset is done at once, whatever the
	 * flag; the same call twice does it again, which changes nothing. Returns -1 for another which.
	 */
	public int presetPoint(int dvrId, int channel, int which, int index, int flag) {
		if (which < Intents.PTZ_SET || which > Intents.PTZ_DEL) {
			return -1;
		}
		return mobileApi.ptzControl(dvrId, channel, PTZ_PRESET_SET + which - Intents.PTZ_SET, 1, index, 0);
	}
}
