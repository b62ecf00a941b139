// Stand-in for the Google Mobile Ads SDK's AdSize, which the registries here do not serve:
// only the banner size that AdBannerManager asks for.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp, heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
