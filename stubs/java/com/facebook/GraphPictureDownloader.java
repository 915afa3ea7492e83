// Stand-in for the Facebook Graph picture service (http://graph.facebook.com/<id>/picture), which the
// app loads through UrlImageViewHelper: every profile picture is the same small image.
package com.facebook;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.koushikdutta.urlimageviewhelper.UrlDownloader;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.ByteArrayInputStream;

public class GraphPictureDownloader implements UrlDownloader {

	private static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/** Puts the picture service ahead of UrlImageViewHelper's own downloaders, once. */
	public static void install() {
		for (UrlDownloader downloader : UrlImageViewHelper.getDownloaders()) {
			if (downloader instanceof GraphPictureDownloader) {
				return;
			}
		}
		UrlImageViewHelper.getDownloaders().add(0, new GraphPictureDownloader());
	}

	@Override
	public void download(Context context, final String url, final String filename,
			final UrlDownloaderCallback callback, final Runnable completion) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The url and filename are ignored: every request gets the same fixed bytes,
					// where a real downloader fetches the url.
					callback.onDownloadComplete(GraphPictureDownloader.this,
							new ByteArrayInputStream(Base64.decode(PICTURE, Base64.DEFAULT)), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				completion.run();
			}
		}.execute();
	}

	@Override
	public boolean allowCache() {
		return true;
	}

	@Override
	public boolean canDownloadUrl(String url) {
		return url.startsWith("http://graph.facebook.com/");
	}
}
