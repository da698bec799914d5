/*
 * Plain JUnit tests, run without Robolectric, of how Utilerias shows elapsed time and how
 * ManejaFecha formats, subtracts and adds dates. Each test builds its dates with GregorianCalendar
 * in the default time zone and compares the results against the formats the app displays.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;
import java.util.GregorianCalendar;

public class UtileriasTest {

	@Test
	public void tiempoEnPantalla() {
		// A start time of 0 gives an empty string rather than a time.
		assertEquals("", Utilerias.calculaTiempoPantalla(0));
		long ahora = System.currentTimeMillis();
		// 3723000 ms is 1 h 2 min 3 s, measured back from now.
		assertEquals(" T.P. 01:02:03", Utilerias.calculaTiempoPantalla(ahora - 3723000));
		// Las horas no se cortan en 24.
		assertEquals(" T.P. 27:46:40", Utilerias.calculaTiempoPantalla(ahora - 100000000));
	}

	@Test
	public void fechasConLosFormatosDeLaApp() throws Exception {
		// GregorianCalendar months start at 0, so 2 is March: 5 March 2014, 07:08:09.
		Date fecha = new GregorianCalendar(2014, 2, 5, 7, 8, 9).getTime();
		assertEquals("05/03/14 07:08:09", ManejaFecha.getFechaHoraFormatada(Constantes.FORMATO_DATE_TRACKING, fecha));
		// The NODIAS format keeps only month and year.
		assertEquals("03/2014", ManejaFecha.getFechaHoraFormatada(Constantes.FORMATO_DATE_NODIAS, fecha));
		// Lo que resta el tab de Twitter: la edad de un tweet en milisegundos.
		Date hace = new Date(fecha.getTime() - 125000);
		assertEquals(125000, ManejaFecha.restarTiempo(fecha, hace).getTime());
	}

	@Test
	public void cambiaFechaYHorasDeLaTarde() {
		Date fecha = new GregorianCalendar(2014, 2, 5, 7, 8, 9).getTime();
		assertEquals("05/03/2014 07:08:09", ManejaFecha.cambiaFecha(fecha));
		Date tarde = new GregorianCalendar(1970, 0, 1, 13, 20, 30).getTime();
		Date suma = new GregorianCalendar(2014, 2, 5, 20, 28, 39).getTime();
		// Only the time of day of the 1970 date is added: 07:08:09 + 13:20:30 = 20:28:39 on the
		// same day.
		assertEquals(suma, ManejaFecha.sumarDosHoras(fecha, tarde));
		// restarDosHoras takes the 13:20:30 back off, giving the original date.
		assertEquals(fecha, ManejaFecha.restarDosHoras(tarde, suma));
	}
}
