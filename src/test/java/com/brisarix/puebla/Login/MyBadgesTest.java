/*
 * Checks the badges screen of ActivityLogin: ten badge images are lit up to the rank stored on the
 * signed-in user. Each lit badge opens information taken from Parse "Badges" rows. Identities come
 * from FacebookTestUser system properties, which clearIdentity removes after every test. assertLit
 * checks both the image of every badge and whether it has a click listener, so a badge that is off
 * must also ignore taps.
 */
package com.brisarix.puebla.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisarix.puebla.AppTest;
import com.brisarix.puebla.FacebookTestUser;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My badges: ActivityLogin (job 10). */
public class MyBadgesTest extends AppTest {

	/**
	 * The order matters: assertLit pairs the i-th image it is given with the i-th id here, and
	 * PrincipalBadge comes last.
	 */
	private static final int[] BADGES = {R.id.badge1_login, R.id.badge2_login, R.id.badge3_login, R.id.badge4_login,
			R.id.badge5_login, R.id.badge6_login, R.id.badge7_login, R.id.badge8_login, R.id.badge9_login,
			R.id.PrincipalBadge};

	@After
	public void clearIdentity() {
		// Runs after every test, even a failing one, so the next test never signs in with this
		// test's Facebook identity.
		FacebookTestUser.clear();
	}

	/** Asserts the first badges show these images and open their info, and the rest are off and inert. */
	public static void assertLit(View screen, int... images) {
		// For example, assertLit(view, R.drawable.novato) expects badge 1 to show novato and have
		// a listener, and badges 2 to 10 to show badge_off with no listener. With no images given,
		// every badge must be off.
		for (int i = 0; i < BADGES.length; i++) {
			ImageView badge = (ImageView) screen.findViewById(BADGES[i]);
			assertEquals("badge " + (i + 1), i < images.length ? images[i] : R.drawable.badge_off,
					shadowOf(badge.getDrawable()).getCreatedFromResId());
			assertEquals("badge " + (i + 1), i < images.length, badge.hasOnClickListeners());
		}
	}

	private static ActivityLogin open() {
		ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// Idling the main looper runs the work the activity has posted, so the badges are set
		// before the caller asserts on them.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void myBadgesFromTheMenuLightTheFirstBadgeWhichOpensItsInfo() throws Exception {
		// "ok" makes the Facebook sign-in started by the login button succeed, which in turn makes
		// the achievements button visible.
		FacebookTestUser.use("ok");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_login).performClick();
		waitUntil(() -> main.findViewById(R.id.button_logros).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.button_logros).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());

		ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertLit(screen.getWindow().getDecorView(), R.drawable.novato);
		screen.findViewById(R.id.badge1_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final View info = screen.getSupportFragmentManager().findFragmentById(R.id.Menu_container).getView();
		// The expected legend and description come from the Rank1 row with the lowest orderRank.
		ParseObject row = ParseQuery.getQuery("Badges").whereEqualTo("idRank", "Rank1").orderByAscending("orderRank")
				.getFirst();
		waitUntil(() -> row.getString("rank").equals(((TextView) info.findViewById(R.id.badgeLegend)).getText().toString()));
		assertEquals(row.getString("description"), ((TextView) info.findViewById(R.id.badgedescription)).getText().toString());
	}

	@Test
	public void badgesAreLitUpToTheStoredRankAndEachOpensTheFirstInfoOfItsRankByOrder() throws Exception {
		// A user stored at Rank3 lights the first three badges: novato, canchero and
		// fuerzas_basicas.
		FacebookTestUser.linked("Rank3");
		// Saved after the seed's Rank2 row, with a lower orderRank.
		ParseObject first = new ParseObject("Badges");
		first.put("idRank", "Rank2");
		first.put("orderRank", 0);
		first.put("rank", "Primera");
		first.save();
		try {
			ActivityLogin screen = open();
			assertLit(screen.getWindow().getDecorView(), R.drawable.novato, R.drawable.canchero, R.drawable.fuerzas_basicas);
			screen.findViewById(R.id.badge2_login).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			final View info = screen.getSupportFragmentManager().findFragmentById(R.id.Menu_container).getView();
			// Badge 2 shows the Rank2 row with the lowest orderRank, and that is the added row
			// with orderRank 0, not the row saved before it.
			waitUntil(() -> text(info, R.id.badgeLegend).equals("Primera"));
		} finally {
			// The extra row is deleted in finally, so later tests see only the Rank2 rows that
			// were there before.
			first.delete();
		}
	}

	@Test
	public void aUserNotLinkedToFacebookOrSignedOutSeesEveryBadgeOff() throws Exception {
		ParseUser user = new ParseUser();
		user.setUsername("t2" + System.nanoTime());
		user.setPassword("clave");
		// This account signs up with a username and password and is never linked to Facebook, so
		// it lights no badge.
		user.signUp();
		assertLit(open().getWindow().getDecorView());

		ParseUser.logOut();
		assertLit(open().getWindow().getDecorView());
		// Once signed out, every badge is still off and a toast also asks the user to register
		// through Facebook.
		assertEquals("Debes registrarte en facebook", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingWhileTheProfileLoadsClosesItsDialog() throws Exception {
		FacebookTestUser.linked("Rank1");
		// Only create() runs, not the full setup, so the profile loading dialog is still showing
		// when the activity is destroyed.
		ActivityController<ActivityLogin> screen = Robolectric.buildActivity(ActivityLogin.class).create();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		screen.destroy();
		assertFalse(loading.isShowing());
	}
}
