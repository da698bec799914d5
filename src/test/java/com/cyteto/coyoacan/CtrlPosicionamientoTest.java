/*
 * Unit tests, with no Robolectric runner, for how CtrlPosicionamiento adds the night surcharge to
 * each fare and formats the trip time. The surcharge counts only once cobrarTarifaNocturna is
 * true.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Tarifas con recargo nocturno y tiempo del recorrido. */
public class CtrlPosicionamientoTest {

	private CtrlPosicionamiento cp = new CtrlPosicionamiento();

	@Test
	public void tarifaParcialSoloLlevaElPorcentaje() {
		cp.setTarifaParcial(10);
		cp.porcTarifaNocturna = 20;
		assertEquals(10.0, cp.getTarifaParcial(), 0.001);
		cp.cobrarTarifaNocturna = true;
		// 10 × (1 + 20/100) = 12.
		assertEquals(12.0, cp.getTarifaParcial(), 0.001);
		cp.porcTarifaNocturna = 0;
		cp.cantTarifaNocturna = 2;
		// With no percentage, the fixed amount of 2 is not added to the partial fare, which stays
		// at 10.
		assertEquals(10.0, cp.getTarifaParcial(), 0.001);
	}

	@Test
	public void tarifaInicialPorcentajeAntesQueCantidad() {
		cp.setTarifaInicial(8.5);
		cp.porcTarifaNocturna = 20;
		cp.cantTarifaNocturna = 2;
		assertEquals(8.5, cp.getTarifaInicial(), 0.001);
		cp.cobrarTarifaNocturna = true;
		// 8.5 × 1.2 = 10.2, so the percentage wins even though an amount of 2 is also set.
		assertEquals(10.2, cp.getTarifaInicial(), 0.001);
		cp.porcTarifaNocturna = 0;
		// With the percentage at zero the amount is used instead: 8.5 + 2 = 10.5.
		assertEquals(10.5, cp.getTarifaInicial(), 0.001);
	}

	@Test
	public void tarifaBaseConPorcentajeOCantidad() {
		cp.setTarifaBase(30);
		cp.setTarifaInicial(8.5);
		cp.porcTarifaNocturna = 20;
		assertEquals(30.0, cp.getTarifaBase(), 0.001);
		cp.cobrarTarifaNocturna = true;
		assertEquals(36.0, cp.getTarifaBase(), 0.001);
		cp.porcTarifaNocturna = 0;
		cp.cantTarifaNocturna = 2;
		// 30 + 2 = 32, and the initial fare set above does not enter the base fare.
		assertEquals(32.0, cp.getTarifaBase(), 0.001);
	}

	@Test
	public void tiempoRecorridoEnHorasMinutosSegundos() {
		assertEquals("00:00:00", cp.getTiempoRecorrido());
		cp.tiempoTotal = 3725;
		// 3725 s is 1 h, 2 min and 5 s.
		assertEquals("01:02:05", cp.getTiempoRecorrido());
		cp.tiempoTotal = 90000;
		// Hours do not wrap at a day: 90000 s gives 25 hours.
		assertEquals("25:00:00", cp.getTiempoRecorrido());
	}
}
