/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager installs a fragment adapter,
 * registers this view as the pager's page-change listener and builds one clickable tab per title,
 * so nothing shows until it has run. Scroll callbacks store the page and fraction in two fields
 * that onDraw reads to place the indicator. Page selection recolours the tab texts.
 */
package com.tormetra.app.ui.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tab strip over a ViewPager: one equal-width tab per title, the selected title coloured and an
 * indicator under it that follows the pager while it scrolls. A tap on a tab selects its page.
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * Used both for the selected tab's text and for the indicator paint; every other tab gets
     * COLOR_NORMAL.
     */
    private static final int COLOR_SELECTED = 0xFF3BB7FE;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    /**
     * Page and fraction from the last onPageScrolled or setViewPager, read by onDraw; position 1
     * with offset 0.5 puts the indicator halfway between tabs 1 and 2.
     */
    private int mScrollPosition;
    private float mScrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, so without this the indicator would never be
        // painted.
        setWillNotDraw(false);
        mIndicatorPaint.setColor(COLOR_SELECTED);
        // 2 dp converted to pixels for the screen density, used as the indicator's thickness.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    /**
     * Puts the fragments in the pager (through the activity's fragment manager) with one tab per
     * title. Every page is kept alive, so all of them exist even before they are shown.
     */
    public void setViewPager(final ViewPager vp, String[] titles, FragmentActivity fa, ArrayList<Fragment> fragments) {
        // With n fragments the limit is n - 1, so no page is ever far enough from the current one
        // to be destroyed.
        vp.setOffscreenPageLimit(fragments.size() - 1);
        vp.setAdapter(new InnerPagerAdapter(fa.getSupportFragmentManager(), fragments, titles));
        // Removing first keeps a repeated call from registering this listener twice and doubling
        // every callback.
        vp.removeOnPageChangeListener(this);
        vp.addOnPageChangeListener(this);
        // Old tabs are dropped so a repeated call rebuilds the strip instead of appending to it.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    vp.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // No scroll callback has arrived yet, so the indicator and colours start from the pager's
        // current page.
        mScrollPosition = vp.getCurrentItem();
        mScrollOffset = 0;
        updateTabStyles(mScrollPosition);
        invalidate();
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Colours change only on selection, so the text colour jumps while the indicator slides.
        updateTabStyles(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing when the page has no tab, such as position 0 before any tab exists or when
        // there are more fragments than titles.
        if (mScrollPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mScrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Slides toward the next tab by the pager's scroll offset.
        if (mScrollOffset > 0 && mScrollPosition + 1 < getChildCount()) {
            View next = getChildAt(mScrollPosition + 1);
            // Tab 0 spanning 0..100, tab 1 spanning 100..200 and offset 0.25 give left 25 and
            // right 125.
            left += mScrollOffset * (next.getLeft() - left);
            right += mScrollOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }

    private static class InnerPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> mFragments;
        private final String[] mTitles;

        InnerPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
            super(fm);
            // Holds the caller's list and array themselves, not copies.
            mFragments = fragments;
            mTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexed by page, so titles needs an entry for every fragment whose title is asked
            // for.
            return mTitles[position];
        }
    }
}
