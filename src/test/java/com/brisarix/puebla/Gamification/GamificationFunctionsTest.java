/*
 * Checks how GamificationFunctions awards points and ranks to the signed-in Parse user, using
 * Robolectric activities and the Parse server the tests reach. signIn and waitForServer are shared
 * helpers that other test classes import. signIn gives each test a Facebook user of its own and a
 * known starting score. Each test first asserts the local score with user.getInt right after an
 * action, then uses waitForServer until the server copy agrees. Rank grants are also recorded in
 * CManager under "RANK" plus the rank number, and some tests read those flags.
 */
package com.brisarix.puebla.Gamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brisarix.puebla.AppTest;
import com.brisarix.puebla.Badges.BadgeInfo;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;
import com.brisarix.puebla.utils.CManager;
import com.parse.ParseFacebookUtils;
import com.parse.ParseSession;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.UUID;

import bolts.Task;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Points and ranks (job 6). */
public class GamificationFunctionsTest extends AppTest {

	/** Signs a new Facebook identity in as MainActivity does (session opened, user linked) and sets its score. */
	public static ParseUser signIn(MainActivity main, int score) throws Exception {
		// "t3" plus the first 13 characters of a random UUID gives a new id on each call. For
		// example "t3" + "1b4e28ba-2fa1" is 15 characters long, so two tests never share one
		// identity.
		System.setProperty("facebook.user.id", "t3" + UUID.randomUUID().toString().substring(0, 13));
		try {
			// The callback is left empty on purpose; the test learns that sign-in finished from
			// ParseUser.getCurrentUser at the next step.
			ParseFacebookUtils.logIn(Arrays.asList("email"), main, (user, e) -> { });
		} finally {
			// Cleared in finally, so the property is gone whether or not logIn throws and never
			// carries over to a later sign-in.
			System.clearProperty("facebook.user.id");
		}
		waitUntil(() -> ParseUser.getCurrentUser() != null);
		ParseUser user = ParseUser.getCurrentUser();
		// Overwrites whatever score the new user got at sign-in, so each test counts from the
		// number it passes, such as 10 or 195.
		user.put("score", score);
		user.save();
		return user;
	}

	/** The score and idRank the server holds for the user, once they match. */
	public static void waitForServer(ParseUser user, int score, String idRank) throws Exception {
		waitUntil(() -> {
			ParseUser saved = ParseUser.getQuery().get(user.getObjectId());
			// A null idRank compares only the score. For example, waitForServer(user, 80, null)
			// passes as soon as the stored score is 80, whatever rank is stored.
			return saved.getInt("score") == score && (idRank == null || idRank.equals(saved.getString("idRank")));
		});
	}

	static String toast() {
		// Returns "" when no toast has been shown, so the equals checks inside waitUntil never
		// call a method on null.
		return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void aLikeReachingTwoHundredGrantsCancheroAndShowsItsBadge() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 195 plus the five points of one like reaches exactly 200, the first threshold, which
		// grants Rank2.
		ParseUser user = signIn(main, 195);
		GamificationFunctions.like(main);
		waitUntil(() -> toast().equals(main.getString(R.string.fivePoints)));
		// The badge fragment takes over android.R.id.content, and the action bar is hidden while
		// it shows.
		waitUntil(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof BadgeInfo);
		final BadgeInfo badge = (BadgeInfo) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals("Rank2", badge.getArguments().getString(BadgeInfo.BADGERANK));
		assertFalse(main.getSupportActionBar().isShowing());
		// userScore is a static view on MainActivity, so it is read through the class rather than
		// the activity instance.
		assertEquals("200 puntos", MainActivity.userScore.getText().toString());
		waitUntil(() -> "Canchero".equals(((TextView) badge.getView().findViewById(R.id.badgeLegend)).getText().toString()));
		waitForServer(user, 200, "Rank2");
		assertEquals("Canchero", ParseUser.getQuery().get(user.getObjectId()).getString("rank"));
	}

