/*
 * Drives the options screen's password dialog with Robolectric through a single test whose three
 * rounds share database state: the first save with a password, later saves that check it, and
 * removal when the box is unticked. Each round opens ActividadOpciones, and cambiarYGuardar edits
 * the starting tariff, presses back and confirms the save. Only after that can dialogo find the
 * password dialog fragment, so the two must be called in that order. aceptar types into the dialog
 * and presses OK. usuarios and tarifaInicialGuardada then read back what was stored, through the
 * database held by the CtrlPosicionamiento singleton.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest {

	/**
	 * Built anew before each test; Dispositivo.abrirOpciones opens the options screen from it.
	 */
	private AndroidTabLayoutActivity app;

	@Before
	public void procesoNuevo() throws Exception {
		Dispositivo.reiniciar();
		app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		// Lets the startup work run before the test touches the activity.
		Dispositivo.correr(500);
	}

	/** Cambia la tarifa inicial, oprime atras y contesta que si a guardar. */
	private void cambiarYGuardar(ActividadOpciones opc, String tarifa) {
		((TextView) opc.findViewById(R.id.txtCargoIni)).setText(tarifa);
		// Back with a changed tariff brings up the save question, and the positive button answers
		// yes to it.
		opc.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so the password dialog fragment exists when dialogo
		// looks it up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog dialogo(ActividadOpciones opc) {
		// A missing "missiles" fragment gives null here, and calling getDialog on that throws
		// NullPointerException.
		return (AlertDialog) ((DialogFragment) opc.getFragmentManager().findFragmentByTag("missiles")).getDialog();
	}

	/** Escribe la clave (y su confirmacion si no es null) y oprime aceptar. */
	private void aceptar(AlertDialog d, String pass, String passRe) {
		((EditText) d.findViewById(R.id.txtPass)).setText(pass);
		// Pass null once the confirmation field is hidden (GONE), as it is after the first save.
		if (passRe != null)
			((EditText) d.findViewById(R.id.txtPassRe)).setText(passRe);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without this idle the dialog's checks, the database writes and the dismissal would not
		// have run when the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String[]> usuarios() {
		// One row per stored password; an empty list means no password is kept.
		return CtrlPosicionamiento.getInstance().db.select("select usuario_pass from usuario");
	}

	private String tarifaInicialGuardada() {
		// get(0) assumes the TARIFA_INICIAL row exists, or it throws IndexOutOfBoundsException.
		return CtrlPosicionamiento.getInstance().db.select("select valorconstante from constantes where nombconstante = 'TARIFA_INICIAL'").get(0)[0];
	}

	@Test
	public void laClaveSePideDosVecesLuegoUnaYSeBorraAlDesmarcar() throws Exception {
		// Primer guardado con clave: la pide dos veces.
		ActividadOpciones opc = Dispositivo.abrirOpciones(app);
		CheckBox chk = (CheckBox) opc.findViewById(R.id.chkUsarPass);
		// A fresh state starts with no password and the box unticked.
		assertFalse(chk.isChecked());
		chk.setChecked(true);
		cambiarYGuardar(opc, "10.50");
		AlertDialog d = dialogo(opc);
		assertTrue(d.isShowing());
		assertEquals(View.VISIBLE, d.findViewById(R.id.txtPassRe).getVisibility());
		// Two empty fields are rejected and txtErrorPass is shown.
		aceptar(d, "", "");
		assertEquals(View.VISIBLE, d.findViewById(R.id.txtErrorPass).getVisibility());
		// A mismatched pair keeps the dialog open and writes no user row.
		aceptar(d, "clave1", "clave2");
		assertTrue(d.isShowing());
		assertEquals(0, usuarios().size());
		// A matching pair closes the dialog and finishes the activity. It stores both the password
		// and the tariff 10.50 that was waiting on it.
		aceptar(d, "clave1", "clave1");
		assertFalse(d.isShowing());
		assertTrue(opc.isFinishing());
		assertEquals("clave1", usuarios().get(0)[0]);
		assertEquals("10.50", tarifaInicialGuardada());

		// Despues la pide una sola vez.
		opc = Dispositivo.abrirOpciones(app);
		// The box comes back ticked because a password is now stored.
		assertTrue(((CheckBox) opc.findViewById(R.id.chkUsarPass)).isChecked());
		cambiarYGuardar(opc, "12.00");
		d = dialogo(opc);
		// With a password already stored, it is asked for once, without confirmation.
		assertEquals(View.GONE, d.findViewById(R.id.txtPassRe).getVisibility());
		aceptar(d, "otra", null);
		// A wrong password shows txtErrorValidacion, and the tariff stays at 10.50 until the right
		// one is given.
		assertEquals(View.VISIBLE, d.findViewById(R.id.txtErrorValidacion).getVisibility());
		assertTrue(d.isShowing());
		assertEquals("10.50", tarifaInicialGuardada());
		aceptar(d, "clave1", null);
		assertFalse(d.isShowing());
		assertEquals("12.00", tarifaInicialGuardada());
		// Entering the same password again leaves a single user row, not a duplicate.
		assertEquals(1, usuarios().size());

		// Al desmarcar la casilla se borra la clave guardada.
		opc = Dispositivo.abrirOpciones(app);
		((CheckBox) opc.findViewById(R.id.chkUsarPass)).setChecked(false);
		// Unticking still asks for the current password once before saving.
		cambiarYGuardar(opc, "13.00");
		aceptar(dialogo(opc), "clave1", null);
		assertEquals("13.00", tarifaInicialGuardada());
		// After the save the user row is gone, so the next round would start without a password.
		assertEquals(0, usuarios().size());
	}
}
