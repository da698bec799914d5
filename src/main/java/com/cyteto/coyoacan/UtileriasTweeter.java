/*
 * Hands out twitter4j clients through one static call that builds a fresh TwitterFactory each
 * time, so no factory is shared between callers.
 */
package com.cyteto.coyoacan;

import android.content.Context;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;

/**
 * Crea la instancia de Twitter con la configuracion propia de twitter4j: el archivo
 * twitter4j.properties del class path, que las propiedades del sistema sobreescriben.
 */
public class UtileriasTweeter {

	public static Twitter getTwitterInstance(Context context) {
		return new TwitterFactory().getInstance();
	}
}
