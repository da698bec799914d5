/*
 * Prints the screen instead of asserting on it: the tab titles, the taxi button's text and enabled
 * state before and after one fix, and the cost and distance texts. The output shows what a start
 * looks like.
 */
package com.cyteto.coyoacan;

import android.app.ActionBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Arranca la app bajo Robolectric como lo haria el dispositivo: abre la actividad de inicio,
 * entrega una posicion del GPS de 10 m, la deja correr unos segundos e imprime lo que muestra la
 * pantalla. Se corre con: mvn -q test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		AndroidTabLayoutActivity app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		Dispositivo.correr(1000);
		ActionBar barra = app.getActionBar();
		StringBuilder tabs = new StringBuilder();
		// Joins the titles with " | " and puts no separator before the first one.
		for (int i = 0; i < barra.getTabCount(); i++)
			tabs.append(i == 0 ? "" : " | ").append(barra.getTabAt(i).getText());
		System.out.println("Tabs: " + tabs);
		System.out.println("Boton antes del GPS: " + texto(app, R.id.btnInicTaxi) + " (habilitado: "
				+ app.findViewById(R.id.btnInicTaxi).isEnabled() + ")");
		Dispositivo.gps(19.3467, -99.1617, 10f);
		// Three seconds lets the timers act on the fix before the state after it is printed.
		Dispositivo.correr(3000);
		System.out.println("Boton despues del GPS: " + texto(app, R.id.btnInicTaxi) + " (habilitado: "
				+ app.findViewById(R.id.btnInicTaxi).isEnabled() + ")");
		System.out.println("Costo: " + texto(app, R.id.txtCosto) + "  Distancia: " + texto(app, R.id.txtDistancia));
	}

	private static String texto(AndroidTabLayoutActivity app, int id) {
		// Looks the id up from the taxi button's root view, so any view under that root is found.
		// The view must be a TextView, which a Button is, or the cast throws.
		return String.valueOf(((TextView) app.findViewById(R.id.btnInicTaxi).getRootView().findViewById(id)).getText());
	}
}
