/*
 * Each test sets the geocoder's answer, starts the main activity and may set fares and start the
 * meter with the taxi button. It then hands in fixes, waits, and reads either the rows of the trip
 * list or fields of the CtrlPosicionamiento singleton. Waits of 2500 ms let the once-a-second
 * refresh run at least twice. The rows come straight from the list adapter. The shared text is
 * read by reflection from the share provider's chooser model.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ShareActionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Pestaña del mapa: la lista del viaje (distancia y direccion con el taximetro apagado; tiempo,
 * costo, distancia y direccion con el encendido) y el texto que se comparte.
 */
@RunWith(RobolectricTestRunner.class)
public class ListaViajeTest {

	/**
	 * Every fix starts here and only the latitude moves, so distances run along one meridian.
	 */
	private static final double LAT = 19.3467, LNG = -99.1617;
	/** 0.0009 grados de latitud: unos 100 m al norte. */
	private static final double CIEN_METROS = 0.0009;

	@Before
	public void procesoNuevo() throws Exception {
		Dispositivo.reiniciar();
	}

	@Test
	public void listaDelViajeConElTaximetroApagadoYEncendido() throws Exception {
		AndroidTabLayoutActivity app = arrancar("Av. Universidad 1000", "Santa Cruz Atoyac", "Mexico");
		Dispositivo.configurarTarifas(app, R.string.txtOpcComboMx, "Cd. Mexico Taxi Libre");
		Dispositivo.gps(LAT, LNG, 10f);
		Dispositivo.correr(2500);
		String direccion = "Dirección: Av. Universidad 1000\nSanta Cruz Atoyac\nMexico";
		assertEquals(Arrays.asList("Distancia recorrida: 0 m", direccion), filas(app));

		app.findViewById(R.id.btnInicTaxi).performClick();
		Dispositivo.correr(2500);
		List<String> antes = filas(app);
		assertEquals(4, antes.size());
		assertTrue(antes.get(0).startsWith("Tiempo: 00:00:0"));
		// Starting the meter adds time and cost rows before the other two, with the cost at $8.74
		// and no distance yet. Only the last digit of the time is left unchecked because a few
		// seconds have passed.
		assertEquals(Arrays.asList("Costo actual: $8.74", "Distancia recorrida: 0 m", direccion), antes.subList(1, 4));

		// Cada segundo la lista toma la posicion del servicio.
		Dispositivo.gps(LAT + CIEN_METROS, LNG, 10f);
		Dispositivo.correr(2500);
		List<String> despues = filas(app);
		// The time row has moved on, and a step of 0.0009 degrees counts as 100 m.
		assertNotEquals(antes.get(0), despues.get(0));
		assertEquals("Distancia recorrida: 100 m", despues.get(2));

		// Una posicion de 50 m solo cambia la direccion.
		responder("Calle Lejana 5", "Otra Colonia", "Mexico");
		Dispositivo.gps(LAT + 10 * CIEN_METROS, LNG, 50f);
		Dispositivo.correr(2500);
		despues = filas(app);
		assertEquals(Arrays.asList("Distancia recorrida: 100 m", "Dirección: Calle Lejana 5\nOtra Colonia\nMexico"), despues.subList(2, 4));
		// geoLatMsg still holds the last 10 m fix, so the coarse fix was not taken as the
		// position.
		assertEquals(LAT + CIEN_METROS, cp().geoLatMsg, 1e-9);
	}

	@Test
	public void compartirLlevaLaDireccionYElEnlaceDelMapa() throws Exception {
		arrancar("Av. Universidad 1000", "Santa Cruz Atoyac", "Mexico");
		Dispositivo.gps(LAT, LNG, 10f);
		Dispositivo.correr(2500);
		// The address lines joined by newlines, a space, then a map link whose saddr is the fix's
		// lat,lng.
		String texto = "Av. Universidad 1000\nSanta Cruz Atoyac\nMexico http://maps.google.com/maps?saddr=19.3467,-99.1617";
		// La pestaña del taximetro vuelve a entregar cp.direccionCompartir cada segundo.
		assertEquals(texto, cp().direccionCompartir);
		// Another 1.5 s lets the text reach the share provider before it is read.
		Dispositivo.correr(1500);
		assertEquals(texto, textoCompartido());
	}

	/** Una direccion de una sola linea (la linea 0) tambien llega a la fila y al texto compartido. */
	@Test
	public void direccionDeUnaSolaLinea() throws Exception {
		AndroidTabLayoutActivity app = arrancar("Av. Universidad 1000");
		Dispositivo.gps(LAT, LNG, 10f);
		Dispositivo.correr(2500);
		assertEquals("Dirección: Av. Universidad 1000", filas(app).get(1));
		// With a single line, no newline is added before the link.
		assertEquals("Av. Universidad 1000 http://maps.google.com/maps?saddr=19.3467,-99.1617", cp().direccionCompartir);
	}

