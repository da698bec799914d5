/*
 * Checks navigation and the menu of the main activity. Choosing a tab moves the ViewPager, moving
 * the pager selects the tab, and each switch sends screen-flow events and an app view to the
 * analytics tracker. The options menu carries a plain-text share provider and opens the privacy,
 * support and options screens. Screens are opened by clicking the item on the shadow, checking the
 * target class of the recorded intent and building that activity from it.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ActivityChooserModel;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void procesoNuevo() throws Exception {
		Dispositivo.reiniciar();
	}

	@Test
	public void tabsYPaginasVanEnPasoYEnvianLaAnalitica() throws Exception {
		AndroidTabLayoutActivity app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		Dispositivo.correr(500);
		ActionBar barra = app.getActionBar();
		ViewPager paginas = (ViewPager) app.findViewById(R.id.pager);
		EasyTracker tracker = EasyTracker.getInstance(app);

		// Counts the hits already sent so only the ones caused by the switch below are checked.
		int enviados = tracker.getSentHits().size();
		barra.selectTab(barra.getTabAt(1));
		// 300 ms lets the page change and its analytics reach the tracker.
		Dispositivo.correr(300);
		assertEquals(1, paginas.getCurrentItem());
		revisarAnalitica(tracker, enviados, Constantes.EVT_TAXIMETRO, "Fragmento Taximetro");

		enviados = tracker.getSentHits().size();
		paginas.setCurrentItem(0);
		Dispositivo.correr(300);
		assertEquals(0, barra.getSelectedNavigationIndex());
		revisarAnalitica(tracker, enviados, Constantes.EVT_MAPA, "Fragmento Mapas");
	}

	@Test
	public void menuAbreSusPantallasYComparteTexto() throws Exception {
		AndroidTabLayoutActivity app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();

		// Looks the share model up by the provider's default history file. Its intent is already
		// set right after setup, with no wait.
		Intent compartir = ActivityChooserModel.get(app, "share_history.xml").getIntent();
		assertTrue(shadowOf(app).getOptionsMenu().findItem(R.id.menu_item_share).getActionProvider()
				instanceof ShareActionProvider);
		assertEquals(Intent.ACTION_SEND, compartir.getAction());
		assertEquals("text/plain", compartir.getType());
		assertTrue(compartir.hasExtra(Intent.EXTRA_TEXT));

		Activity privacidad = abrir(app, R.id.menu_politica_privacidad, ActividadPrivacidad.class);
		assertEquals(app.getString(R.string.txtPrivacidad), textoMostrado(privacidad));
		Activity soporte = abrir(app, R.id.menu_support, ActividadSupport.class);
		assertEquals(app.getString(R.string.txtSupport), textoMostrado(soporte));
		Activity opciones = abrir(app, R.id.menu_configuracion, ActividadOpciones.class);
		TextView tarifaInicial = (TextView) opciones.findViewById(R.id.lblTarifaInicial);
		assertTrue(tarifaInicial.isShown());
		assertEquals(app.getString(R.string.lblTarifaInicial), tarifaInicial.getText().toString());
	}

	/** Entrada de la pantalla nueva, Salida de la anterior y la vista de la app. */
	private static void revisarAnalitica(EasyTracker tracker, int desde, String pantalla, String vista) {
		List<Map<String, String>> nuevos = new ArrayList<Map<String, String>>();
		// Keeps only the later hits that are app views or carry the screen-flow action, so other
		// events sent meanwhile do not change the count.
		for (Map<String, String> hit : tracker.getSentHits().subList(desde, tracker.getSentHits().size()))
			if ("appview".equals(hit.get("&t")) || Constantes.FLUJO_PANTALLA.equals(hit.get("&ea")))
				nuevos.add(hit);
		// There must be exactly three: the entry labelled with the new screen's category, the exit
		// for the screen left, then the app view. The tracker's screen name must then be the
		// fragment's name.
		assertEquals(3, nuevos.size());
		assertEquals(pantalla, nuevos.get(0).get("&ec"));
		assertTrue(nuevos.get(0).get("&el").endsWith(" Entrada"));
		assertTrue(nuevos.get(1).get("&el").contains(" Salida"));
		assertEquals("appview", nuevos.get(2).get("&t"));
		assertEquals(vista, tracker.getFields().get("&cd"));
	}

	/** Pulsa el elemento del menu y arranca la actividad con el intent que lanzo la app. */
	private static Activity abrir(Activity app, int elemento, Class<? extends Activity> clase) {
		shadowOf(app).clickMenuItem(elemento);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Fails when the item starts a class other than the one expected.
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/**
	 * Takes the first child of the first child of the content view. The layout must begin with a
	 * container whose first view is the TextView, and the test fails if that view is hidden.
	 */
	private static String textoMostrado(Activity actividad) {
		ViewGroup contenido = (ViewGroup) actividad.findViewById(android.R.id.content);
		TextView texto = (TextView) ((ViewGroup) contenido.getChildAt(0)).getChildAt(0);
		assertTrue(texto.isShown());
		return texto.getText().toString();
	}
}
