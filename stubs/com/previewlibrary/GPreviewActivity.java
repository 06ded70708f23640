/*
 * Replacement of the preview library's screen (com.previewlibrary): the images, one a page,
 * drawn through ZoomMediaLoader's loader, from the current index, with a dot (or "n/N") under them
 * for each image; a tap closes it.
 */
package com.previewlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;

/**
 * This stub shows each image fitted to the screen, with no pinch zoom or drag, and a tap closes
 * it. It never reads the fling, drag or single-show flags that the builder stores, unlike the
 * preview library, whose screen zooms and acts on those flags.
 */
public class GPreviewActivity extends FragmentActivity {
    static final String KEY_DATA = "imagePaths";
    static final String KEY_INDEX = "position";
    static final String KEY_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<IThumbViewInfo> data = getIntent().getParcelableArrayListExtra(KEY_DATA);
        if (data == null) data = new ArrayList<>();
        final ArrayList<IThumbViewInfo> images = data;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(GPreviewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> finish());
                ZoomMediaLoader.getInstance().getLoader().displayImage(image, images.get(position).getUrl());
                container.addView(image, new ViewGroup.LayoutParams(-1, -1));
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        boolean number = getIntent().getSerializableExtra(KEY_TYPE) == GPreviewBuilder.IndicatorType.Number;
        LinearLayout dots = new LinearLayout(this);
        dots.setGravity(Gravity.CENTER);
        TextView count = new TextView(this);
        count.setTextColor(Color.WHITE);
        if (number) dots.addView(count);
        for (int i = 0; !number && i < images.size(); i++) {
            TextView dot = new TextView(this);
            dot.setText("●");
            dot.setPadding(6, 0, 6, 0);
            dots.addView(dot);
        }
        root.addView(dots, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                count.setText((position + 1) + "/" + images.size());
                for (int i = 0; !number && i < dots.getChildCount(); i++) {
                    ((TextView) dots.getChildAt(i)).setTextColor(i == position ? Color.WHITE : Color.GRAY);
                }
            }
        };
        pager.addOnPageChangeListener(listener);
        int index = getIntent().getIntExtra(KEY_INDEX, 0);
        pager.setCurrentItem(index);
        listener.onPageSelected(index);
        setContentView(root);
    }
}
