/*
 * Tests Facebook sign-in and sign-out in MainActivity's side menu against Parse.
 * FacebookTestUser.use sets the answer the sign-in gets (ok, cancel or error), and clearIdentity
 * resets it after each test. signIn starts the activity, taps login and waits for the logout
 * button. The cases are a new user's saved starting fields, a returning user and a restart, a
 * cancelled or failed sign-in, the sign-out dialog, and users already linked at start.
 */
package com.brisarix.puebla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.brisarix.puebla.Badges.BadgeInfo;
import com.facebook.Session;
import com.parse.ParseUser;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Facebook sign-in and sign-out in the side menu of MainActivity (job 3). */
public class FacebookLoginTest extends AppTest {

	@After
	public void clearIdentity() {
		FacebookTestUser.clear();
	}

	static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static MainActivity signIn() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_login).performClick();
		// The logout button shows only once sign-in has finished, up to 30 s.
		waitUntil(() -> visibility(main, R.id.button_logout) == View.VISIBLE);
		return main;
	}

	@Test
	public void newUserIsSavedWithItsStartingFieldsAndShownWithTheFirstBadge() throws Exception {
		String id = FacebookTestUser.use("ok");
		final MainActivity main = signIn();
		// A first sign-in ends on BadgeInfo, so the test waits for that fragment before reading
		// the user.
		waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BadgeInfo);

		// The user is read back from the server, so the starting fields must really be saved:
		// score 10, rank Novato, idRank Rank1, and a name and email built from the id.
		ParseUser saved = ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId());
		assertEquals(id, saved.getString("userId"));
		assertEquals("Aficionado " + id, saved.getString("name"));
		assertEquals(id + "@example.com", saved.getEmail());
		assertEquals(10, saved.getNumber("score").intValue());
		assertEquals("Novato", saved.getString("rank"));
		assertEquals("Rank1", saved.getString("idRank"));

		assertEquals("Aficionado " + id, text(main, R.id.tvUserName));
		assertEquals("Novato", text(main, R.id.textViewLegend));
		assertEquals("10 puntos", text(main, R.id.textViewPuntos));
		assertEquals(View.GONE, visibility(main, R.id.button_login));
		assertEquals(View.VISIBLE, visibility(main, R.id.button_logros));
		assertEquals("Rank1", main.getSupportFragmentManager().findFragmentById(R.id.container).getArguments()
				.getString(BadgeInfo.BADGERANK));
	}

	@Test
	public void returningUserIsShownFromStoredFieldsAndRestoredAtStart() throws Exception {
		FacebookTestUser.use("ok");
		signIn();
		ParseUser user = ParseUser.getCurrentUser();
		user.put("name", "Guardado " + user.getObjectId());
		user.put("score", 150);
		user.put("rank", "Canchero");
		user.save();
		// With changed fields saved and the user logged out, the next sign-in must show the stored
		// values and open no BadgeInfo.
		ParseUser.logOut();

		MainActivity main = signIn();
		assertEquals("Guardado " + user.getObjectId(), text(main, R.id.tvUserName));
		assertEquals("Canchero", text(main, R.id.textViewLegend));
		assertEquals("150 puntos", text(main, R.id.textViewPuntos));
		assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BadgeInfo);

		// A fresh activity with a current user must restore the panel without any tap.
		final MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> visibility(restarted, R.id.button_logout) == View.VISIBLE);
		assertEquals("Guardado " + user.getObjectId(), text(restarted, R.id.tvUserName));
		assertEquals("Canchero", text(restarted, R.id.textViewLegend));
		assertEquals("150 puntos", text(restarted, R.id.textViewPuntos));
		assertEquals(View.GONE, visibility(restarted, R.id.button_login));
	}

	@Test
	public void cancelledOrFailedSignInIsOnlyLogged() throws Exception {
		for (String answer : new String[] {"cancel", "error"}) {
			FacebookTestUser.use(answer);
			ParseUser.logOut();
			ShadowLog.clear();
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.button_login).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Login");
			ShadowLog.LogItem last = logs.get(logs.size() - 1);
			// The answer is the assertion message, so a failure names the case. Cancel must log at
			// DEBUG with "cancel" in the text, and error must log at ERROR without it.
			assertEquals(answer, "cancel".equals(answer) ? Log.DEBUG : Log.ERROR, last.type);
			assertEquals(answer, "cancel".equals(answer), last.msg.contains("cancel"));
			// The latest dialog must be closed, and no user may remain signed in.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(ParseUser.getCurrentUser());
			assertEquals(View.VISIBLE, visibility(main, R.id.button_login));
			assertEquals(View.GONE, visibility(main, R.id.button_logout));
		}
	}

	@Test
	public void logoutAsksFirstThenClosesTheSessionAndResetsThePanel() throws Exception {
		FacebookTestUser.use("ok");
		MainActivity main = signIn();

		main.findViewById(R.id.button_logout).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.cerrarSesion), shadowOf(ask).getTitle());
		// The negative button keeps the user and the logout button.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ParseUser.getCurrentUser());
		assertEquals(View.VISIBLE, visibility(main, R.id.button_logout));

		main.findViewById(R.id.button_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ParseUser.getCurrentUser());
		// Confirming must also close the Facebook session, drop its token and reset the panel to
		// its signed-out state.
		assertFalse(Session.getActiveSession().isOpened());
		assertNull(Session.getActiveSession().getAccessToken());
		assertEquals(View.VISIBLE, visibility(main, R.id.button_login));
		assertEquals(View.GONE, visibility(main, R.id.button_logout));
		assertEquals(View.GONE, visibility(main, R.id.tvUserName));
		assertEquals(View.INVISIBLE, visibility(main, R.id.holderInfo));
		assertEquals(View.GONE, visibility(main, R.id.button_logros));
	}

	@Test
	public void linkedUserWhoseTokenFacebookRefusesIsLoggedOutAtStart() throws Exception {
		FacebookTestUser.linked("Rank1");
		// With the error answer for the linked user, the app must log that user out at start.
		System.setProperty("facebook.answer", "error");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> ParseUser.getCurrentUser() == null);
		assertEquals(View.VISIBLE, visibility(main, R.id.button_login));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void linkedUserWhoseFirstSetupWasNotSavedIsRestoredAtStart() throws Exception {
		ParseUser user = FacebookTestUser.linked("Rank1");
		// Without a saved score, start must still end with the logout button shown.
		user.remove("score");
		user.save();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> visibility(main, R.id.button_logout) == View.VISIBLE);
	}
}
