/*
 * Shows the club web page in a WebView with back, forward and reload buttons, a progress bar and
 * an ad banner. Before building the view it calls initParse(0) on the application and shows a
 * toast if that hits the network on the main thread. The page loads from MainActivity.clubUrl only
 * when CManager reports a connection. Otherwise, and whenever the WebView reports a load error,
 * the page is hidden and the no-web message is shown. The WebView is kept in a static field that
 * onDestroy destroys and clears.
 */
package com.brisarix.puebla.ElClub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.Puebla;
import com.brisarix.puebla.R;
import com.brisarix.puebla.utils.AdMobTools;
import com.brisarix.puebla.utils.CManager;

public class FragmentElClub extends Fragment {
	/**
	 * Public and static, so code outside this fragment can reach it; the click listeners below
	 * read it at click time, and it is null after onDestroy until onCreateView runs again.
	 */
	public static WebView webView;

	private ProgressBar progressBar;
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		// A NetworkOnMainThreadException from initParse is caught, shown as a toast and printed,
		// and view setup carries on.
		try {
			((Puebla) activity.getApplication()).initParse(0);
		} catch (NetworkOnMainThreadException e) {
			Toast.makeText(activity, "Error switch parse", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}

		final View view = inflater.inflate(R.layout.fragment_webview,
				container, false);

		webView = (WebView) view.findViewById(R.id.webView);

		final TextView tvNoHayWeb = (TextView) view
				.findViewById(R.id.tvNoHayWeb);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBarWebView);

		final LinearLayout navigationButtons = (LinearLayout) view
				.findViewById(R.id.botonesNavegacion);
		final Button goBackward = (Button) view.findViewById(R.id.goBackward);
		final Button goForward = (Button) view.findViewById(R.id.goForward);
		final Button reload = (Button) view.findViewById(R.id.reLoad);

		navigationButtons.setVisibility(View.VISIBLE);

		webView.setBackgroundColor(Color.TRANSPARENT);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Handle the error
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.e("WebView Error: ", description + " " + errorCode);
				// Any load error swaps the page for the no-web message and stops the spinner.
				webView.setVisibility(View.INVISIBLE);
				tvNoHayWeb.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The spinner shows from the start of each page load until onPageFinished or an
				// error hides it.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

		});

		WebSettings webSettings = webView.getSettings();
		// JavaScript and DOM storage are on so the page's scripts can run and keep local storage.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		if (CManager.isOnline()) {
			webView.setVisibility(View.VISIBLE);
			tvNoHayWeb.setVisibility(View.INVISIBLE);
			webView.loadUrl(MainActivity.clubUrl);
		} else {
			webView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			tvNoHayWeb.setVisibility(View.VISIBLE);

		}

		goBackward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back and forward move only within the WebView's own history; at either end a
				// toast says there is nowhere to go.
				if (webView.canGoBack())
					webView.goBack();
				else
					Toast.makeText(activity,
							activity.getString(R.string.noBackward),
							Toast.LENGTH_LONG).show();

			}
		});

		goForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoForward())
					webView.goForward();
				else
					Toast.makeText(activity,
							activity.getString(R.string.noForward),
							Toast.LENGTH_LONG).show();
			}
		});

		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		// Fills the adView slot of this layout with an ad banner.
		AdMobTools.addAdMob(R.id.adView, view);

		return view;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Releases the WebView's resources and clears the static reference so the destroyed
			// view is not used again.
			webView.destroy();
			webView = null;
		}
		// Closes the Flurry timed event named Club when the fragment is destroyed.
		FlurryAgent.endTimedEvent("Club");
	}
	
}
