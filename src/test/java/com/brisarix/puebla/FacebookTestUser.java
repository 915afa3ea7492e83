package com.brisarix.puebla;

import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import bolts.Task;

/**
 * Tests only: a Facebook identity of its own for each test, given to the Facebook stand-in through its
 * system properties (clear() them after the test).
 */
public final class FacebookTestUser {

	private static final String[] PROPERTIES = {"facebook.user.id", "facebook.user.name", "facebook.user.email",
			"facebook.answer"};

	/** A new identity that the stand-in signs in with the given answer (ok, cancel, error); its id. */
	public static String use(String answer) {
		String id = "t2" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		System.setProperty("facebook.user.id", id);
		System.setProperty("facebook.user.name", "Aficionado " + id);
		System.setProperty("facebook.user.email", id + "@example.com");
		System.setProperty("facebook.answer", answer);
		return id;
	}

	/** A new user linked to a new identity, signed in straight to the Parse server, with score 10 and this idRank. */
	public static ParseUser linked(String idRank) throws Exception {
		String id = use("ok");
		Map<String, String> authData = new HashMap<String, String>();
		authData.put("id", id);
		authData.put("access_token", UUID.randomUUID().toString());
		authData.put("expiration_date", "2099-01-01T00:00:00.000Z");
		Task<ParseUser> login = ParseUser.logInWithInBackground("facebook", authData);
		login.waitForCompletion();
		ParseUser user = login.getResult();
		user.put("name", "Aficionado " + id);
		user.put("score", 10);
		user.put("idRank", idRank);
		user.save();
		return user;
	}

	public static void clear() {
		for (String property : PROPERTIES) {
			System.clearProperty(property);
		}
	}
}
