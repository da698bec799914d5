/** Stand-in for Google Analytics v3's EasyTracker: one Tracker per process that also notes which activities are started; sends nothing. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The process-wide Tracker, plus the activities started and not yet stopped. */
public class EasyTracker extends Tracker {

	private static EasyTracker instancia;

	private final List<String> actividades = new ArrayList<>();

	private EasyTracker() {
	}

	/** @return the shared instance; the context is not kept */
	public static synchronized EasyTracker getInstance(Context contexto) {
		if (instancia == null) {
			instancia = new EasyTracker();
		}
		return instancia;
	}

	/** Notes the activity's class name as started. */
	public synchronized void activityStart(Activity actividad) {
		actividades.add(actividad.getClass().getName());
	}

	/** Forgets one start of the activity's class. */
	public synchronized void activityStop(Activity actividad) {
		actividades.remove(actividad.getClass().getName());
	}

	/** @return class names of the activities started and not yet stopped */
	public synchronized List<String> getStartedActivities() {
		return new ArrayList<>(actividades);
	}
}
