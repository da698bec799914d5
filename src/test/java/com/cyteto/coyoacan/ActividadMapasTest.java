package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActividadMapasTest {

	@Before
	public void procesoNuevo() throws Exception {
		Dispositivo.reiniciar();
	}

	@Test
	public void mapaCentradoEnLaPosicionYBloqueoDelMapa() throws Exception {
		Dispositivo.gps(19.3467, -99.1617, 10f);
		AndroidTabLayoutActivity app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		Dispositivo.correr(1500);
		GoogleMap mapa = CtrlPosicionamiento.getInstance().myMap;
		assertTrue(mapa.isMyLocationEnabled());
		assertTrue(mapa.isTrafficEnabled());
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa.getMapType());
		assertEquals(new LatLng(19.3467, -99.1617), mapa.getCameraTarget());
		assertEquals(15f, mapa.getCameraZoom(), 0f);

		// Con el mapa bloqueado cada posicion precisa mueve la camara; una imprecisa no
		Dispositivo.gps(19.3477, -99.1617, 10f);
		Dispositivo.correr(2500);
		assertEquals(new LatLng(19.3477, -99.1617), mapa.getCameraTarget());
		Dispositivo.gps(19.3487, -99.1617, 50f);
		Dispositivo.correr(2500);
		assertEquals(new LatLng(19.3477, -99.1617), mapa.getCameraTarget());

		// Desbloqueado, la camara se queda donde estaba
		app.findViewById(R.id.chkBloquearMapa).performClick();
		Dispositivo.gps(19.3497, -99.1617, 10f);
		Dispositivo.correr(2500);
		assertEquals(new LatLng(19.3477, -99.1617), mapa.getCameraTarget());
		assertEquals(15f, mapa.getCameraZoom(), 0f);
	}

	@Test
	public void rutaRojaSeRedibujaConCadaPosicion() throws Exception {
		AndroidTabLayoutActivity app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		configurarTarifas(app);
		Dispositivo.gps(19.3467, -99.1617, 10f);
		Dispositivo.correr(2500);
		app.findViewById(R.id.btnInicTaxi).performClick();
		assertTrue(CtrlPosicionamiento.getInstance().activarTaximetro);

		GoogleMap mapa = CtrlPosicionamiento.getInstance().myMap;
		List<LatLng> ruta = new ArrayList<LatLng>();
		for (int i = 1; i <= 3; i++) {
			LatLng punto = new LatLng(19.3467 + i * 0.001, -99.1617);
			ruta.add(punto);
			Dispositivo.gps(punto.latitude, punto.longitude, 10f);
			Dispositivo.correr(2500);
			List<Polyline> lineas = mapa.getPolylines();
			assertEquals(1, lineas.size());
			assertEquals(ruta, lineas.get(0).getPoints());
			assertEquals(Color.RED, lineas.get(0).getColor());
		}
	}

	/** Configura las tarifas como el usuario: menu, Mexico, un perfil de ciudad, atras y si. */
	private static void configurarTarifas(AndroidTabLayoutActivity app) throws Exception {
		shadowOf(app).clickMenuItem(R.id.menu_configuracion);
		ActividadOpciones opciones = Robolectric.buildActivity(ActividadOpciones.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		Spinner regiones = (Spinner) opciones.findViewById(R.id.cboCustomRegion);
		for (int i = 0; i < regiones.getCount(); i++)
			if (((ItemCombo) regiones.getItemAtPosition(i)).getId().equals(Constantes.MEXICO))
				regiones.setSelection(i);
		((Spinner) opciones.findViewById(R.id.cboPerfilCiudad)).setSelection(1);
		opciones.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dispositivo.correr(200);
		assertTrue(opciones.isFinishing());
	}
}
