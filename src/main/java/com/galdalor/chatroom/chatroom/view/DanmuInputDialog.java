/*
 * Input dialog for sending danmaku, prefilled with text given to the constructor. Pressing Send
 * passes the trimmed text to the listener, clears the box and dismisses the dialog.
 */
package com.galdalor.chatroom.chatroom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.galdalor.chatroom.R;

/**
 * 横屏发弹幕
 */
public class DanmuInputDialog extends Dialog {
    private final String mText;
    private OnInputListener mListener;

    public interface OnInputListener {
        void onInput(String text);
    }

    public DanmuInputDialog(Context context, int theme, String text) {
        super(context, theme);
        mText = text;
    }

    public void setOnInputListener(OnInputListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_danmu_input);
        EditText etInput = findViewById(R.id.et_danmu);
        // mText is applied in onCreate, so the draft passed to the constructor appears when the
        // dialog is first shown.
        etInput.setText(mText);
        findViewById(R.id.bt_danmu_send).setOnClickListener(v -> {
            // The trimmed text can be empty. The listener still receives it and has to decide
            // whether to send it.
            if (mListener != null) mListener.onInput(etInput.getText().toString().trim());
            etInput.setText("");
            dismiss();
        });
    }
}
