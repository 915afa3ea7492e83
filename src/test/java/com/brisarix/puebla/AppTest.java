package com.brisarix.puebla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.Parse;
import com.parse.ParseReset;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs a test in the app's host, Robolectric, against the Parse server from stubs/, as a device
 * would: the installed package is signed, and the main looper runs while the network answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void signPackage() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.brisarix.puebla").signatures = new Signature[] {new Signature("0a0b0c0d")};
		ParseReset.countRequests();
	}

	/** Requests still on their way answer within this test, not in the next test's start. */
	@After
	public void endParse() throws Exception {
		waitForParse();
		ParseReset.reset();
	}

	/** Lets the answers of the Parse requests on their way reach the main looper, for 10 s at most. */
	protected static void waitForParse() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
			quiet = ParseReset.requests() == 0 ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Lets the main looper and the network run until the condition holds, for 30 s at most. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 30 s");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Points Parse at a server of the test's own that has no rows at all; the test stops it. */
	protected static HttpServer startEmptyParseServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] none = "{\"results\":[]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, none.length);
			exchange.getResponseBody().write(none);
			exchange.close();
		});
		server.start();
		ParseReset.reset();
		Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
				.applicationId("pueblaApp").clientKey("pueblaClientKey")
				.server("http://127.0.0.1:" + server.getAddress().getPort() + "/parse/").build());
		return server;
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The entry name of the drawable resource the image shows. */
	protected static String drawable(View image) {
		return name(shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());
	}

	protected static String name(int id) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}
}
