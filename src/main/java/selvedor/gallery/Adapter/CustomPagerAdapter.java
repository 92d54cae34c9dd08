/*
 * Feeds a ViewPager one ImageView per Album in the list, each filled by Glide from the Album's
 * file path and scaled with fitCenter so the whole picture shows. The page key returned by
 * instantiateItem is the view itself, which is why isViewFromObject compares by identity and
 * destroyItem can remove the object directly.
 */
package selvedor.gallery.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import selvedor.gallery.Model.Album;

/**
 * One full-size picture per page.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final ArrayList<Album> imageList;

    public CustomPagerAdapter(Context mContext, ArrayList<Album> imageList) {
        this.mContext = mContext;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView ivImage = new ImageView(mContext);
        Glide.with(mContext).load(new File(imageList.get(position).strImagePath)).fitCenter().into(ivImage);
        container.addView(ivImage);
        return ivImage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
