/*
 * Replacement of MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator): a
 * rounded line at the bottom under the selected title, as wide as the title (MODE_MATCH_EDGE), its
 * text (MODE_WRAP_CONTENT) or the given width (MODE_EXACTLY), sliding there through the
 * interpolators.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the title views it is given and, on each selection, animates the line's left and right
 * edges from where they were to the chosen title's span, then draws a rounded bar along the
 * bottom.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private List<View> mTitles = Collections.emptyList();
    private int mMode;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private float mLeft;
    private float mRight;
    private int mSelected;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mLineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator;
    }

    /**
     * Only the first colour is used here, whereas the library blends the given colours from page
     * to page while scrolling.
     */
    public void setColors(Integer... colors) {
        if (colors.length > 0) mPaint.setColor(colors[0]);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<View> titleViews) {
        mTitles = titleViews;
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        if (position >= mTitles.size()) return;
        View title = mTitles.get(position);
        float center = title.getLeft() + title.getWidth() / 2f;
        float half = title.getWidth() / 2f;
        if (mMode == MODE_EXACTLY) {
            half = mLineWidth / 2;
        } else if (mMode == MODE_WRAP_CONTENT && title instanceof TextView) {
            half = ((TextView) title).getPaint().measureText(((TextView) title).getText().toString()) / 2;
        }
        float fromLeft = mLeft, fromRight = mRight, toLeft = center - half, toRight = center + half;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            mLeft = fromLeft + (toLeft - fromLeft) * mStartInterpolator.getInterpolation(f);
            mRight = fromRight + (toRight - fromRight) * mEndInterpolator.getInterpolation(f);
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) post(() -> onPageSelected(mSelected));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mLineRect.set(mLeft, getHeight() - mLineHeight, mRight, getHeight());
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }
}
