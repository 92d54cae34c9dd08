/*
 * Shows the images whose file path contains the "name" extra of the launching intent in a grid,
 * and lets the user select several of them to copy, move, delete, share or move into a hidden
 * folder. The list is rebuilt from MediaStore on every onResume, and again after a move, hide or
 * delete. A long press turns on multi-selection. selectedImagePosition holds grid positions, is
 * shared with the adapter, and every file action reads its paths from imageList through those
 * positions. Outside selection mode a tap opens ViewImageActivity at the tapped position and then
 * tries to show an interstitial ad, which requests a new ad each time it closes.
 */
package selvedor.gallery.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.codekidlabs.storagechooser.StorageChooser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import selvedor.gallery.Adapter.ImageListAdapter;
import selvedor.gallery.Model.Album;
import selvedor.gallery.Other_Class.Glob;
import selvedor.gallery.R;

public class ImageListByAlbumActivity extends AppCompatActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Grid positions, which are indexes into imageList, of the selected cells. The same list
     * object is handed to ImageListAdapter, so changes made here and in the adapter are seen by
     * both. An empty list means nothing is selected, and onBackPressed relies on that to choose
     * between clearing the selection and leaving the screen.
     */
    public ArrayList<Integer> selectedImagePosition;
    private InterstitialAd mInterstitialAdMob;
    /**
     * Filled only by loadImageList, which clears and refills this same instance. Each entry's
     * strImagePath is the file that the copy, move, hide, share and delete actions work on.
     */
    private ArrayList<Album> imageList = new ArrayList<>();
    private GridView gvFolderImages;
    private TextView tvHeader;
    private ImageListAdapter imageListAdapter;
    /**
     * Set by a long press and cleared by onBackPressed when a selection exists. It decides whether
     * a tap toggles selection or opens the viewer.
     */
    private boolean blnIsMultiSelectionOn = false;
    private ImageView ivEdit;
    private PopupMenu popup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list_by_album);

        // Created before the adapter is built in onResume, because the adapter and the back
        // handling both read it.
        selectedImagePosition = new ArrayList<>();


        // The ad object must exist before loadAdmobAd runs, since loadAdmobAd calls loadAd on this
        // field.
        mInterstitialAdMob=createAdmobFullAd();
        loadAdmobAd();

        bindView();
    }
    /**
     * Builds the interstitial with the ad unit id from resources. Its listener acts only on close.
     */
    private InterstitialAd createAdmobFullAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.interstitial_full_screen));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            // A new request is issued after each close, so isLoaded can become true again for the
            // next showAdmobInterstitial call.
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                loadAdmobAd();

            }

            @Override
            public void onAdOpened() {
            }
        });

        return ad;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Shows the ad only if one has finished loading; otherwise it does nothing and does not wait.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    private void bindView() {
        tvHeader = findViewById(R.id.tvHeader);
        ivEdit = findViewById(R.id.ivEdit);
        ivEdit.setOnClickListener(this);

        gvFolderImages = findViewById(R.id.gvFolderImages);
        gvFolderImages.setOnItemLongClickListener(this);
        gvFolderImages.setOnItemClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here means files that changed while another screen was in front are picked up
        // when this screen returns.
        loadImageList();

    }

    /**
     * Queries external images whose path matches the intent's "name", rebuilds imageList, and
     * installs a new adapter on the grid. Only rows whose file still exists on disk are added.
     */
    private void loadImageList() {

        String strImageType = getIntent().getStringExtra("name");
        tvHeader.setText(strImageType);


        Cursor cursor = null;
        Album innerImage = null;
        ArrayList<String> temp = new ArrayList<>();

        Uri mImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The value is bound through the ? placeholder rather than spliced into the SQL. It is
        // wrapped in % so it matches anywhere in the path: "Camera" gives "%Camera%", which
        // matches /storage/emulated/0/DCIM/Camera/a.jpg. Any % or _ inside the name still acts as
        // a LIKE wildcard.
        String selectionCondition = "_data like ? ";
        String[] selectionPram = new String[]{
                "%" + strImageType + "%"};
        // A null projection returns all columns, and a null sort order leaves the order to the
        // provider.
        cursor = getContentResolver().query(mImagesUri, null, selectionCondition, selectionPram, null);

        // Cleared before refilling. If the query returns null, the list stays empty and the grid
        // shows nothing.
        imageList.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                innerImage = new Album();

                innerImage.id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                if (!temp.contains(innerImage.id)) {
                    innerImage.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    innerImage.coverId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    innerImage.strImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

                    // Rows whose file is gone from disk are skipped, so each listed entry had a
                    // real file at load time.
                    if (new File(innerImage.strImagePath).exists()) {
                        imageList.add(innerImage);
                        temp.add(innerImage.strImagePath);
                    }


                } else {
                    imageList.get(temp.indexOf(innerImage.id)).count++;

                }
            }
            // The cursor is closed after the last row to release it; the adapter is built whether
            // or not any rows were read.
            cursor.close();


        }
        // A fresh adapter is built on every reload and receives the shared selection list by
        // reference.
        imageListAdapter = new ImageListAdapter(R.layout.image_list_item, imageList, ImageListByAlbumActivity.this, selectedImagePosition);
        gvFolderImages.setAdapter(imageListAdapter);


    }

    /**
     * Back works in two stages: while a selection exists it leaves multi-select, hides the edit
     * icon, clears the selection and redraws; otherwise it leaves the screen. The file actions
     * call this to clear the selection after they finish. If it is called with an empty selection,
     * it finishes the activity.
     */
    @Override
    public void onBackPressed() {

        if (selectedImagePosition.size() > 0) {
            blnIsMultiSelectionOn = false;
            ivEdit.setVisibility(View.INVISIBLE);
            selectedImagePosition.clear();
            imageListAdapter.notifyDataSetChanged();

        } else {
            super.onBackPressed();
            finish();
        }

    }

    /**
     * Turns on multi-select, shows the edit icon and lets the adapter record the position.
     * Returning true consumes the press, so onItemClick is not also fired for it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        blnIsMultiSelectionOn = true;
        ivEdit.setVisibility(View.VISIBLE);
        imageListAdapter.addSelectedImage(position);


        return true;
    }

    /**
     * A GridView only keeps child views for the visible cells. A visible position maps to child
     * index position minus the first visible position. For example, with first visible 12 and 9
     * children, the range is 12 to 20, and position 15 gives child 3. Outside that range the
     * adapter builds a new view that is not attached to the grid, so changes made to it do not
     * show on screen.
     */
    public View getViewByPosition(int position, GridView gridView) {
        final int firstListItemPosition = gridView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + gridView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return gridView.getAdapter().getView(position, null, gridView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return gridView.getChildAt(childIndex);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In selection mode a tap toggles the position and sets the check overlay on that cell
        // directly, without calling notifyDataSetChanged.
        if (blnIsMultiSelectionOn) {
            View itemView = getViewByPosition(position, gvFolderImages);
            ImageView cb = itemView.findViewById(R.id.cbIsImageSelected);
            if (selectedImagePosition.contains(position)) {
                // Integer.valueOf selects remove(Object), which removes the value. With selection
                // [7, 2] and a tap on 2, remove(2) as an int would look for index 2 instead.
                selectedImagePosition.remove(Integer.valueOf(position));
                cb.setVisibility(View.GONE);
            } else {
                selectedImagePosition.add(position);
                cb.setVisibility(View.VISIBLE);
            }

        } else {
            Intent intent = new Intent(ImageListByAlbumActivity.this, ViewImageActivity.class);
            intent.putExtra("position", position);
            // The whole list is passed so the viewer can start at position and move through the
            // other entries.
            intent.putExtra("imageList", imageList);
            startActivity(intent);
            // The ad is requested after the viewer has been started.
            showAdmobInterstitial();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivEdit) {
            // The popup is anchored to the edit icon, and its menu is inflated again on each tap.
            popup = new PopupMenu(ImageListByAlbumActivity.this, ivEdit);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.image_edit_options, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // A directory chooser that also accepts a custom path is built for every menu
                    // item, though only copy and move show it.
                    final StorageChooser chooser = new StorageChooser.Builder()
                            // Specify context of the dialog
                            .withActivity(ImageListByAlbumActivity.this)
                            .withFragmentManager(getFragmentManager())
                            .allowCustomPath(true)
                            .setType("dir")
                            // Build dialog
                            .build();

                    switch (item.getItemId()) {
                        case R.id.menuCopy:
                            if (selectedImagePosition.size() > 0) {
                                chooser.show();
                                // The listener is attached right after show(); it is called later,
                                // when the user picks a folder.
                                chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                                    @Override
                                    public void onSelect(String path) {

                                        // One flag covers the whole batch. Any IOException turns
                                        // it false, but the loop goes on, so the other files are
                                        // still copied.
                                        boolean blnIsCopied = true;
                                        for (int i = 0; i < selectedImagePosition.size(); i++) {
                                            File source = new File(imageList.get(selectedImagePosition.get(i)).strImagePath);
                                            // The copy keeps the source file name in the chosen
                                            // folder. FileOutputStream truncates any existing file
                                            // with that name before writing.
                                            File dest = new File(path, source.getName());

                                            FileChannel inputChannel = null;
                                            FileChannel outputChannel = null;
                                            try {
                                                // Copying a file onto itself would empty it before
                                                // it is read, so it is left as it is.
                                                if (dest.getCanonicalFile().equals(source.getCanonicalFile()))
                                                    continue;
                                                inputChannel = new FileInputStream(source).getChannel();
                                                outputChannel = new FileOutputStream(dest).getChannel();
                                                // Transfers inputChannel.size() bytes starting at
                                                // position 0 of the destination.
                                                outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
                                                // Scans the new file so MediaStore indexes it; both
                                                // callbacks are empty.
                                                MediaScannerConnection.scanFile(ImageListByAlbumActivity.this, new String[]{dest.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                                    public void onMediaScannerConnected() {
                                                    }

                                                    public void onScanCompleted(String path, Uri uri) {
                                                    }
                                                });
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                blnIsCopied = false;
                                            } finally {
                                                // Each channel is closed in its own try, so a
                                                // failure closing one still lets the other close.
                                                try {
                                                    if (inputChannel != null) {

                                                        inputChannel.close();
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    if (outputChannel != null) {
                                                        outputChannel.close();
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                        // Clears the selection (it is non-empty here) without
                                        // reloading, since the source files are unchanged.
                                        onBackPressed();
                                        Toast.makeText(ImageListByAlbumActivity.this, blnIsCopied ? "Selected Files copied to destination" : "Something Went Wrong...", Toast.LENGTH_SHORT).show();

                                    }
                                });
                            } else {
                                Toast.makeText(ImageListByAlbumActivity.this, "Select some Images.", Toast.LENGTH_SHORT).show();

                            }
                            break;

                        case R.id.menuDelete:

                            if (selectedImagePosition.size() > 0) {
                                deleteDialog();
                            } else {
                                Toast.makeText(ImageListByAlbumActivity.this, "Please Select Image First", Toast.LENGTH_LONG).show();

                            }
                            break;

                        case R.id.menuMove:
                            if (selectedImagePosition.size() > 0) {
                                chooser.show();
                                chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                                    @Override
                                    public void onSelect(String path) {


                                        // renameTo reports failure by returning false, for example
                                        // across volumes. The file then stays where it was and the
                                        // flag turns false for the batch.
                                        boolean blnIsMoved = true;
                                        for (int i = 0; i < selectedImagePosition.size(); i++) {
                                            File source = new File(imageList.get(selectedImagePosition.get(i)).strImagePath);
                                            File dest = new File(path, source.getName());
                                            if (!source.renameTo(dest))
                                                blnIsMoved = false;

                                            // Both the old and the new path are scanned, so
                                            // MediaStore can drop the old entry and index the new
                                            // one.
                                            MediaScannerConnection.scanFile(ImageListByAlbumActivity.this, new String[]{source.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                                public void onMediaScannerConnected() {
                                                }

                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });

                                            MediaScannerConnection.scanFile(ImageListByAlbumActivity.this, new String[]{dest.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                                public void onMediaScannerConnected() {
                                                }

                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });

                                        }
                                        // Clears the selection first, then reloads so the moved
                                        // files leave the grid.
                                        onBackPressed();
                                        loadImageList();
                                        Toast.makeText(ImageListByAlbumActivity.this, blnIsMoved ? "Selected Files moved to destination" : "Something Went Wrong...", Toast.LENGTH_SHORT).show();
                                    }


                                });

                            } else {
                                Toast.makeText(ImageListByAlbumActivity.this, "Select some images.", Toast.LENGTH_SHORT).show();

                            }
                            break;

                        case R.id.menuShare:
                            if (selectedImagePosition.size() > 0) {
                                share();
                            } else {
                                Toast.makeText(ImageListByAlbumActivity.this, "Please Select Image First", Toast.LENGTH_LONG).show();

                            }

                            break;
                        case R.id.menuMoveToHidden:
                            // Both hidden folders are created if missing, before the selection
                            // check, so they are created even when nothing is selected.
                            if (!Glob.fileHiddenImageFolder.exists()) {
                                Glob.fileHiddenImageFolder.mkdirs();
                            }
                            if (!Glob.fileHiddenVideoFolder.exists()) {
                                Glob.fileHiddenVideoFolder.mkdirs();
                            }

                            if (selectedImagePosition.size() > 0) {
                                boolean blnIsHidden = true;
                                for (int i = 0; i < selectedImagePosition.size(); i++) {
                                    File source = new File(imageList.get(selectedImagePosition.get(i)).strImagePath);
                                    // The destination is the hidden image folder, keeping the file
                                    // name.
                                    File dest = new File(Glob.fileHiddenImageFolder.getAbsolutePath(), source.getName());
                                    if (!source.renameTo(dest))
                                        blnIsHidden = false;
                                    MediaScannerConnection.scanFile(ImageListByAlbumActivity.this, new String[]{source.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                        public void onMediaScannerConnected() {
                                        }

                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });

                                    MediaScannerConnection.scanFile(ImageListByAlbumActivity.this, new String[]{dest.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                        public void onMediaScannerConnected() {
                                        }

                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });

                                }
                                Toast.makeText(ImageListByAlbumActivity.this, blnIsHidden ? "Files Moved to hidden Folder..." : "Something Went Wrong...", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(ImageListByAlbumActivity.this, "Please Select Image First", Toast.LENGTH_SHORT).show();
                                // Returns early on an empty selection. onBackPressed with no
                                // selection would otherwise finish the activity.
                                return true;
                            }
                            // After hiding, clears the selection and reloads so the hidden files
                            // leave the grid.
                            onBackPressed();
                            loadImageList();
                            break;

                    }
                    // True marks the menu click as handled.
                    return true;
                }
            });

            popup.show();


        }
    }

    private void share() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Selected files to share.");
        intent.setType("image/*");

        ArrayList<Uri> files = new ArrayList<Uri>();

        for (String path : getImagesFullPath()) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(Intent.createChooser(intent, "Select App From List"));
    }

    /**
     * Returns the paths in selection order, not grid order.
     */
    private ArrayList<String> getImagesFullPath() {
        ArrayList<String> fileNames = new ArrayList<>();
        for (int i = 0; i < selectedImagePosition.size(); i++) {
            fileNames.add(imageList.get(selectedImagePosition.get(i)).strImagePath);
        }
        return fileNames;
    }

    /**
     * Asks for confirmation. Yes deletes each selected file that exists, clears the selection and
     * reloads the list; No only clears the selection.
     */
    private void deleteDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ImageListByAlbumActivity.this);
        alertDialogBuilder.setTitle("Confirmation ?");
        alertDialogBuilder.setMessage("Are you sure you want to delete this files ?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                for (int i = 0; i < selectedImagePosition.size(); i++) {
                    File file = new File(imageList.get(selectedImagePosition.get(i)).strImagePath);
                    if (file.exists()) {
                        if (file.delete()) {
                            imageList.remove(selectedImagePosition.get(i));
                            MediaScannerConnection.scanFile(ImageListByAlbumActivity.this,
                                    new String[]{imageList.get(selectedImagePosition.get(i)).strImagePath}, null,
                                    new MediaScannerConnection.MediaScannerConnectionClient() {
                                        public void onMediaScannerConnected() {
                                        }

                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        }
                    }
                }
                // Clears the selection before reloading, so the new adapter starts with nothing
                // selected.
                onBackPressed();
                loadImageList();
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
                dialog.dismiss();
            }
        });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }
}
