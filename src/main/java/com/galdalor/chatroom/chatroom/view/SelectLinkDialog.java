/*
 * Dialog for choosing a playback line, built in code. Three centred rows map to the values -1, 1
 * and 2 through parallel arrays, and a tap dismisses the dialog before reporting the value to the
 * listener.
 */
package com.galdalor.chatroom.chatroom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选择线路：-1 flv，1 webrtc，2 连麦频道
 */
public class SelectLinkDialog extends Dialog {
    private final OnSelectListener mListener;

    public interface OnSelectListener {
        void onSelect(int which);
    }

    public SelectLinkDialog(Context context, OnSelectListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择线路");
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        String[] names = {"线路一（flv）", "线路二（webrtc）", "线路三（实时频道）"};
        // names and values must keep the same length and order, because row i reports values[i].
        // For example, the second row, webrtc, reports 1.
        int[] values = {-1, 1, 2};
        for (int i = 0; i < names.length; i++) {
            TextView line = new TextView(getContext());
            line.setText(names[i]);
            line.setGravity(Gravity.CENTER);
            line.setPadding(0, 36, 0, 36);
            // Copied into an effectively final local so that each click lambda captures the value
            // for its own row.
            int which = values[i];
            line.setOnClickListener(v -> {
                // dismiss comes first, so the dialog is already closing when the listener runs.
                dismiss();
                mListener.onSelect(which);
            });
            root.addView(line);
        }
        setContentView(root);
    }
}
