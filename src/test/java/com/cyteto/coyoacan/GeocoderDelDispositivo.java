/*
 * Robolectric shadow that makes every Geocoder return the one shared list in direcciones, whatever
 * position and limit are asked for.
 */
package com.cyteto.coyoacan;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/**
 * Parte del anfitrion, no de la app: el ShadowGeocoder de Robolectric guarda la respuesta en cada
 * Geocoder, y la app crea uno nuevo en cada consulta; este contesta a todos lo que el dispositivo
 * sabe de la posicion (direcciones).
 */
@Implements(Geocoder.class)
public class GeocoderDelDispositivo {
	/**
	 * volatile because the test thread writes the list while other threads may read it.
	 */
	static volatile List<Address> direcciones = Collections.emptyList();

	@Implementation
	protected List<Address> getFromLocation(double lat, double lng, int max) {
		return direcciones;
	}
}
