/** Stand-in for Google Mobile Ads' AdView: an empty FrameLayout usable in layouts that keeps the request it is given; shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Banner placeholder that never loads an ad. */
public class AdView extends FrameLayout {

	private AdRequest solicitud;
	private boolean destruida;

	public AdView(Context contexto) {
		super(contexto);
	}

	public AdView(Context contexto, AttributeSet atributos) {
		super(contexto, atributos);
	}

	/** Keeps the request; shows nothing. */
	public void loadAd(AdRequest solicitud) {
		this.solicitud = solicitud;
	}

	/** Marks the view destroyed. */
	public void destroy() {
		destruida = true;
	}

	/** @return the last request given to loadAd, or null */
	public AdRequest getLoadedRequest() {
		return solicitud;
	}

	/** @return whether destroy() has been called */
	public boolean isDestroyed() {
		return destruida;
	}
}
