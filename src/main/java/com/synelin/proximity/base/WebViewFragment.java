/*
 * Loads the page given by the arguments into a WebView with JavaScript enabled and shows a
 * progress bar until a page finishes loading. getUrl is protected, so a subclass can supply the
 * address another way.
 */
package com.synelin.proximity.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.synelin.proximity.R;

/**
 * Shows the web page whose address is given in the argument "KEY_URL".
 */
public class WebViewFragment extends AppFragment {

    public static final String KEY_URL = "KEY_URL";

    private WebView webView = null;
    private ProgressBar progressBar = null;

    public WebViewFragment() {
        layoutId = R.layout.fragment_webview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String url = getUrl();

        // With no address there is nothing to load, so the progress bar is hidden at once and the
        // WebView stays blank.
        if (url == null || url.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient makes link navigation stay inside this WebView. The client also
        // hides the progress bar when loading ends.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * @return the address of the page to show
     */
    protected String getUrl() {
        // Gives null when the fragment has no arguments, which onViewCreated treats like an empty
        // address.
        return getArguments() != null ? getArguments().getString(KEY_URL) : null;
    }
}
