/*
 * Checks the app's start end to end. The splash screen opens MainActivity only after about three
 * seconds, and MainActivity must show the news fragment, start the beacon scanning service and get
 * a Parse installation saved on the server.
 */
package com.brisarix.puebla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brisarix.puebla.Noticias.FragmentNoticias;
import com.mibenor.sdk.NCSBeaconService;
import com.parse.ParseInstallation;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {

	@Test
	public void splashOpensTheNewsAfterThreeSecondsWithTheInstallationSavedAndBeaconsScanned() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// At 2.9 s nothing has been started yet. Another 200 ms crosses the three-second mark, so
		// the next started activity must be MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(FragmentNoticias.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		assertEquals(NCSBeaconService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// The installation gets an object id only after the server answers, so the test polls for
		// up to 30 s rather than asserting at once.
		waitUntil(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
		assertNotNull(ParseInstallation.getCurrentInstallation().getObjectId());
	}
}
