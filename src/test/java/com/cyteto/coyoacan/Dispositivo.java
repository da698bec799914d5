package com.cyteto.coyoacan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Lo que hace el dispositivo en las pruebas y en el arranque: deja correr el tiempo (los timers de
 * la app son hilos reales que publican en el hilo principal) y entrega posiciones del GPS.
 */
public class Dispositivo {

	/** Un proceso nuevo: el singleton CtrlPosicionamiento vuelve a crearse. */
	public static void reiniciar() throws Exception {
		Field instancia = CtrlPosicionamiento.class.getDeclaredField("INSTANCE");
		instancia.setAccessible(true);
		instancia.set(null, null);
	}

	/** Deja correr la app ms milisegundos, en tiempo real y en el reloj del hilo principal. */
	public static void correr(long ms) throws InterruptedException {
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
		shadowOf(lm).simulateLocation(fix);
		return fix;
	}
}
