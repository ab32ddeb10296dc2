/*
 * Stand-in for the ad service's request (com.google.android.gms.ads), which can't be had here.
 * A request asks for nothing: every load fails with no fill.
 */
package com.google.android.gms.ads;

public class AdRequest {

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
