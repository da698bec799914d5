/*
 * Static screen: inflates its layout in onCreate and adds no state, input handling or navigation
 * of its own.
 */
package com.cyteto.coyoacan;

import android.app.Activity;
import android.os.Bundle;

/** Pantalla con la politica de privacidad. */
public class ActividadPrivacidad extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_privacidad);
	}
}
