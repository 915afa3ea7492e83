/*
 * Drives the beacon path through Robolectric. A broadcast makes the app start a service, runNext
 * waits for that service's start intent and runs it, and the test then reads the notification at
 * id 1 or the activity that was started. Before each test a real NCSNetworkService is created and
 * bound, so the handlers can reach it. The cases are a boot broadcast with one scan result, direct
 * BEACON_FOUND broadcasts for an unknown and a known beacon, and JSON_RESPONSE broadcasts with two
 * trigger kinds.
 */
package com.brisarix.puebla.Beacons;

import static com.mibenor.sdk.NCSServicesTest.MAC_ARRIVE;
import static com.mibenor.sdk.NCSServicesTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brisarix.puebla.AppTest;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;
import com.mibenor.sdk.NCSBeaconService;
import com.mibenor.sdk.NCSNetworkService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Beacons seen by the scanner, routed by NCSReceiver to their notifications and server triggers. */
public class BeaconsTest extends AppTest {

	private Application app;

	@Before
	public void bindNetworkService() {
		app = RuntimeEnvironment.getApplication();
		NCSNetworkService network = Robolectric.buildService(NCSNetworkService.class).create().get();
		// Any bindService call to this component now gets the binder of the created service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NCSNetworkService.class), network.onBind(null));
	}

	/** Waits for the app to start a service of this kind and runs it as the system would. */
	private Intent runNext(Class<? extends Service> kind) throws Exception {
		Intent[] next = new Intent[1];
		// Each poll takes a started service off the queue. A service of another kind is skipped
		// and lost, so calls must follow the order in which the app starts them.
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedService()) != null
				&& kind.getName().equals(next[0].getComponent().getClassName()));
		// Creating the service and sending one start command with id 1 runs it as the system
		// would. Idling the looper then delivers what the service posted.
		Robolectric.buildService(kind, next[0]).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return next[0];
	}

	private Notification notified() {
		// Both the beacon and the trigger notifications are read at id 1. The result is null when
		// nothing was posted there.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void aBeaconSeenAfterBootIsNotifiedAndItsServerTriggerNotifiesToo() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(network("CLEARANCESYSTEMSINC_NC0000000009", "0c:4d:e9:00:00:09", -70))));
		try {
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			// The boot broadcast must start the scanner with a scanfreq of 10. The default of 0
			// makes a missing extra fail the test.
			assertEquals(10, runNext(NCSBeaconService.class).getIntExtra("scanfreq", 0));
			// The first scan runs a second after the start.
			runNext(BeaconHandlerService.class);
			assertEquals(app.getString(R.string.beaconMessageArrive), text(notified()));

			// After the arrival, the app starts JSONHandlerService for the beacon's trigger. Its
			// notification also uses id 1 and opens MainActivity.
			runNext(JSONHandlerService.class);
			Notification trigger = notified();
			assertTrue(text(trigger).contains("Minuto a minuto"));
			assertEquals(MainActivity.class.getName(), shadowOf(trigger.contentIntent).getSavedIntent().getComponent().getClassName());
		} finally {
			// The scanner's timer lives on: with nothing found it posts no more scans.
			shadowOf(wifi).setScanResults(new ArrayList<>());
		}
	}

	@Test
	public void onlyTheTwoKnownBeaconsAreNotifiedAndTheNotificationOpensTheApp() throws Exception {
		app.sendBroadcast(new Intent("com.mibenor.sdk.action.BEACON_FOUND").putExtra("BeaconUUID", "NC0000000077")
				.putExtra("BeaconMAC", "0c4de9000077").putExtra("RSSI", -50));
		runNext(BeaconHandlerService.class);
		// An id outside the known beacons still starts the handler, but no notification follows.
		assertNull(notified());

		app.sendBroadcast(new Intent("com.mibenor.sdk.action.BEACON_FOUND").putExtra("BeaconUUID", "NC0000000014")
				.putExtra("BeaconMAC", "0c4de9000014").putExtra("RSSI", -50));
		runNext(BeaconHandlerService.class);
		Notification n = notified();
		assertEquals(app.getString(R.string.beaconMessageStand), text(n));

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification goes through servicioPrueba first. Running its onHandleIntent
		// by hand must then start MainActivity.
		assertEquals(servicioPrueba.class.getName(), open.getComponent().getClassName());
		servicioPrueba service = Robolectric.buildIntentService(servicioPrueba.class, open).create().get();
		service.onHandleIntent(open);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aUrlTriggerOpensTheBrowserAndOtherKindsDoNothing() throws Exception {
		String url = "http://www.clubpuebla.com/tienda";
		// Kind 1 must do nothing, and kind 2 must open the url with ACTION_VIEW. Neither kind
		// posts a notification.
		for (int kind : new int[] {1, 2}) {
			app.sendBroadcast(new Intent("com.mibenor.sdk.action.JSON_RESPONSE").putExtra("JSONResponse",
					"[{\"id\":9,\"application_id\":1,\"triggertype\":" + kind + ",\"argument\":\"" + url
							+ "\",\"sensor_id\":\"" + MAC_ARRIVE + "\",\"updated_at\":\"2015-03-07T22:00:00.000Z\"}]"));
			runNext(JSONHandlerService.class);
			assertNull(notified());
			Intent browser = shadowOf(app).getNextStartedActivity();
			// Action and data are joined into one string, so one assertion covers both kinds. The
			// value is null when no activity was started.
			assertEquals(kind == 2 ? Intent.ACTION_VIEW + " " + url : null,
					browser == null ? null : browser.getAction() + " " + browser.getDataString());
		}
	}
}
