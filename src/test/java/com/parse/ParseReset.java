package com.parse;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tests only: Parse's statics outlive a test in Robolectric's sandbox, and Parse is set up once per
 * process; this ends them so that the next test's Puebla sets Parse up again. It also counts the
 * requests on their way, so that a test can end after their answers.
 */
public final class ParseReset {

	private static final AtomicInteger requests = new AtomicInteger();

	public static void reset() {
		Parse.eventuallyQueue = null;
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}

	/** Counts the requests of the Parse that the app has set up. */
	public static void countRequests() {
		ParsePlugins.get().restClient().addExternalInterceptor(chain -> {
			requests.incrementAndGet();
			try {
				return chain.proceed(chain.getRequest());
			} finally {
				requests.decrementAndGet();
			}
		});
	}

	public static int requests() {
		return requests.get();
	}
}
