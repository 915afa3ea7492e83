/*
 * Drives MenuActivity's sign-in, badges and sign-out with an identity prepared by
 * FacebookTestUser, which @After clears so it does not carry into the next test. badge reads the
 * drawable resource id the badge ImageView was loaded from. shown idles the main looper so pending
 * fragment transactions apply before the container is read.
 */
package com.brisarix.puebla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.brisarix.puebla.Badges.BadgeInfo;
import com.brisarix.puebla.Badges.BadgesFragment;
import com.brisarix.puebla.Login.MyBadgesTest;
import com.facebook.Session;
import com.parse.ParseUser;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The profile screen MenuActivity and its BadgesFragment (job 11). */
public class ProfileTest extends AppTest {

	@After
	public void clearIdentity() {
		FacebookTestUser.clear();
	}

	private static int badge(MenuActivity profile) {
		// Robolectric's drawable shadow records the resource id a drawable was created from, so
		// badges are compared by resource id.
		return shadowOf(((ImageView) profile.findViewById(R.id.badge)).getDrawable()).getCreatedFromResId();
	}

	private static Fragment shown(MenuActivity profile) {
		shadowOf(Looper.getMainLooper()).idle();
		return profile.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void profileSignsInAndItsBadgeOpensTheBadgesWhoseBadgeOpensItsInfo() throws Exception {
		String id = FacebookTestUser.use("ok");
		final MenuActivity profile = Robolectric.buildActivity(MenuActivity.class).setup().get();
		profile.findViewById(R.id.button_login).performClick();
		// The sign-in is done once BadgeInfo is in the container.
		waitUntil(() -> shown(profile) instanceof BadgeInfo);
		assertEquals("Aficionado " + id, ((TextView) profile.findViewById(R.id.tvUserName)).getText().toString());
		// A new user gets the novato badge.
		assertEquals(R.drawable.novato, badge(profile));

		profile.findViewById(R.id.badge).performClick();
		Fragment badges = shown(profile);
		assertEquals(BadgesFragment.class, badges.getClass());
		// The first badge opens BadgeInfo for Rank1.
		badges.getView().findViewById(R.id.badge1_login).performClick();
		assertEquals("Rank1", shown(profile).getArguments().getString(BadgeInfo.BADGERANK));

		profile.findViewById(R.id.button_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ParseUser.getCurrentUser());
		// Once signed out, the badge turns off and the login button shows again.
		assertEquals(R.drawable.badge_off, badge(profile));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.button_login).getVisibility());
	}

	@Test
	public void aNewUserWhoGivesNoEmailIsSavedAndShown() throws Exception {
		FacebookTestUser.use("ok");
		final MenuActivity profile = Robolectric.buildActivity(MenuActivity.class).setup().get();
		profile.findViewById(R.id.button_login).performClick();
		// The email permission was declined: the Graph answer has no email.
		Field email = Session.class.getDeclaredField("email");
		email.setAccessible(true);
		// The email is cleared after the click, so the sign-in goes on without one.
		email.set(Session.getActiveSession(), null);
		waitUntil(() -> shown(profile) instanceof BadgeInfo);
		// The user is fetched from the server, not the cached current user, to prove it was saved
		// with a score of 10.
		assertEquals(10, ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId()).getInt("score"));
	}

	@Test
	public void restoredProfileShowsTheBadgeOfItsRankAndTheBadgesEarnedUpToIt() throws Exception {
		// A linked identity at Rank4 is restored when the activity starts, without any click.
		FacebookTestUser.linked("Rank4");
		final MenuActivity profile = Robolectric.buildActivity(MenuActivity.class).setup().get();
		waitUntil(() -> profile.findViewById(R.id.button_logout).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.canterano, badge(profile));

		profile.findViewById(R.id.badge).performClick();
		View badges = shown(profile).getView();
		// All four badges up to Rank4 are lit.
		MyBadgesTest.assertLit(badges, R.drawable.novato, R.drawable.canchero, R.drawable.fuerzas_basicas,
				R.drawable.canterano);
		// Only the current rank's label is highlighted; rank3 stays black.
		int highlighted = profile.getResources().getColor(R.color.text_color_logros);
		assertEquals(highlighted, ((TextView) badges.findViewById(R.id.rank4)).getCurrentTextColor());
		assertEquals(profile.getResources().getColor(R.color.black),
				((TextView) badges.findViewById(R.id.rank3)).getCurrentTextColor());
	}
}
