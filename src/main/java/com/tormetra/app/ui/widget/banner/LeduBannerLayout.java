/*
 * Inflates a LeduBannerView together with a LeduBannerDotLayout and keeps the two in step. When
 * banner data arrives, it sets the number of dots. As the banner scrolls, it maps the wrapped
 * adapter position to a real index and highlights that dot.
 */
package com.tormetra.app.ui.widget.banner;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tormetra.app.R;
import com.tormetra.app.entity.BannerModel;
import com.tormetra.app.ui.widget.banner.discretescrollview.DiscreteScrollView;

import java.util.List;

/*
 * 通用Banner布局
 *
 */

public class LeduBannerLayout extends FrameLayout implements LeduBannerView.OnGetBannerListener, DiscreteScrollView.ScrollListener<RecyclerView.ViewHolder> {

    private LeduBannerDotLayout mDotLayout;
    private LeduBannerView mBannerView;
    /**
     * The last real index that was highlighted. It starts at 0, which matches the first dot that
     * setBannerCount selects.
     */
    private int mLastPos;

    public LeduBannerLayout(Context context) {
        this(context, null);
    }

    public LeduBannerLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeduBannerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View rootView = View.inflate(context, R.layout.new_banner_layout, this);
        mBannerView = rootView.findViewById(R.id.banner_layout_bannerView);
        mDotLayout =  rootView.findViewById(R.id.banner_layout_dotLayout);
        mBannerView.setOnGetBannerListener(this);
        mBannerView.addScrollListener(this);
    }

    public void updateData() {
        if (mBannerView != null) {
            mBannerView.updateData();
        }
    }

    @Override
    public void onGetBanner(List<BannerModel> bannerModels) {
        if (bannerModels != null && !bannerModels.isEmpty()) {
            mDotLayout.setBannerCount(bannerModels.size());
        }
    }

    @Override
    public void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrent) {
        // Once a scroll is past halfway, the dot jumps to the destination. For example, 0.6
        // selects newPosition, and 0.3 keeps currentPosition.
        if (Math.abs(scrollPosition) > 0.5) {
            setBannerDot(newPosition);
        } else {
            setBannerDot(currentPosition);
        }
    }

    private void setBannerDot(int currentPosition) {
        // With a looping adapter, positions are wrapped and are mapped back to a data index first.
        if (mBannerView.isLooperHandler) {
            currentPosition = mBannerView.mLooperHandler.getRealPosition(currentPosition);
        }
        // Skips the relayout when the dot would not change, since onScroll fires many times during
        // one swipe.
        if (currentPosition != mLastPos) {
            mDotLayout.setBannerChanged(currentPosition);
        }
        mLastPos = currentPosition;
    }
}
