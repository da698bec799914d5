/** Stand-in for Google Analytics v3's Tracker: keeps the fields it is set and the hits it is sent; sends nothing. */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Records analytics fields and hits in memory. */
public class Tracker {

	private final Map<String, String> campos = new HashMap<>();
	private final List<Map<String, String>> enviados = new ArrayList<>();

	Tracker() {
	}

	/** Keeps a field (e.g. "&cd", the screen name) for later hits. */
	public synchronized void set(String clave, String valor) {
		campos.put(clave, valor);
	}

	/** Keeps a copy of the hit; nothing leaves the device. */
	public synchronized void send(Map<String, String> hit) {
		// Unlike Google Analytics' Tracker, which adds the set fields to each hit, this stores the
		// hit alone.
		enviados.add(new HashMap<>(hit));
	}

	/** @return a copy of the fields set so far */
	public synchronized Map<String, String> getFields() {
		return new HashMap<>(campos);
	}

	/** @return a copy of the hits sent so far, oldest first */
	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<>(enviados);
	}
}
