/*
 * Adapts a list of local videos to ListView rows built from the platform's two-line list item.
 * Each row shows the title above the file path, and recycled rows are refilled rather than
 * inflated again.
 */
package com.tormetra.app.ui.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetra.app.entity.VideoModel;

import java.util.List;

/**
 * ListView rows for local videos, in list order: the title above the file path.
 */
public class JieVideoListViewAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Kept as given, not copied, so changes to the caller's list show on the next getCount and
     * getView.
     */
    private final List<VideoModel> mVideos;

    public JieVideoListViewAdapter(Context context, List<VideoModel> videos) {
        mInflater = LayoutInflater.from(context);
        mVideos = videos;
    }

    @Override
    public int getCount() {
        return mVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the two-line layout, so only its texts are replaced.
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        VideoModel video = mVideos.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(video.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(video.getPath());
        return view;
    }
}
