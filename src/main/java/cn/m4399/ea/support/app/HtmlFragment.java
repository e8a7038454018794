/*
 * Shows a web page inside the app. Options puts the url into a Bundle, and start passes it to the
 * host activity as intent extras. HtmlActivity gives those extras to this fragment as its
 * arguments. onCreateView then loads the url from them into a new WebView.
 */
package cn.m4399.ea.support.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's in-app web page: a WebView that loads the url in its arguments.
 */
public class HtmlFragment extends Fragment {
    public static final String KEY_URL = "url";

    public static Options newOptions() {
        return new Options();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // With a client set, links that are followed load inside this WebView instead of being
        // sent to another app.
        webView.setWebViewClient(new WebViewClient());
        // The arguments must be set; a missing url key gives null to loadUrl.
        webView.loadUrl(getArguments().getString(KEY_URL));
        return webView;
    }

    public static class Options {
        public final Bundle args = new Bundle();

        public Options url(String url) {
            args.putString(KEY_URL, url);
            return this;
        }

        /**
         * Starts the activity that hosts the page.
         */
        public void start(Activity activity, Class<? extends Activity> host) {
            // Copies the collected arguments into the intent, where the host activity reads them
            // back.
            activity.startActivity(new Intent(activity, host).putExtras(args));
        }
    }
}
