package com.brisarix.puebla.Estadisticas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brisarix.puebla.Estadisticas.childs.CalendarioFragment;
import com.brisarix.puebla.Estadisticas.childs.TablaFragment;
import com.brisarix.puebla.R;

/**
 * Estadisticas section: a pager with the calendar (page 0) and the general table (page 1). The
 * two buttons above it select a page and show which one is on screen.
 */
public class FragmentEstadisticas extends Fragment {

	private ViewPager viewPager;
	private Button calendario, tabla;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_estadisticas_main,
				container, false);

		viewPager = (ViewPager) view.findViewById(R.id.viewPagerEstadisticas);
		calendario = (Button) view.findViewById(R.id.buttonCalendario);
		tabla = (Button) view.findViewById(R.id.buttonTabla);

		final Fragment[] fragmentArray = new Fragment[] {
				CalendarioFragment.newInstance(calendario.getText().toString()),
				TablaFragment.newInstance(tabla.getText().toString()) };

		// The children belong to this fragment, so they go with it when the section changes.
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragmentArray[position];
			}

			@Override
			public int getCount() {
				return fragmentArray.length;
			}
		});

		// Swipes and taps both end here, so the buttons always match the page shown.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectButton(position);
			}
		});

		calendario.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});

		tabla.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});

		selectButton(0);

		return view;
	}

	private void selectButton(int position) {
		calendario.setSelected(position == 0);
		tabla.setSelected(position == 1);
		calendario.setTextColor(getResources().getColor(
				position == 0 ? R.color.button_color_on : R.color.button_color_off));
		tabla.setTextColor(getResources().getColor(
				position == 1 ? R.color.button_color_on : R.color.button_color_off));
	}
}
