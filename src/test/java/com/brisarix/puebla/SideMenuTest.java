/*
 * Checks MainActivity's side menu, its start section, its settings loading and its handling of
 * Back. start clears the static club WebView, builds the activity from an optional intent and
 * idles the main looper. shown idles again and returns the class of the container fragment.
 * MainActivity.menu, clubUrl and tournamentsList are static and outlive one activity, so tests
 * reset or read them across instances.
 */
package com.brisarix.puebla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brisarix.puebla.ElClub.FragmentElClub;
import com.brisarix.puebla.Estadisticas.FragmentEstadisticas;
import com.brisarix.puebla.Login.ActivityLogin;
import com.brisarix.puebla.MinAMin.FragmentMinAMin;
import com.brisarix.puebla.Noticias.FragmentNoticias;
import com.parse.ParseObject;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class SideMenuTest extends AppTest {

	private static MainActivity start(Intent intent) {
		// A club page left by another test's activity would take the Back presses.
		FragmentElClub.webView = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Idling applies the start-up fragment transaction before any test reads the container.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static Class<?> shown(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.container).getClass();
	}

	private static void back(MainActivity main) {
		// Back is sent as a down and then an up event, as a real key press would be.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuItemsSwapTheSectionHighlightTheItemAndCloseTheMenu() {
		MainActivity main = start(null);
		assertEquals(FragmentNoticias.class, shown(main));
		// Each pair is a menu option and its label. The order matches sections below.
		int[][] items = {{R.id.Option_Estadisticas, R.id.tvMenuEstadisticas}, {R.id.Option_MinaMin, R.id.tvMenuMinAMin},
				{R.id.Option_FanPuma, R.id.tvMenuTuzos}, {R.id.Option_Noticias, R.id.tvMenuNoticias}};
		Class<?>[] sections = {FragmentEstadisticas.class, FragmentMinAMin.class, FragmentElClub.class, FragmentNoticias.class};
		int navy = main.getResources().getColor(R.color.navy_blue);
		// For each option, the menu is opened, the option is clicked, and the test checks the
		// section shown and that the menu has closed.
		for (int i = 0; i < items.length; i++) {
			main.findViewById(R.id.menubars).performClick();
			assertTrue(MainActivity.menu.isMenuShowing());
			main.findViewById(items[i][0]).performClick();
			assertEquals(sections[i], shown(main));
			assertFalse(MainActivity.menu.isMenuShowing());
			for (int[] item : items) {
				// Only the clicked option is selected and has a navy label.
				assertEquals(item == items[i], main.findViewById(item[0]).isSelected());
				assertEquals(item == items[i], ((TextView) main.findViewById(item[1])).getCurrentTextColor() == navy);
			}
		}
		main.findViewById(R.id.menubars).performClick();
		main.findViewById(R.id.Option_Perfil).performClick();
		// The profile option does not swap sections. It starts ActivityLogin for a result.
		assertEquals(ActivityLogin.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(MainActivity.menu.isMenuShowing());
	}

	@Test
	public void idMenuPicksTheStartSectionAndTheOfflineBannerFollowsTheConnection() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means offline, which should show the banner.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The ID_MENU extra picks the section shown first.
		MainActivity main = start(new Intent().putExtra(MainActivity.ID_MENU, R.id.Option_Estadisticas));
		assertEquals(FragmentEstadisticas.class, shown(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.offline).getVisibility());
	}

	@Test
	public void settingsRowsFillTheTournamentsOnceAndTheClubPage() throws Exception {
		// A unique name lets the frequency check count only this row.
		String tournament = "Copa " + UUID.randomUUID();
		ParseObject tournaments = new ParseObject(MainActivity.SETTINGS);
		tournaments.put("type", "Tournaments");
		tournaments.put("tournamentsArray", Arrays.asList(tournament));
		ParseObject web = new ParseObject(MainActivity.SETTINGS);
		web.put("type", "webPrincipal");
		web.put("url", "http://www.clubpuebla.com/");
		tournaments.save();
		web.save();
		// A recreated activity reads the rows again.
		for (int run = 0; run < 2; run++) {
			// clubUrl is cleared so that the wait sees this run's load, not the previous one.
			MainActivity.clubUrl = null;
			start(null);
			waitUntil(() -> MainActivity.clubUrl != null);
		}
		// The rows are read twice, but the tournament is listed once, so a reload adds no
		// duplicates.
		assertEquals(1, Collections.frequency(MainActivity.tournamentsList, tournament));
	}

	@Test
	public void noSettingsRowsShowAToast() throws Exception {
		// This helper server answers with no rows. It is stopped in finally so it does not outlive
		// the test.
		HttpServer server = startEmptyParseServer();
		try {
			start(null);
			waitUntil(() -> ShadowToast.showedToast("No se encontraron torneos"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void backClosesTheMenuThenGoesBackInTheClubPageThenPopsTheBackStack() {
		MainActivity main = start(new Intent().putExtra(MainActivity.ID_MENU, R.id.Option_FanPuma));
		ShadowWebView web = shadowOf(FragmentElClub.webView);
		// Two history entries give the club page somewhere to go back to.
		web.pushEntryToHistory("http://www.clubpuebla.com/");
		web.pushEntryToHistory("http://www.clubpuebla.com/plantel");
		MainActivity.menu.toggle();
		// The first Back only closes the menu and does not touch the WebView.
		back(main);
		assertFalse(MainActivity.menu.isMenuShowing());
		assertEquals(0, web.getGoBackInvocations());
		// With the menu shut, Back goes back inside the club page.
		back(main);
		assertEquals(1, web.getGoBackInvocations());
		// A fragment put on the back stack is popped by the next Back, with no exit toast and no
		// finish.
		main.manager.beginTransaction().replace(R.id.container, new Fragment()).addToBackStack(null).commit();
		shadowOf(Looper.getMainLooper()).idle();
		back(main);
		assertEquals(FragmentElClub.class, shown(main));
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
	}

	@Test
	public void secondBackWithinThreeSecondsExits() {
		MainActivity main = start(null);
		// The first Back only shows the exit toast.
		back(main);
		assertEquals(main.getString(R.string.back), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After 3.1 seconds the window has passed, so the next Back shows the toast again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// Within 2.5 seconds of that toast, Back finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		back(main);
		assertTrue(main.isFinishing());
	}
}
