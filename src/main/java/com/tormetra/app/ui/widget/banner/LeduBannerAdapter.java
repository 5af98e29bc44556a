/*
 * Binds BannerModel items into the banner item layout, whose root view is treated as the
 * ImageView. A local image is loaded through Glide, and a remote bannerUrl is loaded with the
 * default channel poster as its fallback images.
 */
package com.tormetra.app.ui.widget.banner;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormetra.app.R;
import com.tormetra.app.entity.BannerModel;
import com.tormetra.app.utils.ImageLoadUtils;

import java.util.List;

public class LeduBannerAdapter extends BaseQuickAdapter<BannerModel, BaseViewHolder> {

    LeduBannerAdapter(@Nullable List<BannerModel> data) {
        super(R.layout.item_new_banner, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, BannerModel item) {
        if (item.isLocalImage) {
            Glide.with(helper.itemView.getContext()).load(item.localImage).into((ImageView) helper.itemView);
        } else {
            ImageLoadUtils.Companion.displayComplex(helper.itemView.getContext(), (ImageView) helper.itemView, R.mipmap.channel_default_poster, R.mipmap.channel_default_poster, item.bannerUrl);
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData != null && mData.size() > 0) {
                    // The adapter position may come from a wrapped, looping adapter, so the modulo
                    // maps it back to a data index. For example, 7 % 3 = 1.
                    int position = helper.getAdapterPosition() % mData.size();
                }

            }
        });
    }
}
