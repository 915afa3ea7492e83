/*
 * Drives NCSBeaconService and NCSNetworkService under Robolectric and judges them only by the
 * broadcasts recorded on the shadow application. Scan results are planted in the shadow
 * WifiManager before each scan, and scan() keeps just the BEACON_FOUND intents its own scan added.
 * The timer tests start the service with scanfreq 1 and empty the scan results in finally, since
 * the service's timer can outlive the test.
 */
package com.mibenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brisarix.puebla.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The NCS scanner (which networks count as beacons) and the trigger requests to the NCS server. */
public class NCSServicesTest extends AppTest {

	/** The two stadium beacons as the NCS server knows them (BSSID without colons). */
	public static final String MAC_ARRIVE = "0c4de9000009";
	public static final String MAC_STAND = "0c4de9000014";

	/**
	 * Fills a ScanResult's public fields directly; its other fields keep their defaults.
	 */
	public static ScanResult network(String ssid, String bssid, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.level = level;
		return r;
	}

	private static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	/** One scan of the scanner that finds these networks: the beacons it broadcasts. */
	private static List<Intent> scan(NCSBeaconService scanner, ScanResult... found) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(Arrays.asList(found)));
		// Counting first leaves only this scan's intents: with 3 before and 4 after, subList(3, 4)
		// gives the one new intent.
		int before = broadcasts("com.mibenor.sdk.action.BEACON_FOUND").size();
		scanner.startScan(10);
		// Runs what is queued on the main looper, so whatever the scan posted there has run before
		// the count.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> all = broadcasts("com.mibenor.sdk.action.BEACON_FOUND");
		return all.subList(before, all.size());
	}

	@Test
	public void onlyTheFirstBeaconNetworkAboveMinus90IsBroadcast() {
		NCSBeaconService scanner = Robolectric.buildService(NCSBeaconService.class).create().get();
		scanner.initScanner(RuntimeEnvironment.getApplication());

		// PUEBLA_WIFI is no beacon, NC...14 at exactly -90 fails the cut, NC...09 at -89 is the
		// first to pass, and NC...77 at -40 is stronger yet not broadcast, since only the first
		// match counts.
		List<Intent> found = scan(scanner, network("PUEBLA_WIFI", "aa:bb:cc:00:00:01", -30),
				network("CLEARANCESYSTEMSINC_NC0000000014", "0c:4d:e9:00:00:14", -90),
				network("CLEARANCESYSTEMSINC_NC0000000009", "0c:4d:e9:00:00:09", -89),
				network("CLEARANCESYSTEMSINC_NC0000000077", "0c:4d:e9:00:00:77", -40));
		assertEquals(1, found.size());
		// The MAC is the BSSID without its colons, and BeaconUUID is the part of the SSID after
		// the underscore.
		assertEquals(MAC_ARRIVE, found.get(0).getStringExtra("BeaconMAC"));
		assertEquals("NC0000000009", found.get(0).getStringExtra("BeaconUUID"));
		assertEquals(-89, found.get(0).getIntExtra("RSSI", 0));

		found = scan(scanner, network("CLEARANCESYTEMSINC_NC0000000014", "0c:4d:e9:00:00:14", -60));
		assertEquals(MAC_STAND, found.get(0).getStringExtra("BeaconMAC"));

		// -95 is below the cut and the other network is no beacon, so nothing is broadcast.
		assertEquals(0, scan(scanner, network("PUEBLA_WIFI", "aa:bb:cc:00:00:01", -20),
				network("CLEARANCESYSTEMSINC_NC0000000009", "0c:4d:e9:00:00:09", -95)).size());
	}

	@Test
	public void theScannerScansEveryScanfreqSeconds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(network("CLEARANCESYSTEMSINC_NC0000000009", "0c:4d:e9:00:00:09", -50))));
		try {
			Robolectric.buildService(NCSBeaconService.class, new Intent(app, NCSBeaconService.class).putExtra("scanfreq", 1))
					.create().startCommand(0, 1);
			long start = System.currentTimeMillis();
			// First scan after 1 s, then one a second: two scans well before the default 10 s.
			waitUntil(() -> broadcasts("com.mibenor.sdk.action.BEACON_FOUND").size() >= 2);
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			// The service's timer lives on: with nothing found it posts no more scans.
			shadowOf(wifi).setScanResults(new ArrayList<>());
		}
	}

	@Test
	public void aSecondStartReplacesTheFirstAndDestroyEndsTheScans() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(network("CLEARANCESYSTEMSINC_NC0000000009", "0c:4d:e9:00:00:09", -50))));
		Intent found = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		try {
			ServiceController<NCSBeaconService> service = Robolectric.buildService(NCSBeaconService.class,
					new Intent(app, NCSBeaconService.class).putExtra("scanfreq", 1)).create().startCommand(0, 1).startCommand(0, 2);
			// One receiver after two starts: the second start replaced the first instead of
			// registering another.
			assertEquals(1, shadowOf(app).getReceiversForIntent(found).size());
			waitUntil(() -> broadcasts(found.getAction()).size() >= 1);
			service.destroy();
			assertEquals(0, shadowOf(app).getReceiversForIntent(found).size());
			int scans = broadcasts(found.getAction()).size();
			// 2.5 s spans two 1 s periods, so a timer left running after destroy would raise the
			// count.
			Thread.sleep(2500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(scans, broadcasts(found.getAction()).size());
		} finally {
			shadowOf(wifi).setScanResults(new ArrayList<>());
		}
	}

	@Test
	public void onlyTheTriggersTheServerHasAreBroadcast() throws Exception {
		NCSNetworkService network = Robolectric.buildService(NCSNetworkService.class).create().get();
		// Requests go to this host, so the test rests on that server's answers.
		network.initNetworkService("ncs-corona.herokuapp.com");
		// Requests run one after another: once the known beacon's answer is in, the unknown one's is done.
		network.getAppEvents("0c4de90000ff");
		network.getAppEvents(MAC_STAND);
		waitUntil(() -> broadcasts("com.mibenor.sdk.action.JSON_RESPONSE").size() > 0);
		// Idling lets any answer posted after the first one arrive, so a second JSON_RESPONSE
		// would be counted.
		shadowOf(Looper.getMainLooper()).idle();

		List<Intent> answers = broadcasts("com.mibenor.sdk.action.JSON_RESPONSE");
		// Only MAC_STAND's request brings an answer; 0c4de90000ff gets no broadcast.
		assertEquals(1, answers.size());
		JSONArray triggers = new JSONArray(answers.get(0).getStringExtra("JSONResponse"));
		assertEquals(2, triggers.getJSONObject(0).getInt("triggertype"));
	}
}
