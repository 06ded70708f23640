/*
 * Replacement of AgentWeb's WebViewClient (com.just.agentweb): an android.webkit.WebViewClient
 * that tells its AgentWeb when the main frame fails, so that the error layout shows.
 */
package com.just.agentweb;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb mAgentWeb;

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame() && mAgentWeb != null) mAgentWeb.showMainFrameError();
    }
}
