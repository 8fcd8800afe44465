/*
 * Carries one expandable-list child's display and state fields, and copies them through a Parcel
 * in a fixed field order that the private constructor reads back.
 */
package com.client.rxcamview.viewdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A child of an expandable list: a channel of a device, or a day of local media with its files.
 * Parcelable because picked channels travel in a bundle (sel_list); the media list is not
 * parcelled.
 */
public class ChildInfo implements Parcelable {
	private String deviceName;
	private String name;
	private int channel;
	private String imageName;
	private int dvrId;
	private boolean online = true; // shown offline only when told so
	private int favoriteFlag; // 1 = favorite
	private boolean select;
	private boolean stop; // already playing in a window
	private String days = ""; // days with recordings, e.g. "1,3"
	private int channels; // channel mask of the last month search
	/**
	 * Lives only in this object: an unparcelled copy starts with a new, empty list.
	 */
	private List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

	/**
	 * Leaves dvrId at 0, online true and days empty; use the five-argument form when the device id
	 * is known.
	 */
	public ChildInfo(String deviceName, String name, int channel, String imageName) {
		this.deviceName = deviceName;
		this.name = name;
		this.channel = channel;
		this.imageName = imageName;
	}

	public ChildInfo(String deviceName, String name, int channel, String imageName, int dvrId) {
		this(deviceName, name, channel, imageName);
		this.dvrId = dvrId;
	}

	/**
	 * Java evaluates the this(...) arguments left to right, so the first five reads match the
	 * first five writes; every later read must keep writeToParcel's order or fields get each
	 * other's values.
	 */
	private ChildInfo(Parcel in) {
		this(in.readString(), in.readString(), in.readInt(), in.readString(), in.readInt());
		// Booleans travel as ints; any nonzero value reads as true.
		online = in.readInt() != 0;
		favoriteFlag = in.readInt();
		select = in.readInt() != 0;
		stop = in.readInt() != 0;
		// Unlike the field initializer, this can leave days null if null was written.
		days = in.readString();
		channels = in.readInt();
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getName() {
		return name;
	}

	public int getChannel() {
		return channel;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getFavoriteFlag() {
		return favoriteFlag;
	}

	public void setFavoriteFlag(int favoriteFlag) {
		this.favoriteFlag = favoriteFlag;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	/**
	 * Returns the live list, not a copy, so callers fill it in place.
	 */
	public List<MediaInfo> getMediaInfoList() {
		return mediaInfoList;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceName);
		dest.writeString(name);
		dest.writeInt(channel);
		dest.writeString(imageName);
		dest.writeInt(dvrId);
		dest.writeInt(online ? 1 : 0);
		dest.writeInt(favoriteFlag);
		dest.writeInt(select ? 1 : 0);
		dest.writeInt(stop ? 1 : 0);
		dest.writeString(days);
		dest.writeInt(channels);
	}

	/**
	 * Android finds this through the public static CREATOR field, so its name and modifiers must
	 * stay.
	 */
	public static final Parcelable.Creator<ChildInfo> CREATOR = new Parcelable.Creator<ChildInfo>() {
		@Override
		public ChildInfo createFromParcel(Parcel in) {
			return new ChildInfo(in);
		}

		@Override
		public ChildInfo[] newArray(int size) {
			return new ChildInfo[size];
		}
	};
}
