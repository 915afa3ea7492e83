/*
 * Checks that the tutorial pager has three pages, that only the last one shows its siguiente
 * button, and that this button opens MainActivity and finishes the tutorial.
 */
package com.brisarix.puebla.Tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brisarix.puebla.AppTest;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TutorialTest extends AppTest {

	@Test
	public void threePagesAndTheLastOnesButtonOpensTheAppAndEndsTheTutorial() {
		TutoActivity tutorial = Robolectric.buildActivity(TutoActivity.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPagerTutorial);
		assertEquals(3, pager.getAdapter().getCount());
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page);
			// Idling attaches the selected page so that its fragment has a view.
			shadowOf(Looper.getMainLooper()).idle();
			View button = ((FragmentTutorial) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.siguiente);
			// The button is hidden as INVISIBLE, not GONE, on the first two pages.
			assertEquals(page == 2 ? View.VISIBLE : View.INVISIBLE, button.getVisibility());
		}
		((FragmentTutorial) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.siguiente).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tutorial.isFinishing());
	}
}
