/*
 * Shows the videos in the app's hidden video folder as a grid and lets the user mark several of
 * them, then move, copy, delete or share them, or move them into a folder named after the app.
 * onResume rebuilds the list each time from a walk of Glob.fileHiddenVideoFolder. Each new
 * VideoListAdapter gets the same selectedVideoPosition list that this activity edits. A long press
 * turns on multi-selection and shows the edit button, taps then toggle grid positions in that
 * list, and the popup behind the edit button acts on those positions. onBackPressed ends
 * multi-selection and clears the positions; every action calls it, and the reload follows it
 * wherever one runs.
 */
package selvedor.gallery.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.codekidlabs.storagechooser.StorageChooser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import selvedor.gallery.Adapter.VideoListAdapter;
import selvedor.gallery.Model.Album;
import selvedor.gallery.Other_Class.FileWalker;
import selvedor.gallery.Other_Class.Glob;
import selvedor.gallery.R;

/**
 * Registers itself as the listener for grid taps, grid long presses and the edit button, so all
 * three events arrive at the methods of this class.
 */
public class HiddenVideoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    private GridView gvHiddenFolderVideos;
    private ArrayList<Album> videoList;
    private VideoListAdapter videoListAdapter;
    /**
     * Positions in videoList of the marked videos, in the order they were marked. The same list
     * object goes to every new adapter, so it is cleared in place and never replaced.
     */
    private ArrayList<Integer> selectedVideoPosition = new ArrayList<>();
    /**
     * Taps toggle a selection only while this is true. A long press sets it, and onBackPressed
     * resets it, but only when at least one position is selected.
     */
    private boolean blnIsMultiSelectionOn = false;
    private FileWalker fileWalker;
    private ImageView ivEdit;
    /**
     * Built again on every press of the edit button, so it never holds a listener from an earlier
     * press.
     */
    private PopupMenu popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_video);

        // Runs after setContentView, because findViewById can only find views once the layout is
        // inflated.
        bindView();
    }

    private void bindView() {
        gvHiddenFolderVideos = findViewById(R.id.gvHiddenFolderVideos);
        ivEdit = findViewById(R.id.ivEdit);

        ivEdit.setOnClickListener(this);
        gvHiddenFolderVideos.setOnItemClickListener(this);
        gvHiddenFolderVideos.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside multi-selection a tap does nothing, since no other branch follows.
        if (blnIsMultiSelectionOn) {

            // The check mark is looked up through getViewByPosition; a position outside the
            // visible range yields a freshly built view, not the one on screen.
            ImageView cbIsVideoSelected = getViewByPosition(position, gvHiddenFolderVideos).findViewById(R.id.cbIsVideoSelected);

            if (selectedVideoPosition.contains(position)) {
                // The cast selects remove(Object), so the value is removed rather than an index.
                // With the list [5, 2], tapping position 2 removes the value 2, where remove(2)
                // would be out of range.
                selectedVideoPosition.remove((Integer) position);
                cbIsVideoSelected.setVisibility(View.GONE);
            } else {
                selectedVideoPosition.add(position);
                cbIsVideoSelected.setVisibility(View.VISIBLE);

            }
            return;
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        blnIsMultiSelectionOn = true;
        ivEdit.setVisibility(View.VISIBLE);
        videoListAdapter.addSelectedImage(position);
        // Returning true marks the long press as handled, so the same touch does not also reach
        // onItemClick.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here covers the first display and every return to the activity, for example
        // after the share chooser closes.
        loadvideoList();
    }

    private void loadvideoList() {

        String directory = Glob.fileHiddenVideoFolder.getAbsolutePath();

        // Glob.fileList is a shared static list, so it is emptied before the walk to keep entries
        // from an earlier load out. videoList then points at that same list object, not a copy.
        Glob.fileList.clear();
        fileWalker = new FileWalker();
        fileWalker.walk(directory);
        videoList = Glob.fileList;
        // A new adapter is made on each load and handed the shared selection list, so marks
        // survive only if that list still holds them.
        videoListAdapter = new VideoListAdapter(R.layout.video_list_item, videoList, this, selectedVideoPosition);
        gvHiddenFolderVideos.setAdapter(videoListAdapter);
    }

    public View getViewByPosition(int pos, GridView listView) {
        // Works out which positions have views on screen. With the first visible position 10 and 6
        // children, the last is 15, and position 12 maps to child index 2.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // Off-screen positions have no child view, so the adapter builds a new one with no
            // recycled view; that view is not attached to the grid.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivEdit://Edit Button
                // Anchors the popup to the edit button so it opens beside it.
                popup = new PopupMenu(this, ivEdit);

                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.image_edit_options, popup.getMenu());
                // Renames the fourth menu item, so the inflated menu must hold at least four items
                // or getItem throws.
                popup.getMenu().getItem(3).setTitle("UnHide");
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The chooser is built for every menu item but shown only by move and
                        // copy. setType("dir") asks for a folder, and the chosen path reaches
                        // onSelect as the destination.
                        StorageChooser chooser = new StorageChooser.Builder()
                                .withActivity(HiddenVideoActivity.this)
                                .withFragmentManager(getFragmentManager())
                                .allowCustomPath(true)
                                .setType("dir")
                                .build();
                        switch (item.getItemId()) {
                            case R.id.menuMove:
                                // Move and copy open the chooser only when something is selected;
                                // otherwise a toast asks for a selection.
                                if (selectedVideoPosition.size() > 0) {
                                    chooser.show();
                                    chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                                        @Override
                                        public void onSelect(String path) {
                                            // Each file is renamed into the chosen folder and
                                            // keeps its name. A failed rename, as to another
                                            // storage volume, is reported instead of success.
                                            boolean blnIsMoved = true;
                                            // Each selected position is read against videoList, so
                                            // positions must still match the list loaded when they
                                            // were marked.
                                            for (int j = 0; j < selectedVideoPosition.size(); j++) {
                                                File fromFile = new File(videoList.get(selectedVideoPosition.get(j)).strImagePath);
                                                File toFile = new File(path, fromFile.getName());
                                                if (!fromFile.renameTo(toFile))
                                                    blnIsMoved = false;

                                                // Both the old path and the new one are scanned, so
                                                // the media store can register the file that
                                                // vanished and the one that appeared. The callbacks
                                                // are empty, so nothing waits for the scans.
                                                MediaScannerConnection.scanFile(HiddenVideoActivity.this,
                                                        new String[]{fromFile.getAbsolutePath()},
                                                        null,
                                                        new MediaScannerConnection.MediaScannerConnectionClient() {

                                                            @Override
                                                            public void onMediaScannerConnected() {

                                                            }

                                                            @Override
                                                            public void onScanCompleted(String path, Uri uri) {

                                                            }
                                                        });

                                                MediaScannerConnection.scanFile(HiddenVideoActivity.this,
                                                        new String[]{toFile.getAbsolutePath()},
                                                        null,
                                                        new MediaScannerConnection.MediaScannerConnectionClient() {

                                                            @Override
                                                            public void onMediaScannerConnected() {

                                                            }

                                                            @Override
                                                            public void onScanCompleted(String path, Uri uri) {

                                                            }
                                                        });
                                            }
                                            // Ending multi-selection first clears the positions,
                                            // so the adapter from loadvideoList starts with no
                                            // marks. The reload drops the moved files from the
                                            // grid.
                                            onBackPressed();
                                            loadvideoList();
                                            Toast.makeText(HiddenVideoActivity.this, blnIsMoved ? "Selected Files moved to destination" : "Something Went Wrong...", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Toast.makeText(HiddenVideoActivity.this, "Select some Videos.", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case R.id.menuCopy:
                                if (selectedVideoPosition.size() > 0) {
                                    chooser.show();
                                    chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                                        @Override
                                        public void onSelect(String path) {
                                            // A single failed copy marks the whole batch as
                                            // failed, though the other files are still copied.
                                            boolean blnIsCopied = true;
                                            for (int j = 0; j < selectedVideoPosition.size(); j++) {
                                                File fromFile = new File(videoList.get(selectedVideoPosition.get(j)).strImagePath);
                                                File toFile = new File(path, fromFile.getName());

                                                // Both start as null so the finally block closes
                                                // only the channels that were opened. After the
                                                // same-file continue, both are still null and
                                                // nothing is closed.
                                                FileChannel src = null;
                                                FileChannel dst = null;
                                                try {
                                                    // Copying a file onto itself would empty it
                                                    // before it is read, so it is left as it is.
                                                    if (toFile.getCanonicalFile().equals(fromFile.getCanonicalFile()))
                                                        continue;
                                                    src = new FileInputStream(fromFile).getChannel();
                                                    dst = new FileOutputStream(toFile).getChannel();
                                                    // Copies the whole source, from its start, into the
                                                    // destination from position 0; FileOutputStream has
                                                    // already emptied any existing file of that name.
                                                    dst.transferFrom(src, 0, src.size());
                                                    // Only the new copy is scanned, because the source
                                                    // stays where it was.
                                                    MediaScannerConnection.scanFile(HiddenVideoActivity.this,
                                                            new String[]{toFile.getAbsolutePath()},
                                                            null,
                                                            new MediaScannerConnection.MediaScannerConnectionClient() {

                                                                @Override
                                                                public void onMediaScannerConnected() {

                                                                }

                                                                @Override
                                                                public void onScanCompleted(String path, Uri uri) {

                                                                }
                                                            });
                                                } catch (IOException e) {
                                                    // The trace is only printed. The loop goes on with
                                                    // the next file, and the toast reports the failure.
                                                    e.printStackTrace();
                                                    blnIsCopied = false;
                                                } finally {
                                                    // Errors on close are printed only and leave
                                                    // blnIsCopied as it was.
                                                    if (src != null) {
                                                        try {
                                                            src.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    if (dst != null) {
                                                        try {
                                                            dst.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }

                                            // Ends multi-selection. The list is not reloaded
                                            // because copying leaves the sources in place. A
                                            // failed copy is reported instead of success.
                                            onBackPressed();
                                            Toast.makeText(HiddenVideoActivity.this, blnIsCopied ? "Selected Files copied to destination" : "Something Went Wrong...", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Toast.makeText(HiddenVideoActivity.this, "Select some Video.", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case R.id.menuDelete:
                                if (selectedVideoPosition.size() > 0) {
                                    // Delete waits for a confirmation dialog and acts only on the
                                    // Yes button.
                                    deleteDialog();
                                } else {
                                    Toast.makeText(HiddenVideoActivity.this, "Please Select Video First", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case R.id.menuShare:
                                if (selectedVideoPosition.size() > 0) {
                                    // Share opens the system app chooser without a confirmation
                                    // dialog.
                                    share();
                                } else {
                                    Toast.makeText(HiddenVideoActivity.this, "Please Select Video First", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case R.id.menuMoveToHidden:
                                if (selectedVideoPosition.size() > 0) {
                                    // Moves each selected file into a folder named after the app
                                    // under external storage; no chooser is involved.
                                    for (int i = 0; i < selectedVideoPosition.size(); i++) {

                                        File fromFile = new File(videoList.get(selectedVideoPosition.get(i)).strImagePath);
                                        // The destination is built from the external storage root
                                        // and the app_name string; the file keeps its own name.
                                        File toFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/", fromFile.getName());
                                        fromFile.renameTo(toFile);

                                        // As in the move case, both the old path and the new one
                                        // are scanned, and nothing waits for the scans.
                                        MediaScannerConnection.scanFile(HiddenVideoActivity.this,
                                                new String[]{fromFile.getAbsolutePath()},
                                                null,
                                                new MediaScannerConnection.MediaScannerConnectionClient() {

                                                    @Override
                                                    public void onMediaScannerConnected() {

                                                    }

                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri) {

                                                    }
                                                });

                                        MediaScannerConnection.scanFile(HiddenVideoActivity.this,
                                                new String[]{toFile.getAbsolutePath()},
                                                null,
                                                new MediaScannerConnection.MediaScannerConnectionClient() {

                                                    @Override
                                                    public void onMediaScannerConnected() {

                                                    }

                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri) {

                                                    }
                                                });
                                    }
                                    Toast.makeText(HiddenVideoActivity.this, "Files Moved to hidden Folder...", Toast.LENGTH_SHORT).show();
                                    // Multi-selection ends and the selection is cleared before the
                                    // reload so the new adapter starts with nothing marked.
                                    onBackPressed();
                                    loadvideoList();
                                } else {
                                    Toast.makeText(HiddenVideoActivity.this, "Please Select Video First", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
        }

    }

    /**
     * Asks for confirmation before deleting. Yes deletes the selected files and reloads the grid,
     * and No only ends multi-selection.
     */
    private void deleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmation ?");
        builder.setMessage("Are you sure you want to delete this files ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A file that is already gone, or whose delete fails, is skipped silently with no
                // message.
                for (int i = 0; i < selectedVideoPosition.size(); i++) {
                    File fdelete = new File(videoList.get(selectedVideoPosition.get(i)).strImagePath);
                    if (fdelete.exists()) {
                        if (fdelete.delete()) {
                            // Integer argument selects remove(Object), so the list keeps its indices
                            videoList.remove(selectedVideoPosition.get(i));

                            MediaScannerConnection.scanFile(HiddenVideoActivity.this,
                                    new String[]{videoList.get(selectedVideoPosition.get(i)).strImagePath},
                                    null,
                                    new MediaScannerConnection.MediaScannerConnectionClient() {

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
                // After deleting, multi-selection ends and the grid is rebuilt from disk, so it
                // matches what is actually left.
                onBackPressed();
                loadvideoList();
                // Dismissing last closes the dialog after the reload has run.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing No also clears the selection and hides the edit button, so the user has
                // to long press again.
                onBackPressed();
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Sends every selected video in one ACTION_SEND_MULTIPLE intent; the receiving app reads the
     * list of URIs from EXTRA_STREAM.
     */
    private void share() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.putExtra(Intent.EXTRA_SUBJECT, "Selected files to share.");
        share.setType("video/*");

        ArrayList<Uri> files = new ArrayList<Uri>();

        for (int count = 0; count < selectedVideoPosition.size(); count++) {
            File videoFile = new File(videoList.get(selectedVideoPosition.get(count)).strImagePath);
            Uri uri = Uri.fromFile(videoFile);
            files.add(uri);
        }
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // createChooser makes the system show the app list each time, with no default app.
        startActivity(Intent.createChooser(share, "Select App From List"));
    }

    @Override
    public void onBackPressed() {
        // Back with one or more videos selected only ends multi-selection. With none selected it
        // leaves the activity, even while multi-selection is on.
        if (selectedVideoPosition.size() > 0) {
            blnIsMultiSelectionOn = false;
            ivEdit.setVisibility(View.INVISIBLE);
            selectedVideoPosition.clear();
            // Redraws the grid so the adapter, which shares the now empty list, hides every check
            // mark.
            videoListAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
            // Called after super.onBackPressed so the activity closes in both cases.
            finish();
        }
    }
}
