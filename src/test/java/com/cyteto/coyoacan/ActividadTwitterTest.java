/*
 * Robolectric tests of the Twitter tab against local servers: setup serves one small PNG over HTTP
 * for profile images and starts servidor.ServidorTwitter on a fixed port with a temporary copy of
 * the tweets fixture, and teardown stops both. Each test fixes the device's last known GPS
 * location and the addresses GeocoderDelDispositivo returns, then opens the app on the third tab
 * and lets 3000 ms pass so the tweet search finishes before reading titles, rows and launched
 * intents.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ActividadTwitterTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();
	private HttpServer imagenes;
	private AndroidTabLayoutActivity app;
	private ActividadTwitter twitter;

	@Before
	public void procesoNuevo() throws Exception {
		Dispositivo.reiniciar();
		// Las imagenes de perfil las sirve un servidor local; los tweets son los de ejemplo mas uno con liga.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 image is enough to give the row icon a drawable.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system pick a free port, read back when the URL is built.
		imagenes = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		imagenes.createContext("/", x -> {
			x.sendResponseHeaders(200, png.size());
			x.getResponseBody().write(png.toByteArray());
			x.close();
		});
		imagenes.start();
		String url = "http://127.0.0.1:" + imagenes.getAddress().getPort() + "/avatar.png";
		// Each matching image URL in the fixture is pointed at the local server, and one row is
		// appended: 30 s old, close to the test position, with a link in its text.
		String tweets = new String(Files.readAllBytes(Paths.get("src/test/resources/tweets.tsv")),
				StandardCharsets.UTF_8).replaceAll("http://pbs\\S*", url)
				+ "-30s\tHugo Paz\thugopaz\t" + url + "\t19.3510\t-99.1610\tFotos de Coyoacán: http://example.com/fotos\n";
		File archivo = carpeta.newFile("tweets.tsv");
		Files.write(archivo.toPath(), tweets.getBytes(StandardCharsets.UTF_8));
		servidor.ServidorTwitter.iniciar(archivo.getPath(), 18089);
	}

	@After
	public void fin() {
		// Both are stopped after every test; the Twitter server's fixed port is reused by the next
		// setup.
		servidor.ServidorTwitter.detener();
		imagenes.stop(0);
	}

	/** Ultima ubicacion conocida del dispositivo y lo que su geocoder responde (sin colonia: nada). */
	private void ubicar(double lat, double lng, String colonia, String calle) {
		// A new list each call replaces any addresses from an earlier call; with no colonia it
		// stays empty, so the geocoder finds nothing.
		GeocoderDelDispositivo.direcciones = new ArrayList<>();
		if (colonia != null) {
			Address direccion = new Address(Locale.getDefault());
			direccion.setSubLocality(colonia);
			direccion.setThoroughfare(calle);
			GeocoderDelDispositivo.direcciones.add(direccion);
		}
		Location ultima = new Location(LocationManager.GPS_PROVIDER);
		ultima.setLatitude(lat);
		ultima.setLongitude(lng);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Set on the application's LocationManager shadow, so it works before the activity exists
		// and can change between a test's steps.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, ultima);
	}

	/** Arranca la app y pasa a la pestaña Twitter. */
	private void abrirTwitter() throws Exception {
		app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		// Index 2 is the Twitter tab, matching the pager order.
		app.getActionBar().setSelectedNavigationItem(2);
		Dispositivo.correr(3000);
		for (Fragment f : app.getSupportFragmentManager().getFragments())
			if (f instanceof ActividadTwitter)
				twitter = (ActividadTwitter) f;
	}

	private String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	private String nombres() {
		ListAdapter lista = twitter.getListAdapter();
		StringBuilder nombres = new StringBuilder();
		for (int i = 0; i < lista.getCount(); i++)
			nombres.append(i == 0 ? "" : ", ").append(texto(lista.getView(i, null, null), R.id.name));
		return nombres.toString();
	}

	@Test
	public void muestraLosTweetsCercanosDeLaLocalidad() throws Exception {
		ubicar(19.35, -99.16, "Coyoacán", "Francisco Sosa");
		abrirTwitter();
		// The title joins the sublocality and the street from the geocoder.
		assertEquals("¿Qué pasa en Coyoacán, Francisco Sosa?", texto(twitter.getView(), R.id.txtTituloTweets));
		// Cerca y con "Coyoacán"; sin el "I'm at" de Carla, sin el de la Roma ni el de Guadalajara.
		assertEquals("Ana López, Beto Ramírez, Diego \"Dieguito\" Soto, Hugo Paz", nombres());
		ListAdapter lista = twitter.getListAdapter();
		// El de Hugo tiene 30 s mas lo que tarde la prueba.
		String[] edades = { "5 min", "2 h", "05/2024", "\\d+ s" };
		for (int i = 0; i < 4; i++) {
			String edad = texto(lista.getView(i, null, null), R.id.hora_envio);
			assertTrue(edad, edad.matches(edades[i]));
		}

		View renglon = lista.getView(3, null, null);
		assertEquals("@hugopaz", texto(renglon, R.id.screen_name));
		Spanned liga = (Spanned) ((TextView) renglon.findViewById(R.id.text)).getText();
		assertEquals("Fotos de Coyoacán: http://example.com/fotos", liga.toString());
		// The URL in the text becomes a clickable span.
		assertEquals("http://example.com/fotos", liga.getSpans(0, liga.length(), URLSpan.class)[0].getURL());
		// Gives the image download from the local server time to finish before the icon is
		// checked.
		Dispositivo.correr(1500);
		assertNotNull(((ImageView) renglon.findViewById(R.id.icon)).getDrawable());
	}

	@Test
	public void laBusquedaEscritaReemplazaALaLocalidad() throws Exception {
		ubicar(19.35, -99.16, "Coyoacán", "Francisco Sosa");
		abrirTwitter();
		TextView buscar = (TextView) twitter.getView().findViewById(R.id.txtBuscar);
		buscar.setText("lluvia");
		// The search action replaces the location-based query with the typed words.
		buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Dispositivo.correr(2000);
		assertEquals("Elena Ruiz", nombres());
	}

	@Test
	public void recargarTomaLaNuevaUbicacionYAbrirTwitterAbreElNavegador() throws Exception {
		ubicar(19.35, -99.16, "Coyoacán", "Francisco Sosa");
		abrirTwitter();
		// Changing the location after opening only matters once reload is pressed, which reads it
		// again.
		ubicar(20.6767, -103.3475, "Guadalajara", "Av. Juárez");
		twitter.getView().findViewById(R.id.btnRecargarTweets).performClick();
		Dispositivo.correr(2000);
		assertEquals("¿Qué pasa en Guadalajara, Av. Juárez?", texto(twitter.getView(), R.id.txtTituloTweets));
		assertEquals("Gaby Torres", nombres());

		// Opens the site in the browser through a VIEW intent.
		twitter.getView().findViewById(R.id.btnAbrirTwitter).performClick();
		Intent navegador = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navegador.getAction());
		assertEquals("https://twitter.com/", navegador.getDataString());
	}

	@Test
	public void sinLocalidadNoBuscaYLaListaQuedaIgual() throws Exception {
		ubicar(19.35, -99.16, null, null);
		List<?> hits = EasyTracker.getInstance(RuntimeEnvironment.getApplication()).getSentHits();
		// Hits are counted from this index so only those sent after the app opens are checked.
		int antes = hits.size();
		abrirTwitter();
		twitter.getView().findViewById(R.id.btnRecargarTweets).performClick();
		Dispositivo.correr(2000);
		// Without an address the title keeps its default and the list stays empty; the absence of
		// a reloadTimeLine hit shows no search failed either.
		assertEquals("Twitter", texto(twitter.getView(), R.id.txtTituloTweets));
		assertEquals(0, twitter.getListAdapter().getCount());
		// Una busqueda fallida se reporta al tracker; aqui no hubo ninguna.
		hits = EasyTracker.getInstance(app).getSentHits();
		assertFalse(hits.subList(antes, hits.size()).toString().contains("reloadTimeLine"));
	}

	@Test
	public void tiempoTranscurridoEnSegundosMinutosHorasOFecha() throws Exception {
		ubicar(19.35, -99.16, null, null);
		abrirTwitter();
		long ahora = System.currentTimeMillis();
		// Boundaries: under 60 s shows seconds, under an hour minutes, under a day hours, and a
		// full day or more the month and year. 3,599,000 ms is 59 min 59 s, shown as 59 min, so
		// parts are truncated; 86,399,000 ms likewise gives 23 h.
		assertEquals("59 s", twitter.calculaTiempoTranscurrido(new Date(ahora - 59_000)));
		assertEquals("1 min", twitter.calculaTiempoTranscurrido(new Date(ahora - 60_000)));
		assertEquals("59 min", twitter.calculaTiempoTranscurrido(new Date(ahora - 3_599_000)));
		assertEquals("1 h", twitter.calculaTiempoTranscurrido(new Date(ahora - 3_600_000)));
		assertEquals("23 h", twitter.calculaTiempoTranscurrido(new Date(ahora - 86_399_000)));
		Date ayer = new Date(ahora - 86_400_000);
		assertEquals(new SimpleDateFormat("MM/yyyy").format(ayer), twitter.calculaTiempoTranscurrido(ayer));
	}
}
