// Stand-in for the Google Mobile Ads SDK's AdRequest, which the registries here do not serve:
// a request built by AdRequest.Builder; the stand-in sends it nowhere.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
