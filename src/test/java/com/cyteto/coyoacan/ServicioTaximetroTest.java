/*
 * Checks ServicioTaximetro's billing rules by reading the state it writes into the
 * CtrlPosicionamiento singleton. Before each test the singleton is reset, the GPS provider is set
 * and the service is created. posiciones feeds GPS fixes with the meter turned on only while they
 * arrive. The tests then call iniciarTaximetroKorea or iniciarTaximetroDefault directly, each call
 * counting one second of waiting. The 45 calls against cobroSegundos 45 are what make the time
 * charge appear.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Reglas de cobro del servicio: distancia de Haversine, tramo inicial de Corea y cobro por tiempo. */
@RunWith(RobolectricTestRunner.class)
public class ServicioTaximetroTest {

	/**
	 * Taken after Dispositivo.reiniciar, so each test sees the instance that reset left.
	 */
	private CtrlPosicionamiento cp;
	private ServicioTaximetro servicio;

	@Before
	public void servicioNuevo() throws Exception {
		Dispositivo.reiniciar();
		cp = CtrlPosicionamiento.getInstance();
		// Como lo deja ActividadInicio antes de enlazar el servicio.
		cp.provider = LocationManager.GPS_PROVIDER;
		// Only onCreate runs, so the service is neither bound nor started.
		servicio = Robolectric.buildService(ServicioTaximetro.class).create().get();
	}

	@Test
	public void distanciaEnMetrosYEnMillas() {
		// Un grado de latitud en el ecuador y un grado de longitud en el paralelo 60.
		assertEquals(111194.93, ServicioTaximetro.getDistance(0, 0, 1000000, 0, Constantes.METRO), 0.01);
		assertEquals(69.0932, ServicioTaximetro.getDistance(0, 0, 1000000, 0, Constantes.MILLA), 0.0001);
		// One degree of longitude at 60° gives 55596.93 m. That is a little under half of
		// 111194.93, because the great-circle path is shorter than the arc along the parallel.
		assertEquals(55596.93, ServicioTaximetro.getDistance(60000000, 0, 60000000, 1000000, Constantes.METRO), 0.01);
		assertEquals(34.5463, ServicioTaximetro.getDistance(60000000, 0, 60000000, 1000000, Constantes.MILLA), 0.0001);
	}

	@Test
	public void coreaNoCobraAntesDelTramoInicial() {
		cp.region = Constantes.KOREA;
		cp.setTarifaParcial(100);
		cp.cobroDistancia = 142;
		cp.cobroSegundos = 35;
		// The first 2000 m are covered by the initial stretch and charge nothing.
		cp.longitudTramoInicial = 2000;

		// Unos 1000 m: todavia dentro del tramo inicial.
		posiciones(37.5665, 37.5755);
		// 40 seconds exceed cobroSegundos 35, yet nothing is charged inside the initial stretch.
		for (int s = 0; s < 40; s++)
			servicio.iniciarTaximetroKorea();
		assertEquals(1000.75, cp.distanciaTotal, 0.01);
		assertEquals(0.0, cp.distanciaParcial, 0.0);
		assertEquals(0.0, cp.totalPagar, 0.0);

		// Pasado el tramo inicial se cobra por distancia y luego por tiempo.
		posiciones(37.5845);
		assertEquals(100.0, cp.totalPagar, 0.0);
		// 40 more seconds pass cobroSegundos 35 once, adding a second fare: 100 + 100 = 200.
		for (int s = 0; s < 40; s++)
			servicio.iniciarTaximetroKorea();
		assertEquals(200.0, cp.totalPagar, 0.0);
	}

	@Test
	public void elCobroPorTiempoReiniciaLaDistanciaParcial() {
		// No region is set here, so the default rules apply.
		cp.setTarifaParcial(1.07);
		cp.cobroDistancia = 250;
		cp.cobroSegundos = 45;

		// Unos 111 m, menos de lo que se cobra por distancia.
		posiciones(19.3467, 19.3477);
		assertEquals(111.19, cp.distanciaParcial, 0.01);
		assertEquals(0.0, cp.totalPagar, 0.0);

		// The 45th call reaches cobroSegundos 45 and charges 1.07. It also resets
		// distanciaParcial, so those 111 m are not charged again.
		for (int s = 0; s < 45; s++)
			servicio.iniciarTaximetroDefault();
		assertEquals(1.07, cp.totalPagar, 0.0);
		assertEquals(0.0, cp.distanciaParcial, 0.0);
	}

	@Test
	public void alDestruirseDejaDeEscucharElGpsYDeContarElTiempo() throws Exception {
		// Turned on so that a timer still running after onDestroy would add to tiempoTotal.
		cp.activarTaximetro = true;
		servicio.onDestroy();
		long tiempo = cp.tiempoTotal;
		Dispositivo.gps(19.3467, -99.1617, 10f);
		Dispositivo.correr(2000);
		// geoLatMsg stays 0 because the fix reaches no listener.
		assertEquals(0.0, cp.geoLatMsg, 0.0);
		assertEquals(tiempo, cp.tiempoTotal);
	}

	/**
	 * Entrega al servicio posiciones del GPS sobre el mismo meridiano, cada una 3 s despues de la
	 * anterior, con el taximetro activo solo mientras llegan: el timer del servicio no cuenta tiempo
	 * mientras la prueba llama los metodos de cobro.
	 */
	private void posiciones(double... latitudes) {
		cp.activarTaximetro = true;
		for (double lat : latitudes) {
			// Advances the main looper's clock 3 s, so the fixes are spaced in time and the
			// service's timer runs meanwhile.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Dispositivo.gps(lat, 126.9780, 10f);
			// Delivers the fix to the service's listener before the next one is given.
			shadowOf(Looper.getMainLooper()).idle();
		}
		cp.activarTaximetro = false;
	}
}
