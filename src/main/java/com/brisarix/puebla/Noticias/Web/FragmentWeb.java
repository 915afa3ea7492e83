package com.brisarix.puebla.Noticias.Web;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisarix.puebla.R;

/**
 * Shows the page of a web feed row. It is added over the news list, so its layout is opaque and
 * takes the touches.
 */
public class FragmentWeb extends Fragment {

    private static final String URL = "URL";
    private WebView webView;

    public FragmentWeb() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webView = (WebView) view.findViewById(R.id.webViewWeb);

        // Links open inside this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString(URL));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
    }

    /**
     * Builds the fragment with the page url in its arguments.
     */
    public static FragmentWeb newInstance(String url) {
        FragmentWeb f = new FragmentWeb();
        Bundle args = new Bundle();
        args.putString(URL, url);
        f.setArguments(args);
        return f;
    }
}
