/*
 * Queries the media store at getMediaUri and groups its rows by bucket id into Albums, one per
 * folder, each with the first row's file as cover and a running file count, then shows them in a
 * two-column grid built in code. A tap starts getAlbumActivity with the folder's display name as
 * the "name" extra. VideosFragment overrides just those two methods to reuse all of this for
 * videos. The list is rebuilt on every onResume, so returning from another screen shows current
 * counts.
 */
package selvedor.gallery.Fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import selvedor.gallery.Activity.ImageListByAlbumActivity;
import selvedor.gallery.Model.Album;
import selvedor.gallery.R;

/**
 * Grid of the folders that hold pictures in the media store, one cell per bucket with its cover,
 * name and count; a tap opens that folder's screen.
 */
public class ImagesFolderFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Filled by loadAlbumList and read by AlbumAdapter and onItemClick, always in the same order.
     */
    private final ArrayList<Album> albumList = new ArrayList<>();
    private GridView gvFolders;

    protected Uri getMediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    protected Class<?> getAlbumActivity() {
        return ImageListByAlbumActivity.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The GridView is the fragment's whole view, which is what lets callers use getView() as
        // the grid.
        gvFolders = new GridView(getActivity());
        gvFolders.setNumColumns(2);
        gvFolders.setOnItemClickListener(this);
        return gvFolders;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAlbumList();
    }

    private void loadAlbumList() {
        albumList.clear();
        // Kept index for index with albumList, so indexOf on an id finds that folder's Album.
        ArrayList<String> bucketIds = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(getMediaUri(), new String[]{MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 id, 1 file path, 2 bucket id, 3 folder
                // name.
                String strBucketId = cursor.getString(2);
                if (bucketIds.contains(strBucketId)) {
                    // Folders appear in the order their first row comes back. Rows in buckets A,
                    // B, A give [A count 2, B count 1], and A's cover is its first row.
                    albumList.get(bucketIds.indexOf(strBucketId)).count++;
                } else {
                    Album album = new Album();
                    album.id = strBucketId;
                    album.coverId = cursor.getLong(0);
                    album.strImagePath = cursor.getString(1);
                    album.name = cursor.getString(3);
                    album.count = 1;
                    albumList.add(album);
                    bucketIds.add(strBucketId);
                }
            }
            cursor.close();
        }
        // A fresh adapter is set after each load; a null cursor leaves an empty grid.
        gvFolders.setAdapter(new AlbumAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The folder's name, not its bucket id, is what the album screen receives.
        startActivity(new Intent(getActivity(), getAlbumActivity()).putExtra("name", albumList.get(position).name));
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albumList.size();
        }

        @Override
        public Object getItem(int position) {
            return albumList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.folder_list_item, parent, false);
            }
            Album album = albumList.get(position);
            Glide.with(getActivity()).load(new File(album.strImagePath)).centerCrop().into((ImageView) convertView.findViewById(R.id.ivAlbumCover));
            ((TextView) convertView.findViewById(R.id.tvAlbumName)).setText(album.name);
            ((TextView) convertView.findViewById(R.id.tvAlbumCount)).setText(String.valueOf(album.count));
            return convertView;
        }
    }
}
