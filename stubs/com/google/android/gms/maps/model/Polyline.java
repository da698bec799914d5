/** Stand-in for Google Maps' Polyline: a line on a map, fixed when it was added; draws nothing. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line kept in its map's list until removed. */
public final class Polyline {

	private final List<Polyline> lineasDelMapa;
	private final List<LatLng> puntos;
	private final float ancho;
	private final int color;

	/**
	 * Used by GoogleMap.addPolyline: copies the options' current points, width and color.
	 * The caller puts the line in lineasDelMapa.
	 */
	public Polyline(List<Polyline> lineasDelMapa, PolylineOptions opciones) {
		this.lineasDelMapa = lineasDelMapa;
		this.puntos = opciones.getPoints();
		this.ancho = opciones.getWidth();
		this.color = opciones.getColor();
	}

	/** Takes the line off its map; calling it again does nothing. */
	public void remove() {
		synchronized (lineasDelMapa) {
			lineasDelMapa.remove(this);
		}
	}

	/** @return a copy of the points the line was drawn with */
	public List<LatLng> getPoints() {
		return new ArrayList<>(puntos);
	}

	public float getWidth() {
		return ancho;
	}

	public int getColor() {
		return color;
	}
}
