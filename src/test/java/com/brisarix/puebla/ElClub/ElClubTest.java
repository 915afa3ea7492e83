/*
 * Tests the club web page opened from MainActivity's side menu. openClub starts the activity,
 * waits for MainActivity.clubUrl, can drop the network, then taps the menu entry. The tests then
 * inspect the static FragmentElClub.webView through its shadow: the loaded url, the back, forward
 * and reload buttons, and the offline text.
 */
package com.brisarix.puebla.ElClub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.brisarix.puebla.AppTest;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class ElClubTest extends AppTest {

	@Test
	public void theMenuLoadsTheClubsPageAndItsButtonsBrowseIt() throws Exception {
		MainActivity main = openClub(true);
		// The log was cleared just before the tap, so these AdView lines come from opening this
		// section.
		assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
		WebView web = FragmentElClub.webView;
		ShadowWebView browser = shadowOf(web);
		assertEquals(MainActivity.clubUrl, browser.getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.botonesNavegacion).getVisibility());

		// Two history entries let the back and forward buttons reach the WebView instead of
		// showing the no-history toasts that the next test expects.
		browser.pushEntryToHistory(MainActivity.clubUrl);
		browser.pushEntryToHistory(MainActivity.clubUrl + "historia");
		main.findViewById(R.id.goBackward).performClick();
		assertEquals(1, browser.getGoBackInvocations());
		main.findViewById(R.id.goForward).performClick();
		assertEquals(1, browser.getGoForwardInvocations());
		main.findViewById(R.id.reLoad).performClick();
		assertEquals(1, browser.getReloadInvocations());
	}

	@Test
	public void withoutHistoryBackAndForwardSaySo() throws Exception {
		MainActivity main = openClub(true);
		main.findViewById(R.id.goBackward).performClick();
		assertEquals(main.getString(R.string.noBackward), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.goForward).performClick();
		assertEquals(main.getString(R.string.noForward), ShadowToast.getTextOfLatestToast());
		// With an empty history, neither button may have called the WebView.
		assertEquals(0, shadowOf(FragmentElClub.webView).getGoBackInvocations() + shadowOf(FragmentElClub.webView).getGoForwardInvocations());
	}

	@Test
	public void offlineShowsTheNoWebText() throws Exception {
		MainActivity main = openClub(false);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoHayWeb).getVisibility());
		assertEquals(View.INVISIBLE, FragmentElClub.webView.getVisibility());
		assertNull(shadowOf(FragmentElClub.webView).getLastLoadedUrl());
	}

	private static MainActivity openClub(boolean online) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// clubUrl is set after start without blocking, so the test waits for it, up to 30 s,
		// before opening the section.
		waitUntil(() -> MainActivity.clubUrl != null);
		if (!online) {
			// A null active network is what a check like CManager.isOnline reads as offline. The
			// WebView must then stay hidden and load nothing.
			shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		ShadowLog.clear();
		main.findViewById(R.id.Option_FanPuma).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
