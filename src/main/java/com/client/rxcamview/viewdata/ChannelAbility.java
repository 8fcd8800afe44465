/*
 * Holds one channel's online state and ability flags as plain booleans; all start false until set.
 */
package com.client.rxcamview.viewdata;

import java.io.Serializable;

/**
 * Abilities of one channel, decoded by DevicesManager from the channel's ability bits (bit 0 main
 * stream, 1 sub stream, 2 snap stream, 3 OSD, ...). Serializable because it is held by a
 * serialized EyeHomeDevice.
 */
public class ChannelAbility implements Serializable {
	/**
	 * Kept at 1 so devices serialized earlier still read back; changing it makes those fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Independent of the ability flags: a channel can have abilities and still be offline.
	 */
	private boolean status; // channel online
	/**
	 * Default serialization matches fields by name, so renaming a field drops its saved value to
	 * false on read.
	 */
	private boolean mainStreamAbility;
	private boolean subStreamAbility;
	private boolean snapStreamAbility;
	/**
	 * The all-caps names here and below are part of the serialized form, so they stay as they are;
	 * their getters and setters follow them.
	 */
	private boolean OSDAbility;
	private boolean colorAbility;
	private boolean timeAbility;
	private boolean coverAbility;
	private boolean motionSetAbility;
	private boolean motionAreaAbility;
	private boolean IOAbility;
	private boolean PTZAbility;
	private boolean imageAbility;
	private boolean TIIPCAbility;

	public boolean isStatus() {
		return status;
	}

	/**
	 * Every setter's parameter shadows its field, so dropping this. would assign the parameter to
	 * itself and leave the flag unchanged.
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isMainStreamAbility() {
		return mainStreamAbility;
	}

	public void setMainStreamAbility(boolean mainStreamAbility) {
		this.mainStreamAbility = mainStreamAbility;
	}

	public boolean isSubStreamAbility() {
		return subStreamAbility;
	}

	public void setSubStreamAbility(boolean subStreamAbility) {
		this.subStreamAbility = subStreamAbility;
	}

	public boolean isSnapStreamAbility() {
		return snapStreamAbility;
	}

	public void setSnapStreamAbility(boolean snapStreamAbility) {
		this.snapStreamAbility = snapStreamAbility;
	}

	public boolean isOSDAbility() {
		return OSDAbility;
	}

	public void setOSDAbility(boolean OSDAbility) {
		this.OSDAbility = OSDAbility;
	}

	public boolean isColorAbility() {
		return colorAbility;
	}

	public void setColorAbility(boolean colorAbility) {
		this.colorAbility = colorAbility;
	}

	public boolean isTimeAbility() {
		return timeAbility;
	}

	public void setTimeAbility(boolean timeAbility) {
		this.timeAbility = timeAbility;
	}

	public boolean isCoverAbility() {
		return coverAbility;
	}

	public void setCoverAbility(boolean coverAbility) {
		this.coverAbility = coverAbility;
	}

	public boolean isMotionSetAbility() {
		return motionSetAbility;
	}

	public void setMotionSetAbility(boolean motionSetAbility) {
		this.motionSetAbility = motionSetAbility;
	}

	public boolean isMotionAreaAbility() {
		return motionAreaAbility;
	}

	public void setMotionAreaAbility(boolean motionAreaAbility) {
		this.motionAreaAbility = motionAreaAbility;
	}

	public boolean isIOAbility() {
		return IOAbility;
	}

	public void setIOAbility(boolean IOAbility) {
		this.IOAbility = IOAbility;
	}

	public boolean isPTZAbility() {
		return PTZAbility;
	}

	public void setPTZAbility(boolean PTZAbility) {
		this.PTZAbility = PTZAbility;
	}

	public boolean isImageAbility() {
		return imageAbility;
	}

	public void setImageAbility(boolean imageAbility) {
		this.imageAbility = imageAbility;
	}

	public boolean isTIIPCAbility() {
		return TIIPCAbility;
	}

	/**
	 * Like every setter here, only stores the flag; nothing checks it against the other abilities.
	 */
	public void setTIIPCAbility(boolean TIIPCAbility) {
		this.TIIPCAbility = TIIPCAbility;
	}
}
