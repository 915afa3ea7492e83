package com.parse;

/**
 * Tests only: Parse's statics outlive a test in Robolectric's sandbox, and Parse is set up once per
 * process; this ends them so that the next test's Puebla sets Parse up again.
 */
public final class ParseReset {

	public static void reset() {
		Parse.eventuallyQueue = null;
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}
}
