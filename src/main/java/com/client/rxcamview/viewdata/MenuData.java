package com.client.rxcamview.viewdata;

/**
 * One entry of the main menu: its label and the normal and selected icon drawables. The normal
 * drawable id also identifies the entry.
 */
public class MenuData {
	private String name;
	private int image;
	private int imagePre;

	public MenuData(String name, int image, int imagePre) {
		this.name = name;
		this.image = image;
		this.imagePre = imagePre;
	}

	public String getName() {
		return name;
	}

	public int getImage() {
		return image;
	}

	public int getImagePre() {
		return imagePre;
	}
}
