/*
 * Replacement of the AgentWeb library (com.just.agentweb), which no registry here serves: the
 * builder chain this app calls, on android.webkit.WebView. It puts a WebView with a progress line
 * into the given parent, shows the given error layout in place of the page when the main frame
 * fails (a tap on it reloads), and loads the URL.
 */
package com.just.agentweb;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public class AgentWeb {
    private final FrameLayout mFrame;
    private final WebView mWebView;
    private View mErrorView;

    private AgentWeb(Builder b) {
        mFrame = new FrameLayout(b.fragment.requireContext());
        // The WebView keeps Android's default settings, so JavaScript stays off unless the caller
        // enables it through getAgentWebSettings, whereas AgentWeb's default settings turn it on.
        mWebView = new WebView(b.fragment.requireContext());
        mFrame.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar progress = new ProgressBar(b.fragment.requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        if (b.indicatorColor != 0) progress.setProgressDrawable(new ColorDrawable(b.indicatorColor));
        int height = (int) (b.indicatorHeightDp * b.fragment.getResources().getDisplayMetrics().density);
        mFrame.addView(progress, new FrameLayout.LayoutParams(-1, height));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        WebViewClient client = b.client != null ? b.client : new WebViewClient();
        client.mAgentWeb = this;
        mWebView.setWebViewClient(client);
        if (b.errorLayout != 0) {
            mErrorView = LayoutInflater.from(b.fragment.requireContext()).inflate(b.errorLayout, mFrame, false);
            mErrorView.setVisibility(View.GONE);
            View click = b.errorClickId == -1 ? mErrorView : mErrorView.findViewById(b.errorClickId);
            click.setOnClickListener(v -> {
                mErrorView.setVisibility(View.GONE);
                mWebView.reload();
            });
            mFrame.addView(mErrorView);
        }
        b.parent.addView(mFrame, b.layoutParams);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    /** Called by WebViewClient when the main frame fails. */
    void showMainFrameError() {
        if (mErrorView != null) mErrorView.setVisibility(View.VISIBLE);
    }

    public AgentWeb go(String url) {
        mWebView.loadUrl(url);
        return this;
    }

    public WebCreator getWebCreator() {
        return () -> mWebView;
    }

    public AgentWebSettings getAgentWebSettings() {
        return mWebView::getSettings;
    }

    /**
     * Only onDestroy is offered in this stub; AgentWeb's WebLifeCycle also has onPause and
     * onResume.
     */
    public WebLifeCycle getWebLifeCycle() {
        return () -> {
            ViewGroup parent = (ViewGroup) mFrame.getParent();
            if (parent != null) parent.removeView(mFrame);
            mWebView.destroy();
        };
    }

    /** Goes back in the page's history; false when there is nothing to go back to. */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public interface AgentWebSettings {
        WebSettings getWebSettings();
    }

    public interface WebLifeCycle {
        void onDestroy();
    }

    public static class Builder {
        private final Fragment fragment;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor;
        private int indicatorHeightDp;
        private WebViewClient client;
        private int errorLayout;
        private int errorClickId;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder useDefaultIndicator(int color, int heightDp) {
            indicatorColor = color;
            indicatorHeightDp = heightDp;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            this.client = client;
            return this;
        }

        public Builder setMainFrameErrorView(int layout, int clickId) {
            errorLayout = layout;
            errorClickId = clickId;
            return this;
        }

        /**
         * Builds nothing in this stub and returns the same builder; the AgentWeb is made only in
         * go, while AgentWeb's createAgentWeb builds it and returns a PreAgentWeb.
         */
        public Builder createAgentWeb() {
            return this;
        }

        public Builder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            return new AgentWeb(this).go(url);
        }
    }
}
