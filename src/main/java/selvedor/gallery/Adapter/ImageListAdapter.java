/*
 * Builds each grid cell from layoutId, recycling convertView when the grid offers one, loads the
 * file's thumbnail with Glide and shows or hides the check view by looking up the position in
 * selectedImagePosition. That list is held by reference, not copied, so the owning screen and
 * addSelectedImage change the same list; the grid only redraws after notifyDataSetChanged. The
 * protected constructor lets a subclass give its own icon and check view ids, as VideoListAdapter
 * does.
 */
package selvedor.gallery.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import selvedor.gallery.Model.Album;
import selvedor.gallery.R;

/**
 * Grid cells of a file list: the file's thumbnail, and its check mark while its position is in
 * the selection list that the screen shares with this adapter.
 */
public class ImageListAdapter extends BaseAdapter {

    private final int layoutId;
    private final int iconId;
    private final int checkId;
    private final ArrayList<Album> imageList;
    private final Context mContext;
    /**
     * Positions, not Albums, are stored, so they only stay valid while imageList keeps its order.
     */
    private final ArrayList<Integer> selectedImagePosition;

    public ImageListAdapter(int layoutId, ArrayList<Album> imageList, Context mContext, ArrayList<Integer> selectedImagePosition) {
        this(layoutId, imageList, mContext, selectedImagePosition, R.id.ivImageIcon, R.id.cbIsImageSelected);
    }

    protected ImageListAdapter(int layoutId, ArrayList<Album> imageList, Context mContext, ArrayList<Integer> selectedImagePosition, int iconId, int checkId) {
        this.layoutId = layoutId;
        this.imageList = imageList;
        this.mContext = mContext;
        this.selectedImagePosition = selectedImagePosition;
        this.iconId = iconId;
        this.checkId = checkId;
    }

    public void addSelectedImage(int position) {
        // The contains check keeps a position from appearing twice; the grid is refreshed either
        // way.
        if (!selectedImagePosition.contains(position)) {
            selectedImagePosition.add(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, matching the position-based selection list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        }
        Glide.with(mContext).load(new File(imageList.get(position).strImagePath)).centerCrop().into((ImageView) convertView.findViewById(iconId));
        // GONE rather than INVISIBLE is set explicitly on each bind, because a recycled cell may
        // still carry the previous position's check.
        convertView.findViewById(checkId).setVisibility(selectedImagePosition.contains(position) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
