/** Stand-in for Google Analytics v3's MapBuilder: builds the parameter map of an event or app-view hit. */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/** Collects hit parameters under their "&" keys. */
public class MapBuilder {

	private final Map<String, String> parametros = new HashMap<>();

	private MapBuilder(String tipo) {
		parametros.put("&t", tipo);
	}

	/**
	 * Starts an event hit ("&t"="event"). Category, action, label and value go under
	 * "&ec", "&ea", "&el" and "&ev"; null arguments are left out.
	 */
	public static MapBuilder createEvent(String categoria, String accion, String etiqueta, Long valor) {
		MapBuilder mb = new MapBuilder("event");
		mb.poner("&ec", categoria);
		mb.poner("&ea", accion);
		mb.poner("&el", etiqueta);
		mb.poner("&ev", valor == null ? null : valor.toString());
		return mb;
	}

	/** Starts an app-view hit ("&t"="appview"). */
	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	/** @return a new map with the parameters given so far */
	public Map<String, String> build() {
		return new HashMap<>(parametros);
	}

	private void poner(String clave, String valor) {
		if (valor != null) {
			parametros.put(clave, valor);
		}
	}
}
