/*
 * Replacement of the htmltext library's click listener (me.wcy.htmltext): taps on an HTML text's
 * images and links.
 */
package me.wcy.htmltext;

import android.content.Context;

import java.util.List;

public interface OnTagClickListener {
    void onImageClick(Context context, List<String> imageUrlList, int position);

    void onLinkClick(Context context, String url);
}
