package com.privonor.android.offerwall.webview.configs

/**
 * Lets the host app intercept a url the webview is about to load.
 */
interface WebViewUrlInterceptor {
    /**
     * Called when the webview received a request to load a url.
     *
     * @return true if the url was intercepted, false otherwise
     */
    fun onUrlIntercept(url: String): Boolean
}
