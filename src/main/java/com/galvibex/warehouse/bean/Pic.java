/*
 * Holds only the image address of one carousel picture.
 */
package com.galvibex.warehouse.bean;

/**
 * A picture of the home carousel.
 */
public class Pic {
	private String image_url;

	public String getImage_url() {
		return image_url;
	}
}
