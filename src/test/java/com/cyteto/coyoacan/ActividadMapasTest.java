/*
 * Robolectric tests of the map tab, read through the GoogleMap the CtrlPosicionamiento singleton
 * holds: the first checks centring, zoom and how the lock box controls camera following, the
 * second checks the trip route drawn as a polyline.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		// Set before the activity is built, so the map opens centred on this fix at zoom 15 with
		// my-location and traffic on.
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
		// A 50 m fix is too imprecise to move the camera.
		Dispositivo.gps(19.3487, -99.1617, 50f);
		Dispositivo.correr(2500);
		assertEquals(new LatLng(19.3477, -99.1617), mapa.getCameraTarget());

		// Desbloqueado, la camara se queda donde estaba
		app.findViewById(R.id.chkBloquearMapa).performClick();
		Dispositivo.gps(19.3497, -99.1617, 10f);
		Dispositivo.correr(2500);
		assertEquals(new LatLng(19.3477, -99.1617), mapa.getCameraTarget());
		// Neither the target nor the zoom changes while unlocked.
		assertEquals(15f, mapa.getCameraZoom(), 0f);
	}

	@Test
	public void rutaRojaSeRedibujaConCadaPosicion() throws Exception {
		AndroidTabLayoutActivity app = Robolectric.buildActivity(AndroidTabLayoutActivity.class).setup().get();
		Dispositivo.configurarTarifas(app, R.string.txtOpcComboMx, "Cd. Mexico Taxi Sitio");
		Dispositivo.gps(19.3467, -99.1617, 10f);
		Dispositivo.correr(2500);
		app.findViewById(R.id.btnInicTaxi).performClick();
		assertTrue(CtrlPosicionamiento.getInstance().activarTaximetro);

		GoogleMap mapa = CtrlPosicionamiento.getInstance().myMap;
		List<LatLng> ruta = new ArrayList<LatLng>();
		// Each step moves 0.001° north, about 111 m; after every fix there is exactly one red line
		// holding all points since the start, so the line is replaced, not added. The fix taken
		// before the start is not part of it.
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
}
