package com.client.rxcamview.viewdata;

import com.client.rxcamview.network.UserRightParam;

import java.io.Serializable;

/**
 * One device user, from the native getUserParameter and sent back by setUserParameter; the native
 * code reads and writes the fields by name and text values are bytes. Serializable because the
 * list travels in a bundle.
 */
public class ConfUserData implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] userName;
	private byte[] password;
	private byte[] password2;
	private byte[] c32Password;
	private byte[] c32Password2;
	private int haveSwitch;
	private int haveUser; // 1 = user active
	private UserRightParam userRights;

	public byte[] getUserName() {
		return userName;
	}

	public void setUserName(byte[] userName) {
		this.userName = userName;
	}

	public byte[] getPassword() {
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public void setPassword2(byte[] password2) {
		this.password2 = password2;
	}

	public byte[] getC32Password() {
		return c32Password;
	}

	public void setC32Password(byte[] c32Password) {
		this.c32Password = c32Password;
	}

	public void setC32Password2(byte[] c32Password2) {
		this.c32Password2 = c32Password2;
	}

	public int getHaveSwitch() {
		return haveSwitch;
	}

	public void setHaveSwitch(int haveSwitch) {
		this.haveSwitch = haveSwitch;
	}

	public int getHaveUser() {
		return haveUser;
	}

	public void setHaveUser(int haveUser) {
		this.haveUser = haveUser;
	}

	public UserRightParam getUserRights() {
		return userRights;
	}
}
