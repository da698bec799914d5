/*
 * Maps ViewPager positions to new fragment instances; the FragmentPagerAdapter base calls getItem
 * only when it holds no fragment for that position, and getCount bounds the positions.
 */
package com.cyteto.coyoacan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Paginas del ViewPager, en el mismo orden en que AndroidTabLayoutActivity agrega sus tabs:
 * Mapa, Taximetro y Twitter.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new ActividadMapas();
		case 1:
			return new ActividadInicio();
		// Position 2, and any other index, yields the Twitter fragment.
		default:
			return new ActividadTwitter();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