	/** Reglas de las filas, como las parcha onPostExecute: se reemplazan, no se agregan. */
	@Test
	public void filasSeReemplazanAlCambiarLaDireccionYAlApagarElTaximetro() throws Exception {
		AndroidTabLayoutActivity app = arrancar("Calle Uno 1", "Colonia Uno", "Mexico");
		Dispositivo.configurarTarifas(app, R.string.txtOpcComboMx, "Cd. Mexico Taxi Libre");
		Dispositivo.gps(LAT, LNG, 10f);
		Dispositivo.correr(2500);
		responder("Calle Dos 2", "Colonia Dos", "Mexico");
		Dispositivo.correr(2500);
		// The address row changed with no new fix, and the list still has just the two rows.
		assertEquals(Arrays.asList("Distancia recorrida: 0 m", "Dirección: Calle Dos 2\nColonia Dos\nMexico"), filas(app));

		app.findViewById(R.id.btnInicTaxi).performClick();
		Dispositivo.correr(2500);
		responder("Calle Tres 3", "Colonia Tres", "Mexico");
		Dispositivo.correr(2500);
		List<String> f = filas(app);
		assertEquals(4, f.size());
		assertTrue(f.get(0).startsWith("Tiempo: "));
		assertTrue(f.get(1).startsWith("Costo actual: $"));
		assertEquals(Arrays.asList("Distancia recorrida: 0 m", "Dirección: Calle Tres 3\nColonia Tres\nMexico"), f.subList(2, 4));

		// A second click stops the meter. After five seconds the time and cost rows are gone and
		// the last address stays.
		app.findViewById(R.id.btnInicTaxi).performClick();
		Dispositivo.correr(5000);
		assertEquals(Arrays.asList("Distancia recorrida: 0 m", "Dirección: Calle Tres 3\nColonia Tres\nMexico"), filas(app));
	}

	/** Sin punto anterior no se suma nada; una posicion gruesa no cuenta como punto. */
	@Test
	public void laPrimeraPosicionPrecisaNoSumaDistancia() throws Exception {
		arrancar("Calle Uno 1", "Colonia Uno", "Mexico");
		// El taximetro ya corre cuando llega la primera posicion (por la pantalla no se llega ahi).
		cp().activarTaximetro = true;
		Dispositivo.gps(LAT - CIEN_METROS, LNG, 50f);
		Dispositivo.correr(2500);
		// The 50 m fix left no previous point, so geoLatAnt is still 0.
		assertEquals(0d, cp().geoLatAnt, 0);
		Dispositivo.gps(LAT, LNG, 10f);
		Dispositivo.correr(2500);
		assertEquals(0d, cp().distanciaTotal, 0);
		// The first accurate fix becomes the previous point, stored as latitude × 1E6, and adds no
		// distance.
		assertEquals(LAT * 1E6, cp().geoLatAnt, 1e-3);
		Dispositivo.gps(LAT + CIEN_METROS, LNG, 10f);
		Dispositivo.correr(2500);
		// Unos 100 m, en millas: sin tarifas configuradas el telefono en_US usa millas.
		assertEquals(0.0622, cp().distanciaTotal, 0.0005);
	}

	private static CtrlPosicionamiento cp() {
		return CtrlPosicionamiento.getInstance();
	}

	/**
	 * Builds one Address whose lines are the given strings in order from index 0, and makes it the
	 * only answer of every Geocoder. With no strings the address has no lines.
	 */
	private static void responder(String... lineas) {
		Address direccion = new Address(Locale.getDefault());
		for (int i = 0; i < lineas.length; i++)
			direccion.setAddressLine(i, lineas[i]);
		GeocoderDelDispositivo.direcciones = Collections.singletonList(direccion);
	}

	/**
	 * The answer is set before the activity starts so the first lookup already sees it. The half
	 * second lets the startup timers run.
	 */
	private static AndroidTabLayoutActivity arrancar(String... direccion) throws Exception {
		responder(direccion);
		AndroidTabLayoutActivity app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		Dispositivo.correr(500);
		return app;
	}

	/**
	 * Casts every item to String, so the list must hold plain strings. An empty adapter gives an
	 * empty list.
	 */
	private static List<String> filas(AndroidTabLayoutActivity app) {
		ListAdapter adaptador = ((ListView) app.findViewById(R.id.listDatosUbicacion)).getAdapter();
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < adaptador.getCount(); i++)
			filas.add((String) adaptador.getItem(i));
		return filas;
	}

	/** El texto del intent que guarda el ShareActionProvider (en su ActivityChooserModel). */
	private static String textoCompartido() throws Exception {
		// Reads the provider's private context and history file name, then asks the hidden
		// ActivityChooserModel for the model those two select. The intent set on the provider is
		// kept there.
		ShareActionProvider proveedor = cp().mShareActionProvider;
		Field contexto = ShareActionProvider.class.getDeclaredField("mContext");
		Field historial = ShareActionProvider.class.getDeclaredField("mShareHistoryFileName");
		contexto.setAccessible(true);
		historial.setAccessible(true);
		Class<?> modelo = Class.forName("android.widget.ActivityChooserModel");
		Object datos = modelo.getMethod("get", Context.class, String.class)
				.invoke(null, contexto.get(proveedor), historial.get(proveedor));
		Intent intent = (Intent) modelo.getMethod("getIntent").invoke(datos);
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}
}
