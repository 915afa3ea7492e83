/*
 * Serves the three tutorial pages to a pager. The constructor builds FragmentTutorial sections 1
 * to 3 once, and getItem always hands back the same instance for a position.
 */
package com.brisarix.puebla.Tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three tutorial pages, built once; FragmentTutorial sections 1, 2 and 3.
 */
public class AdapterTutorial extends FragmentPagerAdapter {

	private Fragment[] fragmentArray = new Fragment[3];

	public AdapterTutorial(FragmentManager fm) {
		super(fm);
		fragmentArray[0] = FragmentTutorial.newInstanse(1);
		fragmentArray[1] = FragmentTutorial.newInstanse(2);
		fragmentArray[2] = FragmentTutorial.newInstanse(3);
	}

	@Override
	public Fragment getItem(int position) {
		// Positions run 0 to 2, so position 0 is section 1.
		return fragmentArray[position];
	}

	@Override
	public int getCount() {
		return fragmentArray.length;
	}

}