	@Test
	public void eachThresholdGrantsTheNextRankOnlyOnce() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ParseUser user = signIn(main, 10);
		// limits[i] is the score that grants Rank(i+2) and names[i] is that rank's name. For
		// example, 200 grants Rank2 "Canchero" and 25000 grants Rank10 "Fiera".
		int[] limits = {200, 400, 800, 1600, 3200, 6400, 10000, 15000, 25000};
		String[] names = {"Canchero", "F. Básicas", "Canterano", "Debutante", "Titular", "Estrella", "Capitan", "Leyenda", "Fiera"};
		for (int i = 0; i < limits.length; i++) {
			// One point below the threshold must not grant the next rank. For example, at i = 1 a
			// score of 399 leaves RANK3 unset even though RANK2 is already set.
			GamificationFunctions.checkRank(main, limits[i] - 1, 1);
			assertFalse(CManager.getBoolean("RANK" + (i + 2)));
			// The lowest rank not yet granted wins, however high the score.
			GamificationFunctions.checkRank(main, i == 0 ? 25000 : limits[i], 1);
			// The device flag, the local idRank and the rank name are all checked right after the
			// call, before any server round trip.
			assertTrue(CManager.getBoolean("RANK" + (i + 2)));
			assertEquals("Rank" + (i + 2), user.getString("idRank"));
			assertEquals(names[i], user.getString("rank"));
		}
		// After Rank10 no rank is left, so even 99999 leaves idRank at Rank10.
		GamificationFunctions.checkRank(main, 99999, 1);
		assertEquals("Rank10", user.getString("idRank"));
	}

	@Test
	public void sharesCountOncePerItemAndNetworkAndBookingOncePerMatch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ParseUser user = signIn(main, 10);
		// A second share of the same item on the same network adds nothing: 10 + 10 = 20, not 30.
		GamificationFunctions.shareFacebook(main, "noticiaA");
		GamificationFunctions.shareFacebook(main, "noticiaA");
		assertEquals(20, user.getInt("score"));
		GamificationFunctions.shareTwitter(main, "noticiaA");
		GamificationFunctions.shareTwitter(main, "noticiaA");
		GamificationFunctions.shareWhats(main, "noticiaA");
		GamificationFunctions.shareWhats(main, "noticiaA");
		// Twitter and WhatsApp on noticiaA each count once, and noticiaB is a new item, so the
		// score goes 20 + 10 + 10 + 10 = 50.
		GamificationFunctions.shareWhats(main, "noticiaB");
		assertEquals(50, user.getInt("score"));
		GamificationFunctions.booked(main, "partidoA");
		GamificationFunctions.booked(main, "partidoA");
		// partidoA counts once and partidoB once: 50 + 20 = 70.
		GamificationFunctions.booked(main, "partidoB");
		assertEquals(70, user.getInt("score"));
		GamificationFunctions.like(main);
		// Likes are not counted once per item. Each of the two adds five points: 70 + 5 + 5 = 80.
		GamificationFunctions.like(main);
		assertEquals(80, user.getInt("score"));
		waitForServer(user, 80, null);
	}

	@Test
	public void withoutALinkedUserNothingCountsAndNoItemIsSpent() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String mustLogIn = main.getString(R.string.mustLogIn);
		GamificationFunctions.like(main);
		assertEquals(mustLogIn, toast());
		// The toast is reset between steps, so each assertion sees only the toast of the action
		// just before it.
		ShadowToast.reset();
		GamificationFunctions.shareFacebook(main, "noticiaC");
		assertEquals(mustLogIn, toast());
		ShadowToast.reset();
		GamificationFunctions.booked(main, "partidoC");
		assertEquals(mustLogIn, toast());

		ParseUser user = signIn(main, 10);
		// The same news item and match that were refused before sign-in still earn points, so a
		// refused attempt marks nothing as used: 10 + 10 + 10 = 30.
		GamificationFunctions.shareFacebook(main, "noticiaC");
		GamificationFunctions.booked(main, "partidoC");
		assertEquals(30, user.getInt("score"));
	}

	@Test
	public void aFailedSaveShowsItsToast() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		signIn(main, 10);
		// The server forgets the session, so the user's next saves are refused.
		Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
		session.waitForCompletion();
		session.getResult().delete();
		GamificationFunctions.like(main);
		waitUntil(() -> toast().equals(main.getString(R.string.cantSavePonits)));
		// 200 reaches Rank2 while the session is still refused, so the save fails and the error
		// toast is shown.
		GamificationFunctions.checkRank(main, 200, 1);
		waitUntil(() -> toast().equals("Error checkRank"));
		// The device flag is set even though the server refused the save.
		assertTrue(CManager.getBoolean("RANK2"));
	}

	@Test
	public void theRankGoesToTheUserSignedInNow() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		signIn(main, 10);
		GamificationFunctions.like(main);
		waitUntil(() -> toast().equals(main.getString(R.string.fivePoints)));
		ParseUser.logOut();
		// The second user signs in on the same activity after logOut, so checkRank has to read the
		// user signed in now and not the one from the first sign-in.
		ParseUser other = signIn(main, 250);
		GamificationFunctions.checkRank(main, 250, 2);
		assertEquals("Rank2", other.getString("idRank"));
		waitForServer(other, 250, "Rank2");
	}

	@Test
	public void ranksFollowTheUserNotTheDevice() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ParseUser first = signIn(main, 250);
		// The first user earns Rank2 here, which also sets the device's RANK2 flag.
		GamificationFunctions.checkRank(main, 250, 1);
		waitForServer(first, 250, "Rank2");
		ParseUser.logOut();
		ParseUser other = signIn(main, 250);
		GamificationFunctions.checkRank(main, 250, 1);
		// The other user still gets Rank2 even though RANK2 is already set on this device.
		assertEquals("Rank2", other.getString("idRank"));
		// Set only locally, without a save. At 2000 the next rank after Rank5 would need 3200, so
		// the check after this changes nothing and idRank stays Rank5.
		other.put("idRank", "Rank5");
		GamificationFunctions.checkRank(main, 2000, 1);
		assertEquals("Rank5", other.getString("idRank"));
	}
}
