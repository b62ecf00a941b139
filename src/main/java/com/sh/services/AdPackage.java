/*
 * A plain holder for one ad entry read from the package list XML: its name, image source URL,
 * local image file name, display count and store link.
 */
package com.sh.services;

public class AdPackage {
	public int displayCount;
	public String name, imageUrl, imageName, storeUrl;
	
	public AdPackage(String name, String imageUrl, String imageName, int displayCount, String storeUrl) {
		this.name = name;
		this.imageUrl = imageUrl;
		this.imageName = imageName;
		this.displayCount = displayCount;
		this.storeUrl = storeUrl;
	}
}
