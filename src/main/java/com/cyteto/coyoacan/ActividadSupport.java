/*
 * Static screen that only inflates its layout in onCreate; everything else comes from the base
 * Activity.
 */
package com.cyteto.coyoacan;

import android.app.Activity;
import android.os.Bundle;

/** Pantalla de soporte. */
public class ActividadSupport extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_support);
	}
}
