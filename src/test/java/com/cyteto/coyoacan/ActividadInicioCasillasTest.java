/*
 * Robolectric tests that drive the whole tab activity by clicks and simulated GPS, then check the
 * CtrlPosicionamiento singleton fields and the dialogs raised. Each test starts from a reset, a
 * freshly built activity and 500 ms of simulated time, and reaches the taximeter fragment through
 * the fragment manager. Dialog helpers click the positive button and idle the main looper so
 * posted work runs before assertions.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;

/** Casillas de tarifa nocturna y de pantalla encendida, y aviso de GPS apagado del taximetro. */
@RunWith(RobolectricTestRunner.class)
public class ActividadInicioCasillasTest {

	private AndroidTabLayoutActivity app;
	private ActividadInicio inicio;
	private CtrlPosicionamiento cp;

	@Before
	public void procesoNuevo() throws Exception {
		// Runs before the activity is built, so whatever it resets is in place when the activity
		// starts.
		Dispositivo.reiniciar();
		app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		cp = CtrlPosicionamiento.getInstance();
		// If no taximeter fragment is attached, inicio stays null and vista fails with a
		// NullPointerException.
		for (Fragment f : app.getSupportFragmentManager().getFragments())
			if (f instanceof ActividadInicio)
				inicio = (ActividadInicio) f;
		// Lets tasks scheduled during start-up run before the test begins.
		Dispositivo.correr(500);
	}

	@Test
	public void tarifaNocturnaConfiguradaSeCobraEnElSiguienteViaje() throws Exception {
		// Se configuran las tarifas en la pantalla de opciones, abierta desde el menu.
		ActividadOpciones opciones = Dispositivo.abrirOpciones(app);
		((TextView) opciones.findViewById(R.id.txtCargoIni)).setText("10");
		((TextView) opciones.findViewById(R.id.txtCargoParc)).setText("1");
		((TextView) opciones.findViewById(R.id.txtPorcNocturno)).setText("20");
		// Edited fields make back ask to save; accepting stores them, finishes the screen and
		// updates the controller at once.
		opciones.onBackPressed();
		aceptar(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(opciones.isFinishing());
		assertEquals(20.0, cp.porcTarifaNocturna, 0.0);

		// A 10 m fix is precise enough to enable the start button.
		Dispositivo.gps(19.3467, -99.1617, 10f);
		Dispositivo.correr(1500);
		CheckBox nocturna = (CheckBox) vista(R.id.checkTarifaNocturna);
		nocturna.performClick();
		assertTrue(nocturna.isChecked());
		assertTrue(cp.cobrarTarifaNocturna);

		// El viaje arranca con la tarifa inicial y el recargo: 10 * 1.2.
		vista(R.id.btnInicTaxi).performClick();
		assertTrue(cp.activarTaximetro);
		assertEquals(12.0, cp.totalPagar, 0.001);

		// Con el taximetro corriendo el clic se deshace.
		nocturna.performClick();
		assertTrue(nocturna.isChecked());
		assertTrue(cp.cobrarTarifaNocturna);

		// The second click stops the taximeter; with it stopped the checkbox toggles normally, so
		// the next click unchecks it and clears the flag.
		vista(R.id.btnInicTaxi).performClick();
		nocturna.performClick();
		assertFalse(nocturna.isChecked());
		assertFalse(cp.cobrarTarifaNocturna);
	}

	@Test
	public void sinTarifaNocturnaPideConfigurarla() throws Exception {
		// After the reset no night rate is stored, so the click is undone and a dialog asks to
		// configure one.
		CheckBox nocturna = (CheckBox) vista(R.id.checkTarifaNocturna);
		nocturna.performClick();
		assertFalse(nocturna.isChecked());
		assertFalse(cp.cobrarTarifaNocturna);

		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		assertEquals(app.getString(R.string.mensajeNoTarifaNocturna), shadowOf(dialogo).getMessage().toString());
		aceptar(dialogo);
		assertEquals(ActividadOpciones.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mantenerPantallaSueltaYTomaElWakeLock() throws Exception {
		// The controller already holds the wake lock created at start-up, and the keep-screen box
		// starts checked.
		assertSame(cp.mWakeLock, ShadowPowerManager.getLatestWakeLock());
		assertTrue(cp.mWakeLock.isHeld());
		CheckBox luz = (CheckBox) vista(R.id.chkBloquearMapa);
		assertTrue(luz.isChecked());

		// Each click toggles the lock: unchecking releases it, checking acquires it again.
		luz.performClick();
		assertFalse(cp.mWakeLock.isHeld());
		luz.performClick();
		assertTrue(cp.mWakeLock.isHeld());
	}

	@Test
	public void gpsApagadoAvisaUnaVezPorTabYVuelveAAvisarTrasEncenderse() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Turning the provider off makes the periodic check raise warnings; 3000 ms covers several
		// ticks.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Dispositivo.correr(3000);
		AlertDialog aviso = avisoTaximetro();
		assertTrue(aviso.isShowing());
		assertEquals(app.getString(R.string.mensajeGPSDesactivado), shadowOf(aviso).getMessage().toString());
		// Un aviso del mapa y uno del taximetro, aunque pasaron varios ticks.
		assertEquals(2, avisosGps());

		// Accepting opens location settings and closes the warning.
		aceptar(aviso);
		Intent ajustes = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ajustes.getAction());
		assertFalse(aviso.isShowing());

		// Once GPS is back, more ticks raise nothing: the field still holds the same dialog and
		// the count stays at 2.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Dispositivo.correr(2000);
		assertSame(aviso, avisoTaximetro());
		assertEquals(2, avisosGps());

		// Turning it off again re-arms the warnings: both fragments warn anew, giving 4 and a new
		// dialog object.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Dispositivo.correr(2000);
		assertNotSame(aviso, avisoTaximetro());
		assertTrue(avisoTaximetro().isShowing());
		assertEquals(4, avisosGps());
	}

	/** Las vistas del taximetro: el mapa tambien tiene un chkBloquearMapa. */
	private View vista(int id) {
		return inicio.getView().findViewById(id);
	}

	/** El boton positivo responde por el looper principal. */
	private static void aceptar(AlertDialog dialogo) {
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** El ultimo dialogo que mostro el fragmento del taximetro. */
	private AlertDialog avisoTaximetro() throws Exception {
		// Read by name through reflection, so renaming the field makes this throw
		// NoSuchFieldException at run time.
		Field alert = ActividadInicio.class.getDeclaredField("alert");
		alert.setAccessible(true);
		return (AlertDialog) alert.get(inicio);
	}

	private int avisosGps() {
		int n = 0;
		// getShownDialogs keeps every dialog shown in the test, dismissed or not, so the count is
		// cumulative; String.valueOf turns a missing message into text instead of failing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && app.getString(R.string.mensajeGPSDesactivado)
					.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				n++;
		}
		return n;
	}
}
