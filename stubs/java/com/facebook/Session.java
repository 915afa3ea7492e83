// Stand-in for the Facebook SDK's Session. It signs in one identity, read from the system properties
// facebook.user.id, facebook.user.name and facebook.user.email when the session opens, and answers as
// facebook.answer says: "ok" (default), "cancel" or "error".
package com.facebook;

import java.util.Date;
import java.util.UUID;

public class Session {

	private static final long DURACION_TOKEN = 60L * 24 * 60 * 60 * 1000;

	private static Session activeSession;

	final String userId = System.getProperty("facebook.user.id", "100000000000001");
	final String name = System.getProperty("facebook.user.name", "Aficionado Puebla");
	final String email = System.getProperty("facebook.user.email", "aficionado@example.com");
	private String accessToken;
	private final Date expirationDate;
	private boolean opened;

	private Session(String accessToken, Date expirationDate, boolean opened) {
		this.accessToken = accessToken;
		this.expirationDate = expirationDate;
		this.opened = opened;
		activeSession = this;
	}

	private static String answer() {
		return System.getProperty("facebook.answer", "ok");
	}

	/**
	 * Signs the identity in with a new token and makes its session the active one. A cancelled or
	 * failed sign-in throws and leaves the active session as it was.
	 */
	public static Session openActiveSession() {
		if ("cancel".equals(answer())) {
			throw new FacebookOperationCanceledException("Inicio de sesión cancelado");
		}
		if ("error".equals(answer())) {
			throw new FacebookException("No se pudo iniciar sesión en Facebook");
		}
		return new Session(UUID.randomUUID().toString(),
				new Date(System.currentTimeMillis() + DURACION_TOKEN), true);
	}

	/**
	 * Makes the active session from a token kept earlier. In "error" mode the token is refused and the
	 * session stays closed.
	 */
	public static Session restoreActiveSession(String accessToken, Date expirationDate) {
		return new Session(accessToken, expirationDate, !"error".equals(answer()));
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return opened;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void close() {
		opened = false;
	}

	public void closeAndClearTokenInformation() {
		close();
		accessToken = null;
	}
}
