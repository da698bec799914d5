/** Stand-in for Google Maps' GoogleMap: keeps its settings, camera and polylines; draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** In-memory map state. */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private boolean miUbicacion;
	private boolean trafico;
	private int tipo = MAP_TYPE_NORMAL;
	private LatLng objetivo;
	private float zoom = Float.NaN;
	private final List<Polyline> lineas = new ArrayList<>();

	GoogleMap() {
	}

	public void setMyLocationEnabled(boolean activo) {
		// No location permission check, unlike Google Maps, which throws SecurityException without
		// one.
		miUbicacion = activo;
	}

	public void setTrafficEnabled(boolean activo) {
		trafico = activo;
	}

	public void setMapType(int tipo) {
		this.tipo = tipo;
	}

	/** Takes the update's target, and its zoom unless that is NaN. */
	public void moveCamera(CameraUpdate cambio) {
		objetivo = cambio.getTarget();
		if (!Float.isNaN(cambio.getZoom())) {
			zoom = cambio.getZoom();
		}
	}

	/** Adds a line with the options' points as they are now; later changes to the options do not affect it. */
	public Polyline addPolyline(PolylineOptions opciones) {
		Polyline linea = new Polyline(lineas, opciones);
		synchronized (lineas) {
			lineas.add(linea);
		}
		return linea;
	}

	public boolean isMyLocationEnabled() {
		return miUbicacion;
	}

	public boolean isTrafficEnabled() {
		return trafico;
	}

	public int getMapType() {
		return tipo;
	}

	/** @return the camera's target, or null before the first move */
	public LatLng getCameraTarget() {
		return objetivo;
	}

	/** @return the camera's zoom, or NaN before any zoom was given */
	public float getCameraZoom() {
		return zoom;
	}

	/** @return a copy of the lines on the map, oldest first */
	public List<Polyline> getPolylines() {
		synchronized (lineas) {
			return new ArrayList<>(lineas);
		}
	}
}
