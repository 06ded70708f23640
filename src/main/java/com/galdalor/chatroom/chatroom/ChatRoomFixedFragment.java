/*
 * Shows the HTML passed in the "WebContent" argument in a WebView built in code, loading it as
 * UTF-8 text/html with no base URL.
 */
package com.galdalor.chatroom.chatroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * 图文互动：显示图文内容
 */
public class ChatRoomFixedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // The arguments must hold a WebContent string before the view is created.
        webView.loadDataWithBaseURL(null, getArguments().getString("WebContent"), "text/html", "utf-8", null);
        return webView;
    }
}
