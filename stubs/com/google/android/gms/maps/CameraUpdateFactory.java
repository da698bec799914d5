/** Stand-in for Google Maps' CameraUpdateFactory: makes CameraUpdates. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Factory of camera moves. */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** Moves to the point, keeping the current zoom. */
	public static CameraUpdate newLatLng(LatLng punto) {
		return new CameraUpdate(punto, Float.NaN);
	}

	/** Moves to the point at the given zoom. */
	public static CameraUpdate newLatLngZoom(LatLng punto, float zoom) {
		return new CameraUpdate(punto, zoom);
	}
}
