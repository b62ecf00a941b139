package com.sh.services;

public class AdPackage {
	public int displayCount;
	public String name, imageUrl, imageName, storeUrl;
	
	public AdPackage(String name, String url, String imageName, int count, String storeUrl) {
		this.name = name;
		this.imageUrl = url;
		this.imageName = imageName;
		this.displayCount = count;
		this.storeUrl = storeUrl;
	}
}
