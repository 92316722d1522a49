// Stand-in for the ad SDK's request: it only carries the location that WordsFree sets.
package com.google.ads;

import android.location.Location;

public class AdRequest {
	public enum ErrorCode {
		/**
		 * Only NO_FILL exists here. The real SDK has more error codes.
		 */
		NO_FILL
	}

	private Location location;

	public void setLocation(Location location) {
		this.location = location;
	}
}
