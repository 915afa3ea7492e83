// Stand-in for the Facebook SDK's web feed dialog: shows the post in a plain dialog. Sharing answers
// with a post_id; cancelling (button or Back) answers with FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends AlertDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
		super(context);
		setTitle(params.getString("name"));
		setMessage(params.getString("caption") + "\n" + params.getString("description") + "\n"
				+ params.getString("link"));
		setButton(BUTTON_POSITIVE, "Publicar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle();
				// The post_id is the current time in milliseconds, not the id of a post as
				// Facebook's feed dialog returns.
				values.putString("post_id", String.valueOf(System.currentTimeMillis()));
				listener.onComplete(values, null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onComplete(null, new FacebookOperationCanceledException("Publicación cancelada"));
			}
		});
	}

	public static class FeedDialogBuilder {

		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		/**
		 * The session is dropped here, while the SDK's builder uses it for the post.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}
}
