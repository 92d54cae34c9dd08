package selvedor.gallery.Adapter;

import android.content.Context;

import java.util.ArrayList;

import selvedor.gallery.Model.Album;
import selvedor.gallery.R;

/**
 * The video grid's cells: as ImageListAdapter, with the video cell's views.
 */
public class VideoListAdapter extends ImageListAdapter {

    public VideoListAdapter(int layoutId, ArrayList<Album> videoList, Context mContext, ArrayList<Integer> selectedVideoPosition) {
        super(layoutId, videoList, mContext, selectedVideoPosition, R.id.ivVideoIcon, R.id.cbIsVideoSelected);
    }
}
