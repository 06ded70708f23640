/*
 * Builds a dialog in code, with a centered title over a row of equal-width buttons, through
 * chained setters. builder() must run first, since it creates the views and the Dialog that every
 * later setter touches. Each button runs its listener and then dismisses the dialog, and show()
 * sizes the window as a fraction of the screen width.
 */
package com.drarovia.phone.tuicore.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题加确定、取消按钮的对话框；按钮执行后关闭
 */
public class TUIKitDialog {
    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitle;
    private LinearLayout mButtons;
    /**
     * Fraction of the screen width, applied only in show().
     */
    private float mWidth = 0.8f;

    public TUIKitDialog(Context context) {
        mContext = context;
    }

    public TUIKitDialog builder() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding values here and below are raw pixels, not dp.
        root.setPadding(48, 48, 48, 24);
        mTitle = new TextView(mContext);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(16);
        root.addView(mTitle);
        mButtons = new LinearLayout(mContext);
        mButtons.setPadding(0, 36, 0, 0);
        root.addView(mButtons);
        mDialog = new Dialog(mContext);
        mDialog.setContentView(root);
        return this;
    }

    public TUIKitDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public TUIKitDialog setCancelOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public TUIKitDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public TUIKitDialog setDialogWidth(float width) {
        mWidth = width;
        return this;
    }

    public TUIKitDialog setPositiveButton(String text, View.OnClickListener listener) {
        return addButton(text, listener, 0xFF3073F4);
    }

    public TUIKitDialog setNegativeButton(String text, View.OnClickListener listener) {
        return addButton(text, listener, 0xFF8A94A6);
    }

    /**
     * Inserting at index 0 puts each new button left of earlier ones, so adding positive then
     * negative shows negative on the left.
     */
    private TUIKitDialog addButton(String text, View.OnClickListener listener, int color) {
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 24, 0, 24);
        button.setOnClickListener(v -> {
            // A null listener only dismisses.
            if (listener != null) listener.onClick(v);
            mDialog.dismiss();
        });
        // Zero width with weight 1 splits the row evenly among the buttons.
        mButtons.addView(button, 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    public void show() {
        mDialog.show();
        // For example, 1080 px wide at 0.75 gives 810 px; the height follows the content.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * mWidth);
        mDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
