/** Stand-in for Google Maps' PolylineOptions: collects the points, width and color of a line to draw. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Mutable description of a polyline; setters return this for chaining. */
public final class PolylineOptions {

	private final List<LatLng> puntos = new ArrayList<>();
	private float ancho = 10f;
	private int color = 0xff000000;

	/** Appends a point. */
	public synchronized PolylineOptions add(LatLng punto) {
		puntos.add(punto);
		return this;
	}

	/** Sets the width in pixels (10 unless set). */
	public synchronized PolylineOptions width(float ancho) {
		this.ancho = ancho;
		return this;
	}

	/** Sets the ARGB color (opaque black unless set). */
	public synchronized PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** @return a copy of the points added so far */
	public synchronized List<LatLng> getPoints() {
		return new ArrayList<>(puntos);
	}

	public synchronized float getWidth() {
		return ancho;
	}

	public synchronized int getColor() {
		return color;
	}
}
