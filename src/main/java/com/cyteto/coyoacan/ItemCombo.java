/*
 * Value type for spinner entries: the adapter shows toString, so the label is what users see,
 * while equals and hashCode look only at the id, letting a stored id locate its entry.
 */
package com.cyteto.coyoacan;

/**
 * Elemento de los combos de opciones: un id y la etiqueta que se muestra. Dos elementos son
 * iguales cuando tienen el mismo id, sin importar la etiqueta.
 */
public class ItemCombo {
	private String id;
	private String etiqueta;

	public ItemCombo(String id, String etiqueta) {
		this.id = id;
		this.etiqueta = etiqueta;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof ItemCombo) && id.equals(((ItemCombo) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return etiqueta;
	}
}
