/*
 * Forwards WebView script injection to WebViewScripts; the two-argument a injects directly, and
 * the four-argument a also passes origin rules and options.
 */
package com.iab.omid.library.applovin.utils;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.Set;

import webview.WebViewScripts;

public class i_2 {
    public void a(@NonNull WebView webView, @NonNull String script) {
        WebViewScripts.inject(webView, script);
    }

    public void a(@NonNull WebView webView, @NonNull String script, @NonNull Set<String> allowedOriginRules, @NonNull WebViewScripts.Options options) {
        WebViewScripts.injectWithOptions(webView, script, allowedOriginRules, options);
    }
}
