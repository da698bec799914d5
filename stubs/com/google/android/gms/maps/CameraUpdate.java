/** Stand-in for Google Maps' CameraUpdate: where to point the camera, made by CameraUpdateFactory. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera target and zoom; a NaN zoom means "keep the current zoom". */
public final class CameraUpdate {

	private final LatLng objetivo;
	private final float zoom;

	CameraUpdate(LatLng objetivo, float zoom) {
		this.objetivo = objetivo;
		this.zoom = zoom;
	}

	public LatLng getTarget() {
		return objetivo;
	}

	/** @return the zoom, or NaN to leave it unchanged */
	public float getZoom() {
		return zoom;
	}
}
