/*
 * Pins the number formatting and the translation fallback of IdiomaUtilerias under the default JVM
 * locale, with no Robolectric runner.
 */
package com.cyteto.coyoacan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IdiomaUtileriasTest {

	@Test
	public void formateaConDosDecimalesYEnteros() {
		assertEquals("1,234.50", IdiomaUtilerias.formatearNumero(1234.5));
		// 0.125 gives 0.12, so a tie rounds to even rather than up.
		assertEquals("0.12", IdiomaUtilerias.formatearNumero(0.125));
		// The whole-number format has no grouping comma: 1234.6 gives 1235.
		assertEquals("1235", IdiomaUtilerias.formatearNumeroEntero(1234.6));
		// 2.5 gives 2, the same round-half-to-even rule.
		assertEquals("2", IdiomaUtilerias.formatearNumeroEntero(2.5));
		assertEquals("250", IdiomaUtilerias.formatearNumeroEntero(250.0));
	}

	@Test
	public void formateaSoloDecCompletaUnCero() {
		// One decimal is padded to two, two stay as they are and a third digit is kept. Large
		// values and NaN come out as the plain Double text.
		assertEquals("3.50", IdiomaUtilerias.formateaSoloDec(3.5));
		assertEquals("8.74", IdiomaUtilerias.formateaSoloDec(8.74));
		assertEquals("0.556", IdiomaUtilerias.formateaSoloDec(0.556));
		assertEquals("1.0E10", IdiomaUtilerias.formateaSoloDec(1.0E10));
		assertEquals("NaN", IdiomaUtilerias.formateaSoloDec(Double.NaN));
	}

	@Test
	public void formatearNumeroStringDaCeroSiNoEsNumero() {
		assertEquals(12.5, IdiomaUtilerias.formatearNumeroString("12.5"), 0);
		assertEquals(0, IdiomaUtilerias.formatearNumeroString(null), 0);
		// Grouped input such as "1,234" is not read as a number and gives 0, the same as null or
		// plain text.
		assertEquals(0, IdiomaUtilerias.formatearNumeroString("1,234"), 0);
		assertEquals(0, IdiomaUtilerias.formatearNumeroString("abc"), 0);
	}

	@Test
	public void sinTraduccionesSeDevuelveLaLlave() {
		// With no translations the key comes back. The class lookup prefixes the simple class name
		// and a dot, and the pattern lookup prefixes "patron.".
		assertEquals("txtTitulo", IdiomaUtilerias.getTraduccion("txtTitulo"));
		assertEquals("DB.titulo", IdiomaUtilerias.getTraduccion(DB.class, "titulo"));
		assertEquals("patron.fecha", IdiomaUtilerias.getTraduccionPatron("fecha"));
	}
}
