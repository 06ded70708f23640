/*
 * Replacement of MagicIndicator's ColorTransitionPagerTitleView (net.lucode.hackware.magicindicator):
 * a SimplePagerTitleView.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

/**
 * No colour fade while scrolling, unlike the library.
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }
}
