/*
 * The home banner. updateData first shows a single local placeholder image, then requests the
 * channel banners. When the banners arrive, it reports them to the listener and swaps in a new
 * adapter with looping, auto scroll and a 0.95 side-item scale. The pending request is disposed on
 * detach.
 */
package com.tormetra.app.ui.widget.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.tormetra.app.R;
import com.tormetra.app.data.MainRequest;
import com.tormetra.app.entity.BannerModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

/**
 * 首页banner
 *
 */

public class LeduBannerView extends BannerView {

    private OnGetBannerListener mOnGetBannerListener;
    private Disposable mDisposable;
    private LeduBannerAdapter mAdapter;

    public LeduBannerView(@NonNull Context context) {
        super(context);
    }

    public LeduBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LeduBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateData() {
        super.updateData();
        BannerModel localModel = new BannerModel(R.mipmap.local_audio_list_default, null);
        mAdapter = new LeduBannerAdapter(Collections.singletonList(localModel));
        // With only one item, setAdapter neither wraps the adapter nor starts auto scroll, so the
        // placeholder stays still.
        setAdapter(mAdapter, 0.95f, true, true);
        // An earlier request still pending is dropped, so it cannot replace the newer data.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = MainRequest.Companion.newInstance().requestChannelBanners(getContext(), new Consumer<List<BannerModel>>() {
            @Override
            public void accept(List<BannerModel> bannerModels) throws Exception {
                // The listener hears of the list before the adapter is replaced. In
                // LeduBannerLayout this builds the dots.
                if (mOnGetBannerListener != null) {
                    mOnGetBannerListener.onGetBanner(bannerModels);
                }
                mAdapter = new LeduBannerAdapter(bannerModels);
                // A result with two or fewer banners is shown without looping or auto scroll.
                setAdapter(mAdapter, 0.95f, true, true);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    public void setOnGetBannerListener(OnGetBannerListener onGetBannerListener) {
        this.mOnGetBannerListener = onGetBannerListener;
    }

    public interface OnGetBannerListener {
        void onGetBanner(List<BannerModel> models);
    }
}
