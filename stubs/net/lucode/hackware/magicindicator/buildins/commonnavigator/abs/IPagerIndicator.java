/*
 * Replacement of MagicIndicator's indicator interface (net.lucode.hackware.magicindicator): it
 * gets the title views and marks the selected one.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {
    void onPositionDataProvide(List<View> titleViews);

    void onPageSelected(int position);
}
