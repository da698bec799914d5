/*
 * Robolectric tests of how the app ends its process and of a screen rotation that must not end a
 * trip. Before each test a SecurityManager is installed that allows everything but turns
 * System.exit into SalidaDelProceso carrying the exit status, so the test JVM survives. After the
 * test the previous manager is put back. arrancar starts the main activity and checks that the
 * database is open and the notification is posted. verificarSalida checks the state after an exit:
 * status 0, database closed, notification gone and ServicioTaximetro stopped. Both exit tests
 * share this checking, and the rotation test checks that the meter keeps its state and keeps
 * charging.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class SalidaTest {

	/** System.exit se vuelve una excepcion, para ver que el proceso terminaria sin terminar las pruebas. */
	static class SalidaDelProceso extends SecurityException {
		/**
		 * The status given to System.exit; verificarSalida requires 0.
		 */
		final int estado;
		SalidaDelProceso(int estado) { this.estado = estado; }
	}

	/**
	 * Holds whatever manager was installed before the test, so quitarGuardia can restore it. On
	 * recent JDKs System.setSecurityManager throws UnsupportedOperationException unless the JVM
	 * runs with java.security.manager=allow.
	 */
	@SuppressWarnings("removal")
	private SecurityManager anterior;

	@SuppressWarnings("removal")
	@Before
	public void procesoNuevo() throws Exception {
		Dispositivo.reiniciar();
		anterior = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Both checkPermission overrides grant everything, so only exits are intercepted. The
			// default manager would otherwise check each permission Robolectric and the app need
			// against the policy.
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkPermission(Permission perm, Object context) { }
			// Throwing here stops Runtime.exit before the JVM halts. The exception then travels up
			// through the app's code to the test's catch.
			@Override public void checkExit(int estado) { throw new SalidaDelProceso(estado); }
		});
	}

	@SuppressWarnings("removal")
	@After
	public void quitarGuardia() {
		// Without this, later tests in the same JVM would keep the exit guard.
		System.setSecurityManager(anterior);
	}

	/** Arranca la app y deja que el servicio levante la notificacion y los fragmentos abran la BD. */
	private AndroidTabLayoutActivity arrancar() throws Exception {
		AndroidTabLayoutActivity app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		// The two assertions after this check that 1500 was long enough for the startup work.
		Dispositivo.correr(1500);
		CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();
		assertTrue(cp.db.isOpen());
		assertNotNull(notificaciones().getNotification(Constantes.NOTIFICACION_ID));
		return app;
	}

	private static org.robolectric.shadows.ShadowNotificationManager notificaciones() {
		// Notifications posted by the app are looked up by Constantes.NOTIFICACION_ID; after
		// cancellation the lookup gives null.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static void verificarSalida(SalidaDelProceso salida) throws Exception {
		assertEquals(0, salida.estado);
		CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();
		assertFalse(cp.db.isOpen());
		assertNull(notificaciones().getNotification(Constantes.NOTIFICACION_ID));
		// getNextStoppedService takes the oldest recorded stopService intent off Robolectric's
		// list, or gives null when none was recorded.
		Intent detenido = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertNotNull(detenido);
		assertEquals(ServicioTaximetro.class.getName(), detenido.getComponent().getClassName());
	}

	@Test
	public void salirDelMenuCierraTodoYTerminaElProceso() throws Exception {
		AndroidTabLayoutActivity app = arrancar();
		CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();
		// The wake lock is held while the app runs, and the menu exit releases it.
		assertTrue(cp.mWakeLock.isHeld());
		try {
			// If the exit path never reaches System.exit, the call returns and fail reports it.
			shadowOf(app).clickMenuItem(R.id.menu_salir);
			fail("El proceso debia terminar");
		} catch (SalidaDelProceso salida) {
			verificarSalida(salida);
		}
		assertFalse(cp.mWakeLock.isHeld());
	}

	@Test
	public void atrasPreguntaNoSeQuedaYSiSale() throws Exception {
		AndroidTabLayoutActivity app = arrancar();
		CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();

		app.onBackPressed();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.txtTituloSalir), shadowOf(dialogo).getTitle().toString());
		assertEquals(app.getString(R.string.txtQuiereSalir), shadowOf(dialogo).getMessage().toString());
		assertEquals(app.getString(R.string.txtOpcNO), dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// No must close the dialog and leave everything running, as the next three assertions
		// check.
		dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialogo.isShowing());
		assertTrue(cp.db.isOpen());
		assertNotNull(notificaciones().getNotification(Constantes.NOTIFICACION_ID));
		// Null means nothing was stopped, which also leaves the stop list empty for the Yes round
		// below.
		assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStoppedService());

		app.onBackPressed();
		dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.txtOpcSi), dialogo.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		try {
			dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The exit may run in work posted by the click, so the idle sits inside the try as
			// well.
			shadowOf(Looper.getMainLooper()).idle();
			fail("El proceso debia terminar");
		} catch (SalidaDelProceso salida) {
			verificarSalida(salida);
		}
		// La salida con atras no suelta el wake lock: el proceso termina con el.
		assertTrue(cp.mWakeLock.isHeld());
	}

	@Test
	public void girarLaPantallaNoTerminaElViaje() throws Exception {
		ActivityController<AndroidTabLayoutActivity> control = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup();
		// Configures the tariffs, gives a first GPS fix and lets the app settle before the trip
		// starts.
		Dispositivo.configurarTarifas(control.get(), R.string.txtOpcComboMx, "Cd. Mexico Taxi Libre");
		Dispositivo.gps(19.3467, -99.1617, 10f);
		Dispositivo.correr(1500);
		// Starts the meter, so activarTaximetro is what the rotation must preserve.
		control.get().findViewById(R.id.btnInicTaxi).performClick();
		// Ir a Twitter y volver quita la vista del mapa y la crea otra vez.
		control.get().getActionBar().setSelectedNavigationItem(2);
		Dispositivo.correr(1500);
		control.get().getActionBar().setSelectedNavigationItem(1);
		Dispositivo.correr(1500);
		// Girar el dispositivo: la actividad y sus fragmentos se crean de nuevo.
		control.recreate();
		Dispositivo.correr(1500);
		CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();
		assertTrue(cp.activarTaximetro);
		// A fix 0.003° further north, about 333.6 m at 111194.93 m per degree, has to be charged
		// by the meter that kept running.
		Dispositivo.gps(19.3497, -99.1617, 10f);
		Dispositivo.correr(2500);
		// The fare shows on the rebuilt activity's view, so the new fragments are wired to the
		// same singleton.
		assertEquals("$ 9.81", ((TextView) control.get().findViewById(R.id.txtCosto)).getText().toString());
		assertTrue(cp.db.isOpen());
		assertNotNull(notificaciones().getNotification(Constantes.NOTIFICACION_ID));
	}
}
