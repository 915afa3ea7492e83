/*
 * Supplies a ViewPager with one IcomGalleryItemImagePageFragment per image URL. Every page
 * fragment is created up front in the constructor, with its URL as an argument under ARGUMENT_KEY.
 * getItem then returns them by position. The array constructor copies the URLs into mUrls, while
 * the list constructor keeps the given list. If images is null, mPages stays null and mUrls stays
 * empty, so getCount is 0.
 */
package com.brisarix.puebla.MinAMin.Galerias.Gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class IcomGalleryStatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The page fragment reads its URL under this same key.
     */
    public static final String ARGUMENT_KEY    = "URL";

    private Fragment [] mPages;
    private ArrayList<String> mUrls = new  ArrayList<String>();

    public IcomGalleryStatePagerAdapter(FragmentManager fm, String [] images) {
        super(fm);
        if (images != null) {
            int n = images.length;
            this.mPages = new Fragment [n];

            for (int i = 0; i < n; i++) {
                // mUrls only drives getCount, so its size must match mPages.length.
                mUrls.add(images[i]);
                this.setItemFragmentAtPosition(i, images [i]);
            }
        }
    }

    public IcomGalleryStatePagerAdapter(FragmentManager fm, ArrayList<String> images) {
        super(fm);
        if (images != null) {
            mUrls = images;
            int n = images.size();
            this.mPages = new Fragment [n];

            for (int i = 0; i < n; i++) {
                this.setItemFragmentAtPosition(i, images.get(i));
            }
        }
    }

    private void setItemFragmentAtPosition(int position, String url) {
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_KEY, url);
        // Pages are stored in a fixed array sized at construction, so position must lie in 0..n-1.
        this.mPages[position] = new IcomGalleryItemImagePageFragment();
        this.mPages[position].setArguments(arguments);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // Returns the prebuilt fragment rather than creating one, so repeated calls for a position
        // return the same instance.
        return this.mPages[position];
    }

    @Override
    public int getCount() {
        // Uses mUrls, not mPages, for the count. In the list form, it follows the size of the
        // caller's list.
        return (mUrls != null) ? mUrls.size() : 0;
    }

}
