/*
 * Lists videos from the device's external media store in a ListView and starts playback of the
 * tapped entry. The list is queried once, on the first onResume, and kept in listVideos. The
 * adapter is built from that same list and reattached on every resume, and the click listener
 * indexes into the list by position. The remaining interface callbacks are empty.
 */
package com.tormetra.app.ui.local.video;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.dttv.dttvlib.utils.Log;

import com.tormetra.app.R;
import com.tormetra.app.entity.VideoModel;
import com.tormetra.app.ui.BaseFragment;
import com.tormetra.app.ui.base.ILocalBase;
import com.tormetra.app.ui.local.JieVideoListViewAdapter;
import com.tormetra.app.utils.PlayerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JLocalVideoFragment extends BaseFragment implements ILocalBase {
    ListView localVideoListView;
    JieVideoListViewAdapter mJieVideoListViewAdapter;
    /**
     * Stays null until the first onResume loads it; after that it is never reloaded, so videos
     * added later appear only in a new fragment instance.
     */
    List<VideoModel> listVideos = null;

    @Override
    public int getLayoutResources() {
        return R.layout.j_fragment_local_video;
    }

    @Override
    public void initView() {
        localVideoListView = getRootView().findViewById(R.id.j_local_video_list);
        // initView must have run before onResume, which uses localVideoListView without a null
        // check.
        localVideoListView.setOnItemClickListener(videogridlistener);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if(listVideos == null) {
            listVideos = getLocalVideos();
        }

        if(mJieVideoListViewAdapter == null) {
            mJieVideoListViewAdapter = new JieVideoListViewAdapter(getActivity(), listVideos);
        }

        if(mJieVideoListViewAdapter != null) {
            // The adapter is set on each resume, redrawing the list from the same cached data.
            localVideoListView.setAdapter(mJieVideoListViewAdapter);
        }
    }

    @Override
    public void changeStyle(@NotNull UISTYLE style) {

    }

    @Override
    public void refreshData() {

    }

    /**
     * 获取本地视频列表
     */
    private List<VideoModel> getLocalVideos() {
        // Each row of the query becomes one VideoModel, and an empty or null cursor gives an empty
        // list.
        List<VideoModel> list = new ArrayList<VideoModel>();

        ContentResolver contentResolver = getActivity().getContentResolver();
        // A null projection, selection and sort order fetch all columns of all external videos in
        // the provider's default order.
        Cursor c = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    VideoModel object = new VideoModel();
                    int id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    object.setId(id);

                    String title = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    object.setTitle(title);

                    String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    Log.i(getTAG(), "videoPath is:" + path);
                    object.setPath(path);

                    int duration = c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    object.setDuration(duration);
                    Log.i(getTAG(), "duration is:" + duration);

                    long size = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    object.setSize(size);

                    // The image path reuses the same DATA column as the video path, and imageId
                    // below reuses the same _ID as id.
                    String thumbPath = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    object.setImgPath(thumbPath);

                    int imageId = c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    object.setImageId(imageId);

                    list.add(object);
                } while (c.moveToNext());
            }
            c.close();
        }
        return list;
    }


    private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // The position is used directly as an index into listVideos, so the adapter must show
            // items in the same order.
            VideoModel item = listVideos.get(position);
            if (item != null) {
                String filePathName = item.getPath();
                String fileName = item.getTitle();
                Log.i(getTAG(),"Start play" + filePathName);
                // Passes the file path and title, plus a fixed argument of 1.
                PlayerUtil.getInstance().StartPlay(getActivity(), filePathName,fileName,1);
            }

        }
    };
}
