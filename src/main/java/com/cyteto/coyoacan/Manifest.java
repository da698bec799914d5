/*
 * Holds the permission name string for receiving maps.
 */
package com.cyteto.coyoacan;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String MAPS_RECEIVE = "com.cyteto.coyoacan.permission.MAPS_RECEIVE";
	}
}
