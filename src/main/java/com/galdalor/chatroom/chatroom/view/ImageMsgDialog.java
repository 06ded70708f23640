/*
 * Dialog for an image message. Tapping the picture calls onValueClick(0) on the listener, and the
 * caller later hands back a URL through selectPic. Send returns the typed text together with that
 * URL, then dismisses.
 */
package com.galdalor.chatroom.chatroom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galdalor.chatroom.R;

/**
 * 发送图片：选图、上传后显示，输入文字后发送
 */
public class ImageMsgDialog extends Dialog {
    private final OnSelectImgClickListener mListener;
    private ImageView mIvPic;
    private String mUrl;

    public interface OnSelectImgClickListener {
        void onValueClick(int state);

        void onSelect(String code, String url);
    }

    public ImageMsgDialog(Context context, OnSelectImgClickListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_msg);
        mIvPic = findViewById(R.id.iv_select_pic);
        EditText etMsg = findViewById(R.id.et_image_msg);
        mIvPic.setOnClickListener(v -> mListener.onValueClick(0));
        findViewById(R.id.bt_image_send).setOnClickListener(v -> {
            // mUrl stays null until selectPic runs, so pressing Send before a picture arrives
            // passes a null URL. The text is passed untrimmed.
            mListener.onSelect(etMsg.getText().toString(), mUrl);
            dismiss();
        });
    }

    /**
     * 上传完成后显示图片
     */
    public void selectPic(String url) {
        mUrl = url;
        // mIvPic exists only after onCreate, so selectPic has to be called after the dialog is
        // shown.
        Glide.with(getContext()).load(url).into(mIvPic);
    }
}
