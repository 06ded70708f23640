/*
 * Replacement of the htmltext library (me.wcy.htmltext), on android.text.Html: shows HTML in a
 * TextView, its images through the HtmlImageLoader (the default drawable while loading, the bitmap
 * scaled to getMaxWidth when it arrives, the error drawable on failure), its images and links
 * clickable through the OnTagClickListener.
 */
package me.wcy.htmltext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class HtmlText {
    private final String mSource;
    private HtmlImageLoader mImageLoader;
    private OnTagClickListener mOnTagClickListener;

    private HtmlText(String source) {
        mSource = source;
    }

    public static HtmlText from(String source) {
        return new HtmlText(source);
    }

    public HtmlText setImageLoader(HtmlImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public HtmlText setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
        return this;
    }

    public void into(TextView textView) {
        Html.ImageGetter getter = source -> {
            Holder holder = new Holder();
            if (mImageLoader == null) return holder;
            show(holder, mImageLoader.getDefaultDrawable(), textView);
            mImageLoader.loadImage(source, new HtmlImageLoader.Callback() {
                @Override
                public void onLoadComplete(Bitmap bitmap) {
                    BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int max = mImageLoader.getMaxWidth();
                    if (max > 0 && (width > max || mImageLoader.fitWidth())) {
                        height = height * max / Math.max(width, 1);
                        width = max;
                    }
                    drawable.setBounds(0, 0, width, height);
                    show(holder, drawable, textView);
                }

                @Override
                public void onLoadFailed() {
                    show(holder, mImageLoader.getErrorDrawable(), textView);
                }
            });
            return holder;
        };
        Spannable text = new SpannableStringBuilder(Html.fromHtml(mSource == null ? "" : mSource, Html.FROM_HTML_MODE_LEGACY, getter, null));
        final List<String> images = new ArrayList<>();
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            images.add(span.getSource());
        }
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            final int position = images.indexOf(span.getSource());
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (mOnTagClickListener != null) mOnTagClickListener.onImageClick(widget.getContext(), images, position);
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (mOnTagClickListener != null) mOnTagClickListener.onLinkClick(widget.getContext(), url);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text);
    }

    /** Puts the drawable into the image's holder and redraws the text. */
    private static void show(Holder holder, Drawable drawable, TextView textView) {
        if (drawable == null) return;
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        holder.mInner = drawable;
        holder.setBounds(drawable.getBounds());
        textView.setText(textView.getText());
    }

    /** Stands in the text for an image and draws whatever it holds now. */
    private static class Holder extends Drawable {
        Drawable mInner;

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (mInner != null) mInner.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
