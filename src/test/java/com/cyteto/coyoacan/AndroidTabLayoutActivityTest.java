/*
 * Checks that the main activity starts with three action bar tabs in a fixed order, and that the
 * taxi button stays disabled with the waiting-for-GPS text until a fix arrives, when it switches
 * to the activate text and is enabled.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidTabLayoutActivityTest {

	@Before
	public void procesoNuevo() throws Exception {
		// Clears the singleton and the static timers so nothing from an earlier test keeps
		// running.
		Dispositivo.reiniciar();
	}

	@Test
	public void arrancaConTresTabsYElBotonEsperaAlGps() throws Exception {
		AndroidTabLayoutActivity app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		Dispositivo.correr(500);
		ActionBar barra = app.getActionBar();
		assertEquals(3, barra.getTabCount());
		assertEquals("Mapa", barra.getTabAt(0).getText());
		assertEquals("Taxímetro", barra.getTabAt(1).getText());
		assertEquals("Twitter", barra.getTabAt(2).getText());

		Button boton = (Button) app.findViewById(R.id.btnInicTaxi);
		assertEquals(app.getString(R.string.txtEsperandoGPS), boton.getText().toString());
		assertFalse(boton.isEnabled());

		Dispositivo.gps(19.3467, -99.1617, 10f);
		// The wait gives the app's real timer threads time to act on the fix.
		Dispositivo.correr(1500);
		assertEquals(app.getString(R.string.btnTaximetroActivar), boton.getText().toString());
		assertTrue(boton.isEnabled());
	}
}
