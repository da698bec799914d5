/** Stand-in for Google Maps' SupportMapFragment: a support-library fragment with an empty view that holds one GoogleMap. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Map fragment that shows nothing. */
public class SupportMapFragment extends Fragment {

	private final GoogleMap mapa = new GoogleMap();

	/** @return a new fragment */
	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/** @return this fragment's map (always the same one) */
	public GoogleMap getMap() {
		// Never null, unlike Google Maps' getMap, which gives null until the map is ready.
		return mapa;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contenedor, Bundle estado) {
		return new FrameLayout(inflater.getContext());
	}
}
