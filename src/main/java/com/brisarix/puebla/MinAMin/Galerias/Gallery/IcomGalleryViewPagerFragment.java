/*
 * Full-screen image pager that opens at a chosen page. It reads image URLs from its arguments,
 * either as an ArrayList under ARRAY_LIST_TYPE_ARGUMENT or as a String[] under
 * ARRAY_TYPE_ARGUMENT. It builds an IcomGalleryStatePagerAdapter from them, and moves to the page
 * under POSITION when that key is present. If both URL keys are given, the array branch runs
 * second and its adapter replaces the list's. The pager is kept in a static field, so it refers to
 * the pager of the most recently built instance.
 */
package com.brisarix.puebla.MinAMin.Galerias.Gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brisarix.puebla.R;

import java.util.ArrayList;

public class IcomGalleryViewPagerFragment extends Fragment {
    private static final String TAG = "Gallery";

    public static final String ARRAY_TYPE_ARGUMENT      = "ARRAY_TYPE_ARGUMENT";
    public static final String ARRAY_LIST_TYPE_ARGUMENT = "ARRAY_LIST_TYPE_ARGUMENT";
    public static final String POSITION                 = "VIEW_PAGER_POSITION";

    private PagerAdapter mPagerAdapter;
    public static ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;
        // Without a container, no view is inflated and null is returned.
        if (container == null) {
            return v;
        }
        v = inflater.inflate(R.layout.fragment_gallery_viewpager, container, false);

        Bundle arguments    = getArguments();

        if (arguments != null) {

            if (arguments.containsKey(ARRAY_LIST_TYPE_ARGUMENT)) {
                ArrayList<String> images = arguments.getStringArrayList(ARRAY_LIST_TYPE_ARGUMENT);

                if (images != null) {
                    mPager = (ViewPager) v.findViewById(R.id.vpGalleryPager);
                    // Both forms use the child fragment manager because the pages live inside
                    // this fragment.
                    mPagerAdapter = new IcomGalleryStatePagerAdapter(getChildFragmentManager(), images);
                    mPager.setAdapter(mPagerAdapter);

                    if (arguments.containsKey(POSITION)) {
                        // The jump comes after setAdapter so the pager knows how many pages exist.
                        // ViewPager clamps a position past the end to the last page.
                        mPager.setCurrentItem(arguments.getInt(POSITION));
                    }
                }
            }

            if (arguments.containsKey(ARRAY_TYPE_ARGUMENT)) {
                String [] images = arguments.getStringArray(ARRAY_TYPE_ARGUMENT);
                if (images != null) {
                    mPager = (ViewPager) v.findViewById(R.id.vpGalleryPager);
                    // Uses the array constructor, which copies the URLs into the adapter's own
                    // list.
                    mPagerAdapter = new IcomGalleryStatePagerAdapter(getChildFragmentManager(), images);
                    mPager.setAdapter(mPagerAdapter);

                    if (arguments.containsKey(POSITION)) {
                        mPager.setCurrentItem(arguments.getInt(POSITION));
                    }
                }
            }
        }
        return v;
    }

}
