/*
 * Shows the tutorial as a swipeable ViewPager whose pages come from AdapterTutorial, which is
 * given the support fragment manager also kept in the public field.
 */
package com.brisarix.puebla.Tutorial;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.brisarix.puebla.R;

public class TutoActivity extends ActionBarActivity{

	public FragmentManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		
		manager = getSupportFragmentManager();

		ViewPager pager = (ViewPager) findViewById(R.id.viewPagerTutorial);
		AdapterTutorial adapter = new AdapterTutorial(manager);
		pager.setCurrentItem(0);
		pager.setAdapter(adapter);
	}
}
