/*
 * Builds a three-page pager of FragmentItemMatch instances, made up front with arguments 1, 2 and
 * 3, which select Feed rows of type lastMatch, min and nextMatch.
 */
package com.brisarix.puebla.Noticias.Partido;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brisarix.puebla.Noticias.Partido.childs.FragmentItemMatch;

public class AdapterPartido extends FragmentPagerAdapter {
	
	/**
	 * Pager positions 0 to 2 map to arguments 1 to 3, and getCount follows this array's length.
	 */
	private Fragment[] fragmentArray = new Fragment[3];
	
	public AdapterPartido(FragmentManager fm) {
		super(fm);
		fragmentArray[0] = FragmentItemMatch.newInstanse(1);
		fragmentArray[1] = FragmentItemMatch.newInstanse(2);
		fragmentArray[2] = FragmentItemMatch.newInstanse(3);
	}
	

	@Override
	public Fragment getItem(int position) {
		return fragmentArray[position];
	}

	@Override
	public int getCount() {
		return fragmentArray.length;
	}

}
