/*
 * Adapter that gives BaseQuickAdapter the RecoderModel list and the row layout resource.
 */
package com.tormetra.app.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormetra.app.greendao.RecoderModel;

import java.util.List;

public class HistoryListAdapter extends BaseQuickAdapter<RecoderModel, BaseViewHolder> {

    public HistoryListAdapter(int layoutResId, @Nullable List<RecoderModel> data) {
        super(layoutResId, data);
    }

    /**
     * Left empty, so no field of the item is written into its row view.
     */
    @Override
    protected void convert(BaseViewHolder helper, RecoderModel item) {
    }
}
