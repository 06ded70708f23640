/*
 * Replacement of MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator): a
 * scrollable row of the adapter's title views with its indicator drawn under them; the selected
 * title is scrolled to the pivot.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts one title view per adapter position in a horizontal scroll row with the adapter's indicator
 * on top. On each selection it recolours the titles, moves the indicator and smooth-scrolls the
 * chosen title to the pivot. It reacts only to selection, not to the scroll offsets the library's
 * navigator follows.
 */
public class CommonNavigator extends HorizontalScrollView {
    private final LinearLayout mTitleContainer;
    private final FrameLayout mContent;
    private CommonNavigatorAdapter mAdapter;
    private IPagerIndicator mIndicator;
    private float mScrollPivotX = 0.5f;
    private int mSelected;

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mContent = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mContent.addView(mTitleContainer, new FrameLayout.LayoutParams(-2, -1));
        addView(mContent, new LayoutParams(-2, -1));
    }

    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        mTitleContainer.removeAllViews();
        List<View> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            mTitleContainer.addView(title, new LinearLayout.LayoutParams(-2, -1));
            titles.add(title);
        }
        if (mIndicator != null) mContent.removeView((View) mIndicator);
        mIndicator = adapter.getIndicator(getContext());
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(titles);
            mContent.addView((View) mIndicator, new FrameLayout.LayoutParams(-1, -1));
        }
        onPageSelected(mSelected);
    }

    public void onPageSelected(int position) {
        mSelected = position;
        if (mAdapter == null) return;
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (mIndicator != null) mIndicator.onPageSelected(position);
        if (position < count) {
            View title = mTitleContainer.getChildAt(position);
            smoothScrollTo((int) (title.getLeft() + title.getWidth() / 2f - getWidth() * mScrollPivotX), 0);
        }
    }
}
