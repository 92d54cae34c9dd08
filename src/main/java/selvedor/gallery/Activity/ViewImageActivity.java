/*
 * Shows a swipeable full-screen gallery of the images passed in by the launching intent, with a
 * horizontal thumbnail strip kept in step with the pager. The pager and the thumbnail adapter
 * share one image list and one selection list, so swiping a page or tapping a thumbnail goes
 * through addSingleImage, which moves the pager, marks one thumbnail as selected and scrolls the
 * strip. A popup menu on the current page starts effects, crop, wallpaper, rename, delete, share
 * or a timed slide show. The slide show reposts a Runnable every three seconds while its flag is
 * set, and a back press clears the flag before it can close the screen.
 */
package selvedor.gallery.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import selvedor.gallery.Adapter.CustomPagerAdapter;
import selvedor.gallery.Model.Album;
import selvedor.gallery.R;

public class ViewImageActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private PopupMenu popup;
    private ImageView ivMoreForSingleImage;
    private CustomPagerAdapter customPagerAdapter;
    /**
     * Shared by reference with both adapters, so removing an entry or rewriting a path here
     * changes what they show after they are notified.
     */
    private ArrayList<Album> imageList;
    private RecyclerView rvImageList;
    private ImageListAdapter2 imageListAdapter;
    /**
     * Holds at most one index after addSingleImage runs, and that thumbnail is drawn larger; the
     * adapter gets this same list object rather than a copy.
     */
    private ArrayList<Integer> selectedImagePosition;
    private LinearLayoutManager linearLayoutManager;
    private Display display;
    private LinearLayout llTopHeaderContainer;

    private Dialog dialog;

    private EditText etRenameFile;
    private Button btnRename;

    /**
     * Next page for the slide show, seeded from the intent's "position" extra and later from the
     * current page or a tapped thumbnail.
     */
    private int intPosition = 0;

    /**
     * Each run shows one slide and, while the slide show is on, schedules itself again, so the
     * show is a chain of delayed posts and not a loop.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            AnimateandSlideShow();
        }
    };
    /**
     * Created when the activity is constructed, so posted runnables run on the main thread and may
     * touch views directly.
     */
    private Handler handler = new Handler();
    private boolean blnIsSlideShowOn = false;

    private void AnimateandSlideShow() {

        // Checked on every tick, so clearing the flag stops the chain after at most one more run
        // even if the pending post is not removed.
        if(blnIsSlideShowOn)
        {
            // The index goes up by one per tick and goes back to 0 after the last image.
            if(intPosition >= imageList.size() - 1)
                intPosition = 0;
            else
                intPosition++;
            viewPager.setCurrentItem(intPosition);

            // Three-second gap between slides; the same delay is used when the slide show is first
            // started from the menu.
            handler.postDelayed(mUpdateResults, 3000);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        selectedImagePosition = new ArrayList<>();
        display = getWindowManager().getDefaultDisplay();
        // The list arrives as a Serializable extra and must be present, since both adapters read
        // its size.
        imageList = (ArrayList<Album>) getIntent().getSerializableExtra("imageList");
        intPosition = getIntent().getIntExtra("position",0);
        // Must run before the pager adapter is set, because bindView assigns viewPager and builds
        // the thumbnail adapter that the page listener below calls.
        bindView();
        customPagerAdapter = new CustomPagerAdapter(this,imageList);
        viewPager.setAdapter(customPagerAdapter);
        viewPager.setCurrentItem(intPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
                // Keeps the thumbnail strip in step with swipes by selecting and centring the
                // page's thumbnail.
                imageListAdapter.addSingleImage(position,linearLayoutManager,display.getWidth());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindView(){
        llTopHeaderContainer = findViewById(R.id.llTopHeaderContainer);
        viewPager = findViewById(R.id.viewPager);
        ivMoreForSingleImage = findViewById(R.id.ivMoreForSingleImage);

        ivMoreForSingleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, and each menu action reads the pager's
                // current item at the moment it is chosen.
                popup = new PopupMenu(ViewImageActivity.this, ivMoreForSingleImage);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.image_edit_options_for_single_image, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menuEffects:
                                startActivity(new Intent(ViewImageActivity.this,ImageEffectActivity.class)
                                        .putExtra("image_path",imageList.get(viewPager.getCurrentItem()).strImagePath));
                                break;
                            case R.id.menuSetAsWallpaper:
                                // The page index is taken now, so the background task uses this
                                // image even if the user swipes before it runs.
                                new setImageAsWallapaperDialog(viewPager.getCurrentItem()).execute();
                                break;
                            case R.id.menuDetails:
                                File fileDetails = new File(imageList.get(viewPager.getCurrentItem()).strImagePath);
                                new AlertDialog.Builder(ViewImageActivity.this).setTitle("Details")
                                        .setMessage("Name: " + fileDetails.getName() + "\nPath: " + fileDetails.getAbsolutePath()
                                                + "\nSize: " + Formatter.formatFileSize(ViewImageActivity.this, fileDetails.length())
                                                + "\nDate: " + DateFormat.getDateTimeInstance().format(new Date(fileDetails.lastModified())))
                                        .setPositiveButton("Ok", null).show();
                                break;
                            case R.id.menuRename:
                                renameFileDialog();
                                break;
                            case R.id.menuCrop:
                                Intent intent = new Intent(ViewImageActivity.this,CropActivity.class);
                                intent.putExtra("image_Uri",imageList.get(viewPager.getCurrentItem()).strImagePath);
                                startActivity(intent);
                                break;
                            case R.id.menuDelete:
                                deletefileDialog(imageList.get(viewPager.getCurrentItem()).strImagePath);
                                break;
                            case R.id.menuShare:
                                shareImage(imageList.get(viewPager.getCurrentItem()).strImagePath);
                                break;
                            case R.id.menuSlideShow:
                                // Hides the header and waits one full delay before the first
                                // change, so the current page stays on screen for three seconds
                                // first.
                                blnIsSlideShowOn = true;
                                intPosition = viewPager.getCurrentItem();
                                llTopHeaderContainer.setVisibility(View.INVISIBLE);
                                handler.postDelayed(mUpdateResults, 3000);
                                break;
                        }
                        return true;
                    }
                });

                popup.show();//showing popup menu
            }
        });

        rvImageList = findViewById(R.id.rvImageList);
        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        rvImageList.setLayoutManager(linearLayoutManager);
        // Built after the layout manager exists because addSingleImage needs it to scroll the
        // strip.
        imageListAdapter = new ImageListAdapter2(imageList,this,selectedImagePosition);
        rvImageList.setAdapter(imageListAdapter);
    }

    private void deletefileDialog(final String strImagePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmation");
        builder.setMessage("Are you sure you want to delete this file ?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The file is deleted from storage before the list entry is removed, and both
                // adapters are then rebuilt on the shortened list.
                int currentImagePosition = viewPager.getCurrentItem();
                File file=new File(strImagePath);
                // A file that is still there after a failed delete keeps its entry.
                if (!file.delete() && file.exists()) {
                    Toast.makeText(ViewImageActivity.this, "Something Went Wrong...", Toast.LENGTH_SHORT).show();
                    return;
                }
                imageList.remove(viewPager.getCurrentItem());
                imageListAdapter = new ImageListAdapter2(imageList,ViewImageActivity.this,selectedImagePosition);
                customPagerAdapter = new CustomPagerAdapter(ViewImageActivity.this,imageList);

                rvImageList.setAdapter(imageListAdapter);
                viewPager.setAdapter(customPagerAdapter);
                imageListAdapter.notifyDataSetChanged();
                customPagerAdapter.notifyDataSetChanged();

                // The image that followed the deleted one now stands at its index. After the last
                // page is deleted the pager returns to the first page: with 5 images, deleting
                // index 4 leaves 4, and 4 is not a page any more, so item 0 is shown.
                if(currentImagePosition >= imageList.size())
                    viewPager.setCurrentItem(0);
                else
                    viewPager.setCurrentItem(currentImagePosition);


                // This dialog is the click parameter, which hides the field of the same name, so
                // it dismisses the confirmation box and not the rename dialog.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Inner class so thumbnail taps can reach the activity's pager, layout manager, display and
     * intPosition directly.
     */
    public class ImageListAdapter2 extends RecyclerView.Adapter<ImageListAdapter2.ViewHolder> {

        private  final Context mContext;
        private final ArrayList<Album> imageList;
        private final ArrayList<Integer> selectedImagePosition;

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivImageIcon;
            ImageView cbIsImageSelected;
            FrameLayout hlMainContainer;

            public ViewHolder(View view) {
                super(view);

                ivImageIcon = view.findViewById(R.id.ivImageIcon);
                cbIsImageSelected = view.findViewById(R.id.cbIsImageSelected);
                hlMainContainer = view.findViewById(R.id.hlMainContainer);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hl_image_listitem, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Album album = imageList.get(position);
            Glide.with(mContext).load(new File(album.strImagePath))
                    .centerCrop()

                    .into(holder.ivImageIcon);

            // The selected thumbnail is drawn at 70dp and all others at 50dp, so each rebind
            // resizes every visible item from the shared selection list.
            if (selectedImagePosition.contains(position)) {
                holder.hlMainContainer.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPx(70) , convertDpToPx(70),17f));
            } else {
                holder.hlMainContainer.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPx(50), convertDpToPx(50),17f));
            }

            holder.ivImageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the tapped index lets later slide show ticks and the pager agree
                    // on where the user is.
                    intPosition = position;
                    addSingleImage(position, linearLayoutManager, display.getWidth());
                }
            });
        }

        /**
         * Scales by the horizontal physical dpi over the 160 baseline, not the display density
         * bucket; at an xdpi of 320, 70dp becomes round(70 * 2) = 140 pixels.
         */
        private  int convertDpToPx(int dp) {
            return Math.round(dp * (mContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        }

        @Override
        public int getItemCount() {

            return imageList.size();
        }


        public ImageListAdapter2(ArrayList<Album> imageList, Context mContext,ArrayList<Integer> selectedImagePosition) {
            this.selectedImagePosition = selectedImagePosition;
            this.mContext = mContext;
            this.imageList = imageList;
        }

        /**
         * Offsetting by half the screen width places the selected thumbnail's left edge at the
         * middle of the strip, and the full notify is needed because the previously selected item
         * must shrink back.
         */
        public void addSingleImage(final int position, LinearLayoutManager linearLayoutManager, int screenWidth) {
            viewPager.setCurrentItem(position);
            selectedImagePosition.clear();
            selectedImagePosition.add(position);
            linearLayoutManager.scrollToPositionWithOffset(position,screenWidth / 2);
            notifyDataSetChanged();
        }
    }

    /**
     * Only the rename button is wired to this listener, and it reads the dialog and text field set
     * up by renameFileDialog, so that dialog must be shown first.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnRename)
        {
            String strNewFileName = etRenameFile.getText().toString();
            String path = imageList.get(viewPager.getCurrentItem()).strImagePath;
            File file = new File(path);
            // The new file stays in the same folder and ".jpg" is added after whatever is typed,
            // so typing holiday gives holiday.jpg.
            File renamedFile = new File(file.getParentFile(),strNewFileName+".jpg");
            if(file.renameTo(renamedFile)){
                // Only on a successful rename is the in-memory path updated, so later menu actions
                // act on the new file.
                imageList.get(viewPager.getCurrentItem()).strImagePath = renamedFile.getPath();
                Toast.makeText(this,"Rename File Successfully...",Toast.LENGTH_LONG).show();
                // Both the old and the new path are rescanned so the media store can catch up with
                // the change; the callbacks do nothing.
                MediaScannerConnection.scanFile(this,new String[]{file.getAbsolutePath()},null,new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String s, Uri uri) {

                    }
                });
                MediaScannerConnection.scanFile(this,new String[]{renamedFile.getAbsolutePath()},null,new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String s, Uri uri) {

                    }
                });
            }
            else {

                // renameTo only reports failure as false with no reason, so the user gets a
                // general message and the list keeps the old path.
                Toast.makeText(this,"Something Went Wrong...",Toast.LENGTH_LONG).show();
            }
            // The dialog closes whether or not the rename worked.
            dialog.dismiss();
        }

    }

    private void shareImage(final String strImagePath) {

        // Sharing waits for the scan to finish because the scan callback supplies the content Uri
        // placed in the share intent.
        MediaScannerConnection.scanFile(this, new String[]{strImagePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {


                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        // The file name goes along as text next to the image stream.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, new File(strImagePath).getName());
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        // The chooser lets the user pick the receiving app each time instead of
                        // reusing a default.
                        startActivity(Intent.createChooser(shareIntent, "Share Using"));
                    }
                });


    }

    /**
     * The dialog is kept in a field so the activity's onClick can dismiss it after renaming.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void renameFileDialog() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_file);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // The dialog spans the full screen width and one third of its height, for example 1080 by
        // 640 on a 1080 by 1920 screen.
        dialog.getWindow().setLayout(screenWidth, screenHeight/3);

        etRenameFile = dialog.findViewById(R.id.etRenameFile);
        // Prefilled with the current file name without its extension, since ".jpg" is added on
        // rename.
        String strFileName = new File(imageList.get(viewPager.getCurrentItem()).strImagePath).getName();
        int dot = strFileName.lastIndexOf('.');
        etRenameFile.setText(dot > 0 ? strFileName.substring(0, dot) : strFileName);

        btnRename = dialog.findViewById(R.id.btnRename);
        btnRename.setOnClickListener(this);

        dialog.show();

    }

    /**
     * Raw AsyncTask, so the parameter and result types are plain Object; it blocks the screen with
     * a non-cancellable progress dialog while the bitmap is decoded and set off the main thread.
     */
    private class setImageAsWallapaperDialog extends AsyncTask{

        private ProgressDialog progressDialog;
        /**
         * Given in the constructor; -1 only until then.
         */
        private int position = -1;


        public setImageAsWallapaperDialog(int position){
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ViewImageActivity.this);

            progressDialog.setTitle("Please Wait");

            progressDialog.setMessage("Your image is setting as wallpaper...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            WallpaperManager myWallpaperManager = WallpaperManager
                    .getInstance(ViewImageActivity.this);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Suggests half the screen width by half the screen height, for example 540 by 960 on
            // a 1080 by 1920 screen.
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The whole file is decoded at full size in 32-bit colour; BitmapFactory returns
                // null when the file cannot be decoded.
                Bitmap  bm = BitmapFactory.decodeFile(imageList.get(position).strImagePath, options);
                myWallpaperManager.setBitmap(bm);
                myWallpaperManager.suggestDesiredDimensions(width/2,height/2);
            } catch (IOException e) {
                e.printStackTrace();
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread after doInBackground returns, including after a caught
            // failure, which it reports.
            progressDialog.dismiss();
            if (o != null)
                Toast.makeText(ViewImageActivity.this, "Something Went Wrong...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running slide show would otherwise go on posting to the closed screen.
        handler.removeCallbacks(mUpdateResults);
    }

    @Override
    public void onBackPressed() {
        // While the slide show runs, back only stops it: the flag blocks further ticks, the
        // pending post is removed and the header returns.
        if(blnIsSlideShowOn) {
            blnIsSlideShowOn = false;
            llTopHeaderContainer.setVisibility(View.VISIBLE);
            handler.removeCallbacks(mUpdateResults);
        }
        else {
            // finish is also called after the default handling, so the activity closes even where
            // the default would not.
            super.onBackPressed();
            finish();
        }
    }
}
