/*
 * Replaces register on the hidden PackageMonitor class with an empty body, since that registration
 * cannot be done under Robolectric. isInAndroidSdk = false is what lets Robolectric shadow a class
 * outside the public SDK.
 */
package com.cyteto.coyoacan;

import android.content.Context;
import android.os.Looper;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Parte del anfitrion, no de la app: Robolectric no puede registrar el monitor de paquetes que
 * ShareActionProvider.setShareIntent registra, asi que el registro no hace nada.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

	/**
	 * All four arguments are ignored, so the monitor is never told of package changes.
	 */
	@Implementation
	protected void register(Context context, Looper thread, UserHandle user, boolean externalStorage) {
	}
}
