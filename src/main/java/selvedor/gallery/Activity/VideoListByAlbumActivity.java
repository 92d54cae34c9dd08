/*
 * Shows the videos from one folder in a grid and lets the user open, select, share, hide, move,
 * copy or delete them, with a full-screen ad after a video is opened. onResume runs loadVideoList,
 * which queries the media store for video rows whose path contains the folder name from the "name"
 * extra, then builds a fresh VideoListAdapter over videoList. A long press turns on selection
 * mode, after which taps toggle positions in selectedVideoPosition, and every menu action reads
 * those positions as indexes into videoList. After hiding, moving, copying or deleting,
 * onBackPressed is called while the selection is non-empty, which only clears it. Except after a
 * copy, loadVideoList then refreshes the grid.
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

import selvedor.gallery.Adapter.VideoListAdapter;
import selvedor.gallery.Model.Album;
import selvedor.gallery.Other_Class.Glob;
import selvedor.gallery.R;

/**
 * The activity is its own listener for grid taps, long presses and the ivMore button, so these
 * three callbacks share the selection state held in the fields below.
 */
public class VideoListByAlbumActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {
    private GridView gvFolderVideos;
    /**
     * Rebuilt from the media store on each loadVideoList. Its indexes are the grid positions
     * stored in selectedVideoPosition and used by every menu action.
     */
    private ArrayList<Album> videoList = new ArrayList<>();
    /**
     * Replaced by a new instance on each loadVideoList and null until the first onResume, so the
     * callbacks that use it depend on that load having run.
     */
    private VideoListAdapter videoListAdapter;
    /**
     * Grid positions of the selected videos, indexes into videoList. The same list is handed to
     * VideoListAdapter, so adding to it or clearing it changes what the adapter sees.
     */
    public ArrayList<Integer> selectedVideoPosition = new ArrayList<>();
    private TextView tvHeader;
    private ImageView ivMore;
    private PopupMenu popup;
    /**
     * Decides what a tap does: when true, onItemClick toggles the selection instead of opening the
     * video. A long press sets it, and only onBackPressed clears it.
     */
    private boolean blnIsMultiSelectionOn = false;

