/*
 * A row of indicator dots for the banner. Each dot is a plain View with the dot background, which
 * the banner_dot_bg attribute can replace. Normal dots are 5 dp squares, and the selected dot is
 * 10 dp wide and 5 dp high. Every dot has a 5 dp left margin. setBannerCount builds the dots, and
 * setBannerChanged moves the selection between them.
 */
package com.tormetra.app.ui.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tormetra.app.LDApplication;
import com.tormetra.app.R;
import com.tormetra.app.utils.ScreenUtils;

/*
 * 通用Banner小圆点布局
 *
 */

public class LeduBannerDotLayout extends LinearLayout {

    /**
     * Both sizes are computed once, when the class loads, from the application context.
     */
    private static final int NORMAL_SIZE = ScreenUtils.dp2px(LDApplication.Companion.getInstance(), 5);
    private static final int SELECTED_WIDTH = ScreenUtils.dp2px(LDApplication.Companion.getInstance(), 10);
    private LinearLayout.LayoutParams mNormalParams;
    private LinearLayout.LayoutParams mSelectedParams;
    private int mBannerCount;
    private Context mContext;
    private int mDotBg;


    public LeduBannerDotLayout(Context context) {
        this(context, null);
    }

    public LeduBannerDotLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeduBannerDotLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LeduBannerDotLayout);
        mDotBg = ta.getResourceId(R.styleable.LeduBannerDotLayout_banner_dot_bg, R.drawable.bg_new_banner_dot);
        ta.recycle();
        init(context);
    }


    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        mNormalParams = new LinearLayout.LayoutParams(NORMAL_SIZE, NORMAL_SIZE);
        mNormalParams.setMargins(NORMAL_SIZE, 0, 0, 0);

        // The two LayoutParams objects are shared by all the dots. A dot's size changes only by
        // swapping in the other object.
        mSelectedParams = new LinearLayout.LayoutParams(SELECTED_WIDTH, NORMAL_SIZE);
        mSelectedParams.setMargins(NORMAL_SIZE, 0, 0, 0);
    }


    /**
     * Rebuilds all dots and selects the first one. The count must be at least 1, because child 0
     * is used without a check. LeduBannerLayout calls this only with a non-empty list.
     */
    public void setBannerCount(int bannerCount) {
        removeAllViews();
        mBannerCount = bannerCount;
        for (int i = 0; i < mBannerCount; i++) {
            addView(createDotView(), mNormalParams);
        }
        View firstChild = getChildAt(0);
        firstChild.setLayoutParams(mSelectedParams);
        firstChild.setSelected(true);
    }

    private View createDotView() {
        View view = new View(mContext);
        view.setBackgroundResource(mDotBg);
        return view;
    }

    /**
     * Uses the selected state for the background and the wider params for the size. A position
     * outside 0 to count - 1 leaves every dot unselected.
     */
    public void setBannerChanged(int position) {
        for (int i = 0; i < mBannerCount; i++) {
            View childView = getChildAt(i);
            childView.setSelected(position == i);
            childView.setLayoutParams(position == i ? mSelectedParams : mNormalParams);
        }
    }
}
