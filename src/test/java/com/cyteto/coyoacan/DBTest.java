/*
 * Checks the SQLite file the app creates from its bundled asset on first start, and how that file
 * is rebuilt when the stored VERSION constant differs from Constantes.VERSION. Each test resets
 * the process state and starts the main activity. It then reads the file through its own read-only
 * connection, apart from the app's db object, so the assertions see what was actually written to
 * disk.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

	private File archivo;

	@Before
	public void procesoNuevo() throws Exception {
		Dispositivo.reiniciar();
		// The path is found before any start so the first-start test can assert that the file is
		// not there yet.
		archivo = RuntimeEnvironment.getApplication().getDatabasePath("CiudadAlfa.sqlite");
	}

	private AndroidTabLayoutActivity arrancar() throws Exception {
		AndroidTabLayoutActivity app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		Dispositivo.correr(500);
		return app;
	}

	/** Primera columna del primer renglon de la consulta, leida del archivo en el dispositivo. */
	private String leer(String sql, String... args) {
		SQLiteDatabase bd = SQLiteDatabase.openDatabase(archivo.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = bd.rawQuery(sql, args);
		// Returns null when the query gives no rows. Values come back through getString, so counts
		// compare as text such as "20".
		String valor = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		bd.close();
		return valor;
	}

	@Test
	public void elPrimerArranqueCopiaLaBaseDelAsset() throws Exception {
		assertFalse(archivo.exists());
		arrancar();
		assertTrue(archivo.exists());
		assertTrue(CtrlPosicionamiento.getInstance().db.isOpen());
		assertEquals("20", leer("select count(*) from perfil_tarifa"));
		assertEquals("13", leer("select count(*) from constantes"));
		// A fresh copy is stamped with the app's current version.
		assertEquals(Constantes.VERSION, leer("select valorconstante from constantes where nombconstante = ?", "VERSION"));
		// execute escribe en la base.
		CtrlPosicionamiento.getInstance().db.execute("delete from perfil_tarifa");
		assertEquals("0", leer("select count(*) from perfil_tarifa"));
	}

	@Test
	public void alRelanzarConOtraVersionSeReconstruyeYSeConservaLoGuardado() throws Exception {
		// Guarda una tarifa desde las opciones, como lo hace el usuario.
		AndroidTabLayoutActivity app = arrancar();
		ActividadOpciones opc = Dispositivo.abrirOpciones(app);
		((TextView) opc.findViewById(R.id.txtCargoIni)).setText("9.75");
		opc.onBackPressed();
		// Leaving the options screen raises a save dialog. Its positive button is pressed, and
		// idling the main looper runs what the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closes the app's connection so the file can be changed below to look like an old
		// install.
		CtrlPosicionamiento.getInstance().db.close();

		// Una instalacion vieja: otra version, sin una constante, con un perfil cambiado y un usuario.
		SQLiteDatabase bd = SQLiteDatabase.openDatabase(archivo.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// A VERSION that differs from the app's is what makes the next start rebuild the file.
		bd.execSQL("update constantes set valorconstante = ? where nombconstante = ?", new Object[] { "1.0", "VERSION" });
		bd.execSQL("delete from constantes where nombconstante = ?", new Object[] { "COSTO_UNIDAD" });
		bd.execSQL("update perfil_tarifa set cargo_inicial = ? where perfil_tarifa_id = ?", new Object[] { 1, 1 });
		bd.execSQL("insert into usuario values (?, ?, ?, ?)", new Object[] { 1, "admin", "vieja", 1 });
		bd.close();

		// A fresh CtrlPosicionamiento opens the edited file instead of reusing the closed
		// connection.
		Dispositivo.reiniciar();
		arrancar();
		// After the rebuild the version is current again, the dropped constant is back, the edited
		// profile has the asset's 8.74 again, all 20 profiles are present and the inserted user is
		// gone.
		assertEquals(Constantes.VERSION, leer("select valorconstante from constantes where nombconstante = ?", "VERSION"));
		assertEquals("1", leer("select count(*) from constantes where nombconstante = ?", "COSTO_UNIDAD"));
		assertEquals("8.74", leer("select cargo_inicial from perfil_tarifa where perfil_tarifa_id = ?", "1"));
		assertEquals("20", leer("select count(*) from perfil_tarifa"));
		assertEquals("0", leer("select count(*) from usuario"));
		// The TARIFA_INICIAL value the user saved, 9.75, survives the rebuild and is loaded as the
		// normal initial fare.
		assertEquals("9.75", leer("select valorconstante from constantes where nombconstante = ?", "TARIFA_INICIAL"));
		assertEquals(9.75, CtrlPosicionamiento.getInstance().getTarifaInicialNormal(), 0.001);
	}
}
