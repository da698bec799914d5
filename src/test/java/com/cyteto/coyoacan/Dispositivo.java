/*
 * Test helper that plays the device for the Robolectric tests and for Arranque. It resets the
 * app's static state, drives the options screen, lets time pass and hands in GPS fixes. Tests call
 * reiniciar first, start the activity, then alternate gps and correr. A fix only shows on screen
 * after correr has given the timer threads real time and drained the main looper.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Timer;

/**
 * Lo que hace el dispositivo en las pruebas y en el arranque: deja correr el tiempo (los timers de
 * la app son hilos reales que publican en el hilo principal) y entrega posiciones del GPS.
 */
public class Dispositivo {

	/**
	 * Un proceso nuevo: el singleton CtrlPosicionamiento vuelve a crearse y los timers estaticos de
	 * la app tambien, asi los de una prueba anterior ya no corren.
	 */
	public static void reiniciar() throws Exception {
		// The field names must match the app's exactly, or getDeclaredField throws
		// NoSuchFieldException.
		Field instancia = CtrlPosicionamiento.class.getDeclaredField("INSTANCE");
		instancia.setAccessible(true);
		instancia.set(null, null);
		for (Class<?> clase : new Class<?>[] { ActividadInicio.class, ActividadMapas.class, ServicioTaximetro.class }) {
			Field timer = clase.getDeclaredField("timer");
			timer.setAccessible(true);
			((Timer) timer.get(null)).cancel();
			timer.set(null, new Timer());
		}
		// A test that wants a geocoder answer must set one after this reset.
		GeocoderDelDispositivo.direcciones = Collections.emptyList();
	}

	/** Abre las opciones como la app: con el elemento de configuracion del menu. */
	public static ActividadOpciones abrirOpciones(Activity app) {
		shadowOf(app).clickMenuItem(R.id.menu_configuracion);
		// Clicking the item only records the intent in the shadow, so the options activity is
		// built and set up by hand from that intent.
		return Robolectric.buildActivity(ActividadOpciones.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/** Configura las tarifas como el usuario: opciones, region, perfil de ciudad, atras y si. */
	public static void configurarTarifas(Activity app, int region, String perfil) {
		ActividadOpciones opciones = abrirOpciones(app);
		elegir((Spinner) opciones.findViewById(R.id.cboCustomRegion), opciones.getString(region));
		elegir((Spinner) opciones.findViewById(R.id.cboPerfilCiudad), perfil);
		// Back raises the save dialog. Pressing yes and draining the looper lets the save and
		// finish run before isFinishing is checked.
		opciones.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(opciones.isFinishing());
	}

	/**
	 * Selects the first entry whose toString equals the label exactly, then drains the main looper
	 * so the selection listener runs. The test fails when no entry matches.
	 */
	private static void elegir(Spinner combo, String etiqueta) {
		for (int i = 0; i < combo.getCount(); i++) {
			if (combo.getItemAtPosition(i).toString().equals(etiqueta)) {
				combo.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("No esta en el combo: " + etiqueta);
	}

	/** Deja correr la app ms milisegundos, en tiempo real y en el reloj del hilo principal. */
	public static void correr(long ms) throws InterruptedException {
		// Sleeps and advances the looper clock in 100 ms steps so timer threads and posted
		// main-thread work can interleave. ms is rounded up to a step: 250 runs three steps, 300
		// ms in all, and 0 runs none.
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Entrega una posicion del proveedor GPS con la precision dada, en metros. */
	public static Location gps(double lat, double lng, float precision) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(precision);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The shadow LocationManager hands the fix to the listeners the app has registered.
		shadowOf(lm).simulateLocation(fix);
		return fix;
	}
}
