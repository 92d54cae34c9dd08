package selvedor.gallery.Fragment;

import android.net.Uri;
import android.provider.MediaStore;

import selvedor.gallery.Activity.VideoListByAlbumActivity;

/**
 * Grid of the folders that hold videos: as ImagesFolderFragment, on the video store.
 */
public class VideosFragment extends ImagesFolderFragment {

    @Override
    protected Uri getMediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected Class<?> getAlbumActivity() {
        return VideoListByAlbumActivity.class;
    }
}
