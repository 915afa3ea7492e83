// Stand-in for Parse's Facebook utilities, which no served Parse SDK holds: signs the stand-in Facebook
// session's user in to the Parse server as "facebook" auth data.
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphPictureDownloader;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import bolts.Continuation;
import bolts.Task;

public final class ParseFacebookUtils {

	private static final String AUTH_TYPE = "facebook";
	private static final int REQUEST_CODE = 0xface;

	private static LogInCallback pendingCallback;
	private static FacebookException pendingError;

	private ParseFacebookUtils() {
	}

	/** The stand-in Facebook session needs no application id; its Graph pictures are served locally. */
	public static void initialize(String appId) {
		GraphPictureDownloader.install();
	}

	public static boolean isLinked(ParseUser user) {
		return user.isLinked(AUTH_TYPE);
	}

	/**
	 * The active Facebook session. When it is not the signed-in linked user's (none yet, or another
	 * token), that user gets one restored from the token kept in its auth data.
	 */
	public static Session getSession() {
		Session session = Session.getActiveSession();
		ParseUser user = ParseUser.getCurrentUser();
		if (user != null && isLinked(user) && (session == null
				|| !user.getAuthData().get(AUTH_TYPE).get("access_token").equals(session.getAccessToken()))) {
			Map<String, String> authData = user.getAuthData().get(AUTH_TYPE);
			Date expirationDate;
			try {
				expirationDate = dateFormat().parse(authData.get("expiration_date"));
			} catch (Exception e) {
				expirationDate = null;
			}
			session = Session.restoreActiveSession(authData.get("access_token"), expirationDate);
		}
		return session;
	}

	/**
	 * Opens the Facebook session and hands its outcome back through the activity's onActivityResult,
	 * which calls finishAuthentication.
	 */
	public static void logIn(Collection<String> permissions, final Activity activity, LogInCallback callback) {
		pendingCallback = callback;
		pendingError = null;
		int resultCode = Activity.RESULT_OK;
		try {
			Session.openActiveSession();
		} catch (FacebookException e) {
			pendingError = e;
			resultCode = Activity.RESULT_CANCELED;
		}
		final int result = resultCode;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, REQUEST_CODE, result, new Intent());
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Ends a logIn: the callback gets the Parse user, null and no error on cancel, or the error.
	 */
	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
		final LogInCallback callback = pendingCallback;
		if (requestCode != REQUEST_CODE || callback == null) {
			return;
		}
		pendingCallback = null;
		if (pendingError instanceof FacebookOperationCanceledException) {
			callback.done(null, null);
			return;
		}
		if (pendingError != null) {
			callback.done(null, new ParseException(ParseException.OTHER_CAUSE, pendingError.getMessage()));
			return;
		}
		final Session session = Session.getActiveSession();
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user == null) {
					callback.done(null, new ParseException(ParseException.OTHER_CAUSE,
							response.getError().getErrorMessage()));
					return;
				}
				Map<String, String> authData = new HashMap<String, String>();
				authData.put("id", user.getId());
				authData.put("access_token", session.getAccessToken());
				authData.put("expiration_date", dateFormat().format(session.getExpirationDate()));
				ParseUser.logInWithInBackground(AUTH_TYPE, authData).continueWith(new Continuation<ParseUser, Void>() {
					@Override
					public Void then(final Task<ParseUser> task) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Exception e = task.getError();
								callback.done(task.getResult(), e == null || e instanceof ParseException
										? (ParseException) e : new ParseException(e));
							}
						});
						return null;
					}
				});
			}
		}).executeAsync();
	}

	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
