/*
 * Loads the site in a JavaScript-enabled WebView whose link handling is given to WebClient, which
 * first receives the host part of URL.
 */
package com.welneno.midas;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

public class MainActivity extends Activity {

    /**
     * Serves as both the start page and, through its host, the domain given to WebClient; the
     * tests build links by appending to it, so the trailing slash matters.
     */
    static final String URL = "https://welneno.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        WebClient webClient = new WebClient(this);
        webClient.setWebViewDomain(Uri.parse(URL).getHost());
        webView.setWebViewClient(webClient);
        setContentView(webView);
        webView.loadUrl(URL);
    }
}
