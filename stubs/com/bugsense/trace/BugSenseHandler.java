/** Stand-in for BugSense's BugSenseHandler: keeps the API key, counts sessions and keeps the exceptions it is sent; reports nothing. */
package com.bugsense.trace;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Process-wide crash reporter that only records. */
public final class BugSenseHandler {

	private static String apiKey;
	private static int sesiones;
	private static final List<Exception> excepciones = new ArrayList<>();

	private BugSenseHandler() {
	}

	/** Keeps the API key and starts a session; the context is not kept. */
	public static synchronized void initAndStartSession(Context contexto, String clave) {
		apiKey = clave;
		sesiones++;
	}

	/** Starts a session; the context is not kept. */
	public static synchronized void startSession(Context contexto) {
		sesiones++;
	}

	/** Keeps the exception. */
	public static synchronized void sendException(Exception ex) {
		excepciones.add(ex);
	}

	/** @return the last API key given, or null */
	public static synchronized String getApiKey() {
		return apiKey;
	}

	/** @return how many sessions have been started */
	public static synchronized int getSessionCount() {
		return sesiones;
	}

	/** @return a copy of the exceptions sent, oldest first */
	public static synchronized List<Exception> getExceptions() {
		return new ArrayList<>(excepciones);
	}
}
