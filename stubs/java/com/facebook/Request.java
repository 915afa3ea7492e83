// Stand-in for the Facebook SDK's Graph Request: the "me" request only. It answers on the main thread
// with the identity of the session it was given, or with an error when that session is not open.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session == null || !session.isOpened()) {
					callback.onCompleted(null, new Response(new FacebookRequestError(
							FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION,
							"La sesión de Facebook no está abierta")));
				} else {
					callback.onCompleted(new GraphUser(session.userId, session.name, session.email),
							new Response(null));
				}
			}
		});
	}
}
