/*
 * Robolectric tests of the taximeter tab through the whole tab activity: simulated GPS fixes and
 * clock advances from Dispositivo drive the controller, and assertions read the start button, the
 * fare and distance displays, the ongoing notification and the CtrlPosicionamiento singleton. A
 * trip test also binds to ServicioTaximetro to check that positions reach the service's own
 * listener.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/** Pestaña del taximetro: espera del GPS, inicio sin tarifas y un viaje medido por el servicio. */
@RunWith(RobolectricTestRunner.class)
public class ActividadInicioTest {

	private AndroidTabLayoutActivity app;
	private Button boton;

	@Before
	public void procesoNuevo() throws Exception {
		Dispositivo.reiniciar();
		app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		boton = (Button) app.findViewById(R.id.btnInicTaxi);
		// Lets start-up tasks run before each test.
		Dispositivo.correr(500);
	}

	@Test
	public void elBotonEsperaUnaPosicionGpsDeVeinteMetros() throws Exception {
		// A 50 m GPS fix and a 5 m network fix both leave the button waiting: only a GPS fix of 20
		// m or better enables it, and exactly 20 m is enough.
		Dispositivo.gps(19.3467, -99.1617, 50f);
		Location red = new Location(LocationManager.NETWORK_PROVIDER);
		red.setLatitude(19.3467);
		red.setLongitude(-99.1617);
		red.setAccuracy(5f);
		// Stamped with the current time, so its age can't be why it is ignored.
		red.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(red);
		Dispositivo.correr(1500);
		assertEquals(app.getString(R.string.txtEsperandoGPS), boton.getText().toString());
		assertFalse(boton.isEnabled());

		Dispositivo.gps(19.3467, -99.1617, 20f);
		Dispositivo.correr(1500);
		assertEquals(app.getString(R.string.btnTaximetroActivar), boton.getText().toString());
		assertTrue(boton.isEnabled());
	}

	@Test
	public void sinTarifasElBotonLlevaALasOpciones() throws Exception {
		Dispositivo.gps(19.3467, -99.1617, 10f);
		Dispositivo.correr(1500);
		// After the reset no fares are stored, so the click asks for configuration instead of
		// starting.
		boton.performClick();
		AlertDialog aviso = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.txtNecesitaConfigurarTaximetro), shadowOf(aviso).getMessage().toString());
		aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActividadOpciones.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Returning from options leaves the taximeter off and the label unchanged.
		Dispositivo.correr(1500);
		assertFalse(CtrlPosicionamiento.getInstance().activarTaximetro);
		assertEquals(app.getString(R.string.btnTaximetroActivar), boton.getText().toString());
	}

	@Test
	public void viajeEnCiudadDeMexico() throws Exception {
		Dispositivo.configurarTarifas(app, R.string.txtOpcComboMx, "Cd. Mexico Taxi Libre");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ongoing notification is already posted before the trip; the end of the test checks
		// that stopping removes it.
		Notification aviso = shadowOf(nm).getNotification(Constantes.NOTIFICACION_ID);
		assertTrue((aviso.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		TextView costo = (TextView) app.findViewById(R.id.txtCosto);
		TextView distancia = (TextView) app.findViewById(R.id.txtDistancia);
		Dispositivo.gps(19.3467, -99.1617, 10f);
		Dispositivo.correr(1500);
		boton.performClick();
		Dispositivo.correr(1500);
		// The preset's starting fare is shown after one clock advance, before any movement.
		assertEquals("$ 8.74", costo.getText().toString());
		// Cada posicion queda a unos 334 m de la anterior: una tarifa parcial por cada 250 m.
		Dispositivo.gps(19.3497, -99.1617, 10f);
		Dispositivo.correr(2500);
		// Una posicion de 50 m no cuenta.
		Dispositivo.gps(19.4000, -99.1617, 50f);
		Dispositivo.correr(2500);
		// Only the two 10 m fixes count: 2 × about 333.6 m gives the 667 m shown, so the far 50 m
		// fix added nothing.
		Location ultima = Dispositivo.gps(19.3527, -99.1617, 10f);
		Dispositivo.correr(2500);
		assertEquals("$ 10.88", costo.getText().toString());
		assertEquals("667 m", distancia.getText().toString());
		// Both displays use the LED font asset.
		assertEquals("Font/LED.ttf", shadowOf(costo.getTypeface()).getFontDescription().getFamilyName());
		assertEquals("Font/LED.ttf", shadowOf(distancia.getTypeface()).getFontDescription().getFamilyName());
		// La posicion llego al escucha del propio servicio.
		assertEquals(ultima.getLatitude(), servicio().getLocation().getLatitude(), 1e-9);

		// A second click ends the trip, restores the label and removes the notification.
		boton.performClick();
		Dispositivo.correr(1500);
		assertFalse(CtrlPosicionamiento.getInstance().activarTaximetro);
		assertEquals(app.getString(R.string.btnTaximetroActivar), boton.getText().toString());
		assertNull(shadowOf(nm).getNotification(Constantes.NOTIFICACION_ID));
	}

	@Test
	public void coreaEmpiezaConLaTarifaBase() throws Exception {
		Dispositivo.configurarTarifas(app, R.string.txtOpcComboKo, "서울특별시 - Seoul Regular");
		Dispositivo.gps(37.5665, 126.9780, 10f);
		Dispositivo.correr(1500);
		boton.performClick();
		Dispositivo.correr(1500);
		// The base fare is shown at once, with a thousands separator and two decimals.
		assertEquals("$ 3,000.00", ((TextView) app.findViewById(R.id.txtCosto)).getText().toString());
	}

	@Test
	public void colombiaAlternaDineroYUnidades() throws Exception {
		Dispositivo.configurarTarifas(app, R.string.txtOpcComboCo, "Bogota");
		Dispositivo.gps(4.6097, -74.0817, 10f);
		Dispositivo.correr(1500);
		boton.performClick();
		TextView costo = (TextView) app.findViewById(R.id.txtCosto);
		// 2000 / 78 is 25.64, shown as 25, so units are truncated; 25 one-second ticks span at
		// least two 10 s boundaries, and the loop stops early once both forms are seen.
		Set<String> vistos = new HashSet<String>();
		// 2000 / 78 unidades; la pantalla cambia cuando el tiempo total es multiplo de 10 s.
		for (int s = 0; s < 25 && vistos.size() < 2; s++) {
			Dispositivo.correr(1000);
			vistos.add(costo.getText().toString());
		}
		assertTrue(vistos.toString(), vistos.contains("$ 2,000.00"));
		assertTrue(vistos.toString(), vistos.contains("25 " + app.getString(R.string.lblUnidad)));
	}


	/** El servicio que la app ya tiene creado, como lo entrega bindService. */
	private ServicioTaximetro servicio() {
		// One-element array because the anonymous connection can only write to an effectively
		// final local.
		final ServicioTaximetro[] enlazado = new ServicioTaximetro[1];
		app.bindService(new Intent(app, ServicioTaximetro.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName nombre, IBinder binder) {
				enlazado[0] = ((ServicioTaximetro.LocalBinder) binder).getService();
			}
			public void onServiceDisconnected(ComponentName nombre) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback is delivered on the main looper; without idling, enlazado[0]
		// would still be null.
		shadowOf(Looper.getMainLooper()).idle();
		return enlazado[0];
	}
}
