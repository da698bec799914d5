/*
 * Robolectric tests of the options screen, opened from the tab activity's menu as users reach it.
 * Helpers pick spinner entries by ItemCombo id, type into fields and leave through the save
 * prompt, idling the main looper 100 ms after each step so spinner callbacks and dialog clicks
 * run. Checks read both the constantes table through the controller's database and the
 * CtrlPosicionamiento fields, so they cover what is stored and what the taximeter will use.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActividadOpcionesTest {

	private AndroidTabLayoutActivity app;
	private CtrlPosicionamiento cp;

	@Before
	public void procesoNuevo() throws Exception {
		// Como en el dispositivo: el spinner avisa la seleccion cuando el hilo principal queda libre,
		// no en el momento de setSelection.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// The property is set before the reset and the activity build, so every spinner created in
		// the test uses real selection.
		Dispositivo.reiniciar();
		cp = CtrlPosicionamiento.getInstance();
		app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
	}

	@After
	public void fin() {
		// Cleared so the real-selection mode doesn't reach other test classes in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Abre las opciones como la app: desde el menu de configuracion. */
	private ActividadOpciones abrir() {
		ActividadOpciones op = Dispositivo.abrirOpciones(app);
		esperar();
		return op;
	}

	private static void esperar() {
		// 100 ms covers the selection callback the spinner posts once the main thread is free.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void elegir(ActividadOpciones op, int idCombo, String id) {
		Spinner combo = (Spinner) op.findViewById(idCombo);
		// Every entry with the id is selected in turn, so the last one wins; with none the
		// selection is left as it was.
		for (int i = 0; i < combo.getCount(); i++)
			if (((ItemCombo) combo.getItemAtPosition(i)).getId().equals(id))
				combo.setSelection(i);
		esperar();
	}

	private static String texto(ActividadOpciones op, int id) {
		return ((TextView) op.findViewById(id)).getText().toString();
	}

	private static void escribir(ActividadOpciones op, int id, String valor) {
		((TextView) op.findViewById(id)).setText(valor);
	}

	private static boolean visible(ActividadOpciones op, int id) {
		return op.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Atras y, si pregunta por guardar, contesta con el boton dado. */
	private static void salir(ActividadOpciones op, int boton) {
		op.onBackPressed();
		esperar();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Fails if back closed the screen without asking, so callers must have pending changes.
		assertEquals(op.getString(R.string.txtGuardarCambios), shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(boton).performClick();
		esperar();
		assertTrue(op.isFinishing());
	}

	private String constante(String nombre) {
		// Scans every row instead of filtering in SQL; returns null when the constant was never
		// saved.
		for (String[] fila : cp.db.select("select NOMBCONSTANTE, VALORCONSTANTE from constantes"))
			if (fila[0].equals(nombre))
				return fila[1];
		return null;
	}

	private static String ids(Spinner combo) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < combo.getCount(); i++)
			ids.append(i == 0 ? "" : " ").append(((ItemCombo) combo.getItemAtPosition(i)).getId());
		return ids.toString();
	}

	@Test
	public void perfilesPorPaisLlenanLosCampos() {
		ActividadOpciones op = abrir();
		// Region ids in adapter order.
		assertEquals("XX XXK MX CO KO US EC ES CH BR", ids((Spinner) op.findViewById(R.id.cboCustomRegion)));

		elegir(op, R.id.cboCustomRegion, Constantes.MEXICO);
		// Choosing a country fills the profile combo with its ids, and choosing a profile fills
		// the fare fields from it.
		assertEquals("1 2 3 19 20", ids((Spinner) op.findViewById(R.id.cboPerfilCiudad)));
		elegir(op, R.id.cboPerfilCiudad, "2");
		assertEquals("13.1", texto(op, R.id.txtCargoIni));
		assertEquals("1.3", texto(op, R.id.txtCargoParc));
		assertEquals("45", texto(op, R.id.txtCargoSeg));
		assertEquals("250", texto(op, R.id.txtCargoDist));
		assertEquals("20", texto(op, R.id.txtPorcNocturno));
		assertTrue(visible(op, R.id.txtCargoIni) && visible(op, R.id.lblTarifaInicial));
		assertFalse(visible(op, R.id.txtTarifaBaseKO) || visible(op, R.id.txtMetrosKO) || visible(op, R.id.txtCostoUnidad));

		// Korea swaps the initial fare for a base fare and a metres-per-base field, hides the unit
		// cost and loads its first profile at once.
		elegir(op, R.id.cboCustomRegion, Constantes.KOREA);
		assertEquals("5 6 7 8", ids((Spinner) op.findViewById(R.id.cboPerfilCiudad)));
		assertEquals("3000", texto(op, R.id.txtTarifaBaseKO));
		assertEquals("2000", texto(op, R.id.txtMetrosKO));
		assertEquals("100", texto(op, R.id.txtCargoParc));
		assertTrue(visible(op, R.id.txtTarifaBaseKO) && visible(op, R.id.lblTarifaBaseKO)
				&& visible(op, R.id.txtMetrosKO) && visible(op, R.id.lblMetrosKO));
		assertFalse(visible(op, R.id.txtCargoIni) || visible(op, R.id.lblTarifaInicial) || visible(op, R.id.txtCostoUnidad));

		// Colombia shows the unit cost alongside the initial fare, and the distance label follows
		// the unit combo.
		elegir(op, R.id.cboCustomRegion, Constantes.COLOMBIA);
		assertEquals("4 15", ids((Spinner) op.findViewById(R.id.cboPerfilCiudad)));
		assertEquals("78", texto(op, R.id.txtCostoUnidad));
		assertTrue(visible(op, R.id.txtCostoUnidad) && visible(op, R.id.lblCostoUnidad) && visible(op, R.id.txtCargoIni));
		assertEquals(op.getString(R.string.txtUnidadMetro), texto(op, R.id.textView6));

		((Spinner) op.findViewById(R.id.cboUnidades)).setSelection(Constantes.POSICION_MILLAS);
		esperar();
		// Switching to miles relabels both distance labels.
		assertEquals(op.getString(R.string.txtUnidadMilla), texto(op, R.id.textView6));
		assertEquals(op.getString(R.string.txtUnidadMilla), texto(op, R.id.lblMetrosKO));
	}

	@Test
	public void tarifaNocturnaCantidadOPorcentaje() {
		ActividadOpciones op = abrir();
		escribir(op, R.id.txtPorcNocturno, "20");
		escribir(op, R.id.txtCantTarifaNocturna, "15");
		// The two night-fare fields exclude each other: typing in one resets the other to 0.00.
		assertEquals("0.00", texto(op, R.id.txtPorcNocturno));
		assertEquals("15", texto(op, R.id.txtCantTarifaNocturna));
		escribir(op, R.id.txtPorcNocturno, "10");
		assertEquals("0.00", texto(op, R.id.txtCantTarifaNocturna));
		assertEquals("10", texto(op, R.id.txtPorcNocturno));
	}

	@Test
	public void guardarUnPerfilSinCambiosConservaElPaisYElTaximetroLoUsa() {
		ActividadOpciones op = abrir();
		elegir(op, R.id.cboCustomRegion, Constantes.MEXICO);
		elegir(op, R.id.cboPerfilCiudad, "2");
		// A preset saved unchanged keeps its country region and profile id; numbers are stored as
		// entered text, and the controller picks them up without reopening the app.
		salir(op, AlertDialog.BUTTON_POSITIVE);

		assertEquals(Constantes.MEXICO, constante("REGION"));
		assertEquals("2", constante("PERFIL"));
		assertEquals(Constantes.METRO, constante("UNIDAD_MEDIDA"));
		assertEquals("13.1", constante("TARIFA_INICIAL"));
		assertEquals("1.3", constante("TARIFA_PARCIAL"));
		assertEquals("250", constante("COBRO_DISTANCIA"));
		assertEquals("45", constante("COBRO_SEGUNDOS"));
		assertEquals("20", constante("TARIFA_NOCTURNA"));
		assertEquals(13.1, cp.getTarifaInicial(), 1e-9);
		assertEquals(1.3, cp.getTarifaParcial(), 1e-9);
		assertEquals(250, cp.cobroDistancia, 1e-9);
		assertEquals(45, cp.cobroSegundos, 1e-9);
		assertEquals(20, cp.porcTarifaNocturna, 1e-9);

		// Al volver, la pantalla muestra lo guardado.
		ActividadOpciones otra = abrir();
		assertEquals(Constantes.MEXICO, ((ItemCombo) ((Spinner) otra.findViewById(R.id.cboCustomRegion)).getSelectedItem()).getId());
		assertEquals("2", ((ItemCombo) ((Spinner) otra.findViewById(R.id.cboPerfilCiudad)).getSelectedItem()).getId());
		assertEquals("13.1", texto(otra, R.id.txtCargoIni));
	}

	@Test
	public void noSaleSinGuardar() {
		ActividadOpciones op = abrir();
		escribir(op, R.id.txtCargoIni, "20");
		escribir(op, R.id.txtCargoParc, "2");
		// The negative answer discards the edits: no constant is written and the controller's
		// normal fares stay 0.
		salir(op, AlertDialog.BUTTON_NEGATIVE);
		assertNull(constante("TARIFA_INICIAL"));
		assertNull(constante("TARIFA_PARCIAL"));
		assertEquals(0, cp.getTarifaInicialNormal(), 0);
		assertEquals(0, cp.getTarifaParcialNormal(), 0);
	}

	@Test
	public void reglaRegionAGrabarPaisODefault() {
		// Perfil de Mexico editado: se guarda DEFAULT con lo capturado.
		ActividadOpciones op = abrir();
		elegir(op, R.id.cboCustomRegion, Constantes.MEXICO);
		elegir(op, R.id.cboPerfilCiudad, "1");
		escribir(op, R.id.txtCargoIni, "9.50");
		salir(op, AlertDialog.BUTTON_POSITIVE);
		// Any edit to a country preset saves the generic region, with the typed value used as the
		// normal initial fare.
		assertEquals(Constantes.DEFAULT, constante("REGION"));
		assertEquals(9.5, cp.getTarifaInicialNormal(), 1e-9);

		// Perfil de Corea sin cambios: se queda Corea.
		op = abrir();
		elegir(op, R.id.cboCustomRegion, Constantes.KOREA);
		// Only the region was chosen, so the first Korean profile, 5, is what gets stored with it.
		salir(op, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Constantes.KOREA, constante("REGION"));
		assertEquals("5", constante("PERFIL"));
		assertEquals(3000, cp.getTarifaBase(), 1e-9);
		assertEquals(2000, cp.longitudTramoInicial, 1e-9);

		// Corea con la tarifa base editada: DEFAULT_KOREA.
		op = abrir();
		// No region is chosen here: the screen reopens on the saved Korea, and editing its base
		// fare saves the Korean generic region.
		escribir(op, R.id.txtTarifaBaseKO, "3100");
		salir(op, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Constantes.DEFAULT_KOREA, constante("REGION"));
		assertEquals(3100, cp.getTarifaBase(), 1e-9);

		// Volver de un pais a Default guarda DEFAULT.
		op = abrir();
		elegir(op, R.id.cboCustomRegion, Constantes.ESTADOS_UNIDOS);
		// Passing through another country and back to the generic region still saves the generic
		// region.
		elegir(op, R.id.cboCustomRegion, Constantes.DEFAULT);
		salir(op, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Constantes.DEFAULT, constante("REGION"));
	}

	/** Default Corea desde una pantalla nueva (sin lista de perfiles) se guarda y sigue al volver a abrir la app. */
	@Test
	public void defaultCoreaSeConservaAlVolverAAbrirLaApp() throws Exception {
		ActividadOpciones op = abrir();
		// The Korean generic region chosen directly has no profile list, yet its typed fields are
		// saved.
		elegir(op, R.id.cboCustomRegion, Constantes.DEFAULT_KOREA);
		escribir(op, R.id.txtTarifaBaseKO, "3000");
		escribir(op, R.id.txtMetrosKO, "2000");
		escribir(op, R.id.txtCargoParc, "100");
		salir(op, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Constantes.DEFAULT_KOREA, constante("REGION"));

		// Runs the whole setup again, replacing app and cp with a new activity; the stored region
		// must survive it.
		procesoNuevo();
		op = abrir();
		assertEquals(Constantes.DEFAULT_KOREA, ((ItemCombo) ((Spinner) op.findViewById(R.id.cboCustomRegion)).getSelectedItem()).getId());
		assertTrue(visible(op, R.id.txtTarifaBaseKO));
		// The reloaded base fare is shown with two decimals.
		assertEquals("3000.00", texto(op, R.id.txtTarifaBaseKO));
		// Closes options before the taximeter is driven on the new activity.
		op.finish();

		Dispositivo.gps(37.5665, 126.9780, 10f);
		Dispositivo.correr(1500);
		app.findViewById(R.id.btnInicTaxi).performClick();
		Dispositivo.correr(1500);
		// The Seoul trip starts at the saved base fare.
		assertEquals("$ 3,000.00", ((TextView) app.findViewById(R.id.txtCosto)).getText().toString());
	}

	@Test
	public void reglaSonCantidadesIguales() throws Exception {
		ActividadOpciones op = abrir();
		// Private method reached by reflection; renaming it or changing its parameters breaks this
		// test at run time.
		Method iguales = ActividadOpciones.class.getDeclaredMethod("sonCantidadesIguales", String.class, String.class);
		iguales.setAccessible(true);
		// Compared as numbers, not text: trailing zeros, a thousands comma and blank versus zero
		// don't matter, while a cent does.
		assertTrue((Boolean) iguales.invoke(op, "12.5", "12.50"));
		assertTrue((Boolean) iguales.invoke(op, "", "0"));
		assertTrue((Boolean) iguales.invoke(op, "0.0", ""));
		assertTrue((Boolean) iguales.invoke(op, "1,000", "1000"));
		assertFalse((Boolean) iguales.invoke(op, "12.5", "12.6"));
		assertFalse((Boolean) iguales.invoke(op, "", "0.01"));
	}

	@Test
	public void reglaCambiosPendientesConLaCasillaDeClave() {
		// Sin cambios: atras solo cierra.
		ActividadOpciones op = abrir();
		// May be null when no dialog has been shown yet; either way it must stay the same object,
		// proving back raised nothing.
		AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
		op.onBackPressed();
		esperar();
		assertSame(antes, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(op.isFinishing());

		// Sin usuario guardado, marcar la casilla cuenta como cambio; desmarcarla lo quita.
		op = abrir();
		CheckBox usarPass = (CheckBox) op.findViewById(R.id.chkUsarPass);
		assertFalse(usarPass.isChecked());
		usarPass.setChecked(true);
		op.onBackPressed();
		esperar();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(op.getString(R.string.txtGuardarCambios), shadowOf(dialogo).getMessage().toString());
		assertTrue(dialogo.isShowing());
		assertFalse(op.isFinishing());
		// Dismissing the prompt keeps the screen open, so the box can be unchecked and back tried
		// again.
		dialogo.dismiss();
		usarPass.setChecked(false);
		op.onBackPressed();
		esperar();
		assertTrue(op.isFinishing());
	}
}
