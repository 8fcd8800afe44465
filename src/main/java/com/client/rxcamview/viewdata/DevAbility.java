package com.client.rxcamview.viewdata;

import java.util.ArrayList;

/**
 * Abilities of a device (types 1 and 6): DevicesManager sets each flag when any channel has it
 * (status: some channel online) and adds one ChannelAbility per channel, in channel order.
 * Serializable because it is held by a serialized EyeHomeDevice.
 */
public class DevAbility extends ChannelAbility {
	private static final long serialVersionUID = 1L;
	private ArrayList<ChannelAbility> chnAbilityList = new ArrayList<ChannelAbility>(); // index = channel

	public ArrayList<ChannelAbility> getChnAbilityList() {
		return chnAbilityList;
	}
}