    /**
     * One interstitial object is reused for every show, and onAdClosed requests the next ad into
     * it.
     */
    private InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_by_album);
        // The ad object must exist before loadAdmobAd, which reads this field. bindView must
        // finish before onResume, because loadVideoList writes to tvHeader and gvFolderVideos.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();
        bindView();
    }

    /**
     * Builds the interstitial, stores it in the field as well as returning it, and registers a
     * listener whose only work is to request a new ad once the shown one closes, so a later
     * showAdmobInterstitial has one ready.
     */
    private InterstitialAd createAdmobFullAd() {
        mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdOpened() {
            }
        };
        mInterstitialAdMob.setAdListener(adListener);

        return mInterstitialAdMob;
    }

    /**
     * Starts an asynchronous load, and isLoaded stays false until that load completes.
     */
    private void loadAdmobAd() {
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(interstitialRequest);
    }

    /**
     * Does nothing if no ad has finished loading, so opening a video never waits on an ad.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }
        }
    }

    /**
     * Looks up the views and sets this activity as their listener. ivMore is the button for the
     * selection menu, which onItemLongClick makes visible.
     */
    private void bindView() {
        gvFolderVideos = findViewById(R.id.gvFolderVideos);
        gvFolderVideos.setOnItemLongClickListener(this);
        gvFolderVideos.setOnItemClickListener(this);
        tvHeader = findViewById(R.id.tvHeader);
        ivMore = findViewById(R.id.ivMore);
        ivMore.setOnClickListener(this);
    }

    /**
     * Enters selection mode and passes the pressed position to the adapter. Returning true marks
     * the long press as handled, so the grid does not also deliver an onItemClick for it.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        blnIsMultiSelectionOn = true;
        ivMore.setVisibility(View.VISIBLE);
        videoListAdapter.addSelectedImage(position);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (blnIsMultiSelectionOn) {
            // The checkmark is changed on the item's view directly rather than through
            // notifyDataSetChanged.
            ImageView cbIsVideoSelected= getViewByPosition(position,gvFolderVideos).findViewById(R.id.cbIsVideoSelected);
            if(selectedVideoPosition.contains(position)){
                // Boxing with Integer.valueOf makes remove drop the matching value, whereas
                // remove(position) with an int would remove by index. Example: with the list [5,
                // 2], a tap at position 2 removes the value 2 and leaves [5].
                selectedVideoPosition.remove(Integer.valueOf(position));
                cbIsVideoSelected.setVisibility(View.GONE);
                  }else{
                selectedVideoPosition.add(position);
                cbIsVideoSelected.setVisibility(View.VISIBLE);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(videoList.get(position).strImagePath);
            intent.setDataAndType(uri, "video/*" );
            startActivity(intent);
            // The ad is shown after the viewer is started, and only if one has loaded.
            showAdmobInterstitial();
        }
    }


    /**
     * Returns the on-screen child for a grid position by turning the adapter position into a child
     * index. Example: a first visible position of 10 with 6 children gives a visible range of 10
     * to 15, so position 12 maps to child 2. Outside that range it asks the adapter to build a new
     * view that is not attached to the grid, so changes made to that view do not appear on screen.
     */
    public View getViewByPosition(int pos, GridView gridView) {
        final int firstListItemPosition = gridView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + gridView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return gridView.getAdapter().getView(pos, null, gridView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return gridView.getChildAt(childIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the grid each time the screen returns to the foreground, for
        // example after the external player closes.
        loadVideoList();
    }

    /**
     * Queries the external video table for rows whose data path contains the folder name, wrapped
     * in % wildcards for the LIKE match, and rebuilds videoList before attaching a new adapter.
     * The name goes in as a bound argument, not into the selection text. Because the match is on a
     * substring, a name such as "Cam" also matches paths under a folder named "Camera".
     */
    private void loadVideoList() {
        String folderName = getIntent().getStringExtra("name");
        tvHeader.setText(folderName);

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = getContentResolver().query(uri, null, MediaStore.Images.Media.DATA + " like ? ", new String[]{"%" + folderName + "%"}, null);
        // Holds the path of each entry added to videoList, in the same order.
        ArrayList<String> albumSet = new ArrayList<>();

        // Cleared before it is refilled, so repeated onResume calls do not append the same videos
        // again.
        videoList.clear();

        if (cur != null) {
            while (cur.moveToNext()) {
                Album album = new Album();
                album.id = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
                if (!albumSet.contains(album.id)) {
                    album.name = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                    album.coverId = cur.getLong(cur.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                    album.strImagePath = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    File fileOriginalVideo = new File(album.strImagePath);
                    // Rows whose file is gone from disk are dropped, so videoList can be shorter
                    // than the cursor. Positions then follow videoList, not cursor order.
                    if (fileOriginalVideo.exists()) {
                        videoList.add(album);
                        albumSet.add(album.strImagePath);
                    }
                } else {
                    videoList.get(albumSet.indexOf(album.id)).count++;
                }
            }
            // The cursor is closed once every row is read. A null cursor leaves videoList empty,
            // because it was already cleared, and the grid shows nothing.
            cur.close();
        }
        // The adapter receives the same selectedVideoPosition list, so positions still held in it
        // carry over to the rebuilt list.
        videoListAdapter = new VideoListAdapter(R.layout.video_list_item, videoList, this,selectedVideoPosition);
        gvFolderVideos.setAdapter(videoListAdapter);
    }


    /**
     * Only ivMore is handled, and it opens a popup of bulk actions. Each action first checks for
     * an empty selection and shows a toast instead of acting.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ivMore.getId()) {
            popup = new PopupMenu(this, ivMore);
            popup.getMenuInflater().inflate(R.menu.image_edit_options, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    /*With StoregeChooser*/
                    final StorageChooser chooser = new StorageChooser.Builder()
                            .withActivity(VideoListByAlbumActivity.this)
                            .withFragmentManager(getFragmentManager())
                            .allowCustomPath(true)
                            .setType("dir")
                            .build();
                    // A folder chooser is built on every menu tap, but only the move and copy
                    // actions show it.
                    switch (item.getItemId()) {
                        case R.id.menuShare:
                            if (selectedVideoPosition.size() > 0) {
                                share();
                            } else {
                                Toast.makeText(VideoListByAlbumActivity.this, "Please Select Video First", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case R.id.menuMoveToHidden:
                            // The hidden folder is created on demand before any rename targets it,
                            // and mkdirs also creates any missing parent folders.
                            if (!Glob.fileHiddenVideoFolder.exists()) {
                                Glob.fileHiddenVideoFolder.mkdirs();
                            }
                            if (selectedVideoPosition.size() > 0) {
                                boolean blnIsHidden = true;
                                for (int i = 0; i < selectedVideoPosition.size(); i++) {
                                    File fileOriginalVideo = new File(videoList.get(selectedVideoPosition.get(i)).strImagePath);
                                    // The file keeps its own name inside the hidden folder.
                                    File fileDestination = new File(Glob.fileHiddenVideoFolder.getAbsolutePath(), fileOriginalVideo.getName());
                                    // A failed rename, as across separate mounts, is reported
                                    // instead of success.
                                    if (!fileOriginalVideo.renameTo(fileDestination))
                                        blnIsHidden = false;
                                    //for Updating Gallery
                                    MediaScannerConnection.scanFile(VideoListByAlbumActivity.this, new String[]{fileOriginalVideo.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                        @Override
                                        public void onMediaScannerConnected() {
                                        }

                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });

                                    // Both the old and the new path are scanned, so the media
                                    // store can update both locations of the moved file.
                                    MediaScannerConnection.scanFile(VideoListByAlbumActivity.this, new String[]{fileDestination.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                        @Override
                                        public void onMediaScannerConnected() {
                                        }

                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                                }
                                Toast.makeText(VideoListByAlbumActivity.this, blnIsHidden ? "Files Moved to hidden Folder..." : "Something Went Wrong...", Toast.LENGTH_SHORT).show();
                                // The selection is known to be non-empty here, so onBackPressed
                                // only clears it and stays on this screen. loadVideoList then
                                // rebuilds the positions from the media store.
                                onBackPressed();
                                loadVideoList();
                            } else {
                                Toast.makeText(VideoListByAlbumActivity.this, "Please Select Video First", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.menuDelete:
                            if (selectedVideoPosition.size() > 0) {
                                deleteDialog();
                            } else {
                                Toast.makeText(VideoListByAlbumActivity.this, "Please Select Video First", Toast.LENGTH_LONG).show();
                            }
                            break;

                        case R.id.menuMove:
                            if (selectedVideoPosition.size() > 0) {
                                // The chooser is shown before its listener is set, and onSelect
                                // later receives the chosen folder path as s.
                                chooser.show();
                                chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                                    @Override
                                    public void onSelect(String s) {
                                        // This runs when a folder is picked in the chooser. It
                                        // reads selectedVideoPosition at that moment, not when the
                                        // menu item was tapped. A failed rename, as to another
                                        // storage volume, is reported instead of success.
                                        boolean blnIsMoved = true;
                                        for (int i = 0; i < selectedVideoPosition.size(); i++) {
                                            File fileOriginalVideo = new File(videoList.get(selectedVideoPosition.get(i)).strImagePath);
                                            // Each file keeps its own name in the chosen folder.
                                            File fileDestination = new File(s, fileOriginalVideo.getName());
                                            if (!fileOriginalVideo.renameTo(fileDestination))
                                                blnIsMoved = false;
                                            //for Updating Gallery
                                            MediaScannerConnection.scanFile(VideoListByAlbumActivity.this, new String[]{fileOriginalVideo.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                                @Override
                                                public void onMediaScannerConnected() {
                                                }

                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });

                                            // As with hiding, both locations are scanned so the
                                            // media store reflects the move.
                                            MediaScannerConnection.scanFile(VideoListByAlbumActivity.this, new String[]{fileDestination.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                                @Override
                                                public void onMediaScannerConnected() {
                                                }

                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });
                                        }
                                        // Clears the selection, then reloads so that moved files
                                        // leave the grid.
                                        onBackPressed();
                                        loadVideoList();
                                        Toast.makeText(VideoListByAlbumActivity.this, blnIsMoved ? "Selected Files moved to destination" : "Something Went Wrong...", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                Toast.makeText(VideoListByAlbumActivity.this, "Select some Videos.", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.menuCopy:
                            if (selectedVideoPosition.size() > 0) {
                                chooser.show();
                                chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                                    @Override
                                    public void onSelect(String s) {
                                        boolean blnIsCopied = true;
                                        for (int i = 0; i < selectedVideoPosition.size(); i++) {
                                            File source = new File(videoList.get(selectedVideoPosition.get(i)).strImagePath);
                                            // The copy keeps the source file's name. Any file of
                                            // that name already in the folder is overwritten,
                                            // because FileOutputStream truncates it.
                                            File destination = new File(s, source.getName());
                                            FileChannel inputChannel = null;
                                            FileChannel outputChannel = null;
                                            try {
                                                // Copying a file onto itself would empty it before
                                                // it is read, so it is left as it is.
                                                if (destination.getCanonicalFile().equals(source.getCanonicalFile()))
                                                    continue;
                                                inputChannel = new FileInputStream(source).getChannel();
                                                outputChannel = new FileOutputStream(destination).getChannel();
                                                // A single transferFrom call copies the whole file.
                                                // Any IOException is logged and the loop goes on to
                                                // the next file, and failure is reported at the end.
                                                outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
                                                // Only the new copy is scanned, since the source
                                                // file is unchanged.
                                                MediaScannerConnection.scanFile(VideoListByAlbumActivity.this, new String[]{destination.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                                    @Override
                                                    public void onMediaScannerConnected() {
                                                    }

                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri) {
                                                    }
                                                });
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                blnIsCopied = false;
                                            } finally {
                                                // The channels are closed in finally, so a failed or
                                                // skipped file still releases them. Each close is
                                                // guarded on its own, so one failing close does not
                                                // skip the other.
                                                if (inputChannel != null) {
                                                    try {
                                                        inputChannel.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (outputChannel != null) {
                                                    try {
                                                        outputChannel.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        // Unlike move and delete, no loadVideoList follows, since
                                        // the source files stay where they were.
                                        onBackPressed();
                                        Toast.makeText(VideoListByAlbumActivity.this, blnIsCopied ? "Selected Files copied to destination" : "Something Went Wrong...", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                Toast.makeText(VideoListByAlbumActivity.this, "Select some Video.", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        }
    }

    /**
     * Asks for confirmation before deleting the selected files. Yes deletes each selected file
     * that still exists, then clears the selection and reloads. No only clears the selection.
     */
    private void deleteDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Confirmation ?");
        alertDialogBuilder
                .setMessage("Are you sure you want to delete this files ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        File fileVideo;
                        // A selected file already missing from disk is passed over without any
                        // change to videoList.
                        for (int i = 0; i < selectedVideoPosition.size(); i++) {
                            fileVideo = new File(videoList.get(selectedVideoPosition.get(i)).strImagePath);
                            if (fileVideo.exists()) {
                                if (fileVideo.delete()) {

                                    // Removing from videoList shifts later entries down, so the
                                    // remaining positions in selectedVideoPosition, and the scan
                                    // on the next line, refer to different items than the ones
                                    // chosen. The list is rebuilt by loadVideoList afterwards.
                                    videoList.remove(selectedVideoPosition.get(i));

                                    //for updating gallery
                                    MediaScannerConnection.scanFile(VideoListByAlbumActivity.this, new String[]{videoList.get(selectedVideoPosition.get(i)).strImagePath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                        @Override
                                        public void onMediaScannerConnected() {
                                        }

                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                                }
                            }
                        }
                        // Clears the selection, then reloads so that videoList and the grid
                        // positions are rebuilt from the media store after the removals.
                        onBackPressed();
                        loadVideoList();
                        dialog.dismiss();
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This dialog opens only with a non-empty selection, so onBackPressed here
                        // clears it instead of leaving the screen.
                        onBackPressed();
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends every selected file in one ACTION_SEND_MULTIPLE intent through the system app chooser,
     * with one Uri per selected position, built with Uri.fromFile and added in selection order.
     */
    private void share() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Selected files to share.");
        // Receivers filter on this type.
        intent.setType("video/*");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < selectedVideoPosition.size(); i++) {
            File file = new File(videoList.get(selectedVideoPosition.get(i)).strImagePath);
            Uri uri = Uri.fromFile(file);
            uris.add(uri);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // createChooser shows the list of apps each time instead of going straight to a default
        // app.
        startActivity(Intent.createChooser(intent, "Select App From List"));
    }

    /**
     * When something is selected, back leaves selection mode: it turns the mode off, hides ivMore,
     * empties the shared list and redraws the grid from the now empty list. Only with no selection
     * does it close the screen. The menu actions call it for the first effect.
     */
    @Override
    public void onBackPressed() {
        if (selectedVideoPosition.size() > 0) {
            blnIsMultiSelectionOn = false;
            ivMore.setVisibility(View.INVISIBLE);
            selectedVideoPosition.clear();
            videoListAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
            finish();
        }
    }


}
