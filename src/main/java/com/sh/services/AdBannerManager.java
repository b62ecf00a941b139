/*
 * Wraps a banner ad view in three steps that must run in order: init creates the view with banner
 * size and unit id, buildRequest prepares a request that registers test devices, and loadAd sends
 * that request to the view.
 */
package com.sh.services;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerManager {

	private AdView adView = null;
	private AdRequest adRequest = null;
	
	public AdView getAdView() {
		return adView;		
	}
	
	public void init(Context con, String adUnitId) {
		
		adView = new AdView(con);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(adUnitId);
	}
	
	public void buildRequest() {
		adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("YOUR_TEST_DEVICE_ID")
		.build();
	}
	
	public void loadAd() {
		adView.loadAd(adRequest);
	}
	
}
