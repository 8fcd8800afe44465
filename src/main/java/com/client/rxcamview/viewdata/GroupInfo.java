package com.client.rxcamview.viewdata;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of an expandable list: a device, or the favorites group, with its children.
 */
public class GroupInfo {
	private String deviceName;
	private int dvrId;
	private boolean favorite; // the favorites group
	private boolean select;
	private List<ChildInfo> listChilds = new ArrayList<ChildInfo>();

	public GroupInfo(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public List<ChildInfo> getListChilds() {
		return listChilds;
	}
}
