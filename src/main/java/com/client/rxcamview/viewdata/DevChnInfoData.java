package com.client.rxcamview.viewdata;

import java.io.Serializable;

/**
 * Status of one remote channel, held by RemoteChnStatusRptData. The native code sets the fields
 * by name; DevicesManager updates them from DevStatRptData.
 */
public class DevChnInfoData implements Serializable {
	private static final long serialVersionUID = 1L;
	private int abilities; // ability bits, bit k = ability k
	private int curChnState; // 2 = online
	private int protocolType;

	public int getAbilities() {
		return abilities;
	}

	public void setAbilities(int abilities) {
		this.abilities = abilities;
	}

	public int getCurChnState() {
		return curChnState;
	}

	public void setCurChnState(int curChnState) {
		this.curChnState = curChnState;
	}

	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}
}
