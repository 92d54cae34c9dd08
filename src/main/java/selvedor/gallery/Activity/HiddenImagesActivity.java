/*
 * Shows the images found under Glob.fileHiddenImageFolder in a grid and lets the user select
 * several of them to move, copy, delete, share or move into a folder named after the app.
 * onResume, the move actions and deletion rebuild the grid through loadImageList, which refills
 * the shared Glob.fileList and hands it to a new ImageListAdapter. A long press turns on
 * multi-select and shows the edit button; taps then toggle grid positions in
 * selectedImagePosition, while a tap outside multi-select opens ViewImageActivity. The edit
 * button's popup menu applies the chosen action to the selected positions, and onBackPressed ends
 * multi-select by clearing the selection before it ever closes the screen. Selections are stored
 * as grid positions, so they only mean something against the imageList they were made on.
 */
package selvedor.gallery.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuInflater;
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

import selvedor.gallery.Adapter.ImageListAdapter;
import selvedor.gallery.Model.Album;
import selvedor.gallery.Other_Class.FileWalker;
import selvedor.gallery.Other_Class.Glob;
import selvedor.gallery.R;

/**
 * The activity is its own listener for the edit button and for grid taps and long presses, so all
 * three arrive in this class.
 */
public class HiddenImagesActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener {

    private ImageView ivEdit;
    /**
     * A new PopupMenu is stored here on every edit-button click.
     */
    private PopupMenu popup;

    /**
     * After loadImageList this is the same list object as Glob.fileList, so clearing that global
     * list also empties this one.
     */
    private ArrayList<Album> imageList = new ArrayList<>();
    /**
     * Holds grid positions, which are indices into imageList. The adapter is given this same list
     * object so that it can read the current selection.
     */
    public ArrayList<Integer> selectedImagePosition = new ArrayList<>();

    /**
     * Set by a long press and cleared by onBackPressed while something is selected; it decides
     * whether a tap toggles a selection or opens the viewer.
     */
    private boolean blnIsMultiSelectionOn = false;
    /**
     * Rebuilt on every loadImageList and null until the first onResume, so onBackPressed and long
     * presses depend on onResume having run.
     */
    private ImageListAdapter imageListAdapter;
    private GridView gvHiddenFolderImages;
    private FileWalker fileWalker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_images);
        // bindView has to run after setContentView, since it looks its views up in the inflated
        // layout.
        bindView();
    }

    private void bindView() {
        ivEdit = findViewById(R.id.ivEdit);
        ivEdit.setOnClickListener(this);
        gvHiddenFolderImages = findViewById(R.id.gvHiddenFolderImages);
        // Long presses enter multi-select, and plain taps either toggle a selection or open the
        // viewer, depending on the mode.
        gvHiddenFolderImages.setOnItemLongClickListener(this);
        gvHiddenFolderImages.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ivEdit)
        {
            popup = new PopupMenu(this, ivEdit);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.image_edit_options, popup.getMenu());
            // The fourth item of the edit menu gets a new title on this screen. The index is
            // positional, so reordering the menu resource changes which item is relabeled.
            popup.getMenu().getItem(3).setTitle("UnHide");
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {


                    // One directory chooser is built for any menu choice, but only the move and
                    // copy cases show it. allowCustomPath lets the user enter a folder, and the
                    // chosen directory path arrives in onSelect.
                    final StorageChooser chooser = new StorageChooser.Builder()
                            .withActivity(HiddenImagesActivity.this)
                            .withFragmentManager(HiddenImagesActivity.this.getFragmentManager())
                            .allowCustomPath(true)
                            .setType("dir")
                            .build();

                    switch (item.getItemId())
                    {
                        case R.id.menuMove:
                            // With no selection the chooser is never shown and only a hint toast
                            // appears.
                            if(selectedImagePosition.size() > 0)
                            {
                                chooser.show();
                                chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                                    @Override
                                    public void onSelect(String s) {
                                        // Each move rescans both the old and the new path so the
                                        // media store drops the old entry and indexes the new one.
                                        // A failed rename, as to another storage volume, is
                                        // reported instead of success.
                                        boolean blnIsMoved = true;
                                        // Each selected position is looked up in imageList, so the
                                        // positions must still match the list they were chosen
                                        // from.
                                        for (int i = 0; i < selectedImagePosition.size(); i++) {
                                            File sourceFile = new File(imageList.get(selectedImagePosition.get(i)).strImagePath);

                                            // The file keeps its name inside the chosen folder;
                                            // for example, /x/a.jpg moved to /y becomes /y/a.jpg.
                                            File destinationPath = new File(s, sourceFile.getName());

                                            // renameTo reports failure by returning false instead
                                            // of throwing. The loop goes on with the remaining
                                            // files, and only the toast reflects the failure.
                                            if (!sourceFile.renameTo(destinationPath))
                                                blnIsMoved = false;
                                            MediaScannerConnection.scanFile(HiddenImagesActivity.this, new String[]{sourceFile.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                                @Override
                                                public void onMediaScannerConnected() {
                                                }

                                                @Override
                                                public void onScanCompleted(String s, Uri uri) {
                                                }
                                            });
                                            MediaScannerConnection.scanFile(HiddenImagesActivity.this, new String[]{destinationPath.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                                @Override
                                                public void onMediaScannerConnected() {
                                                }

                                                @Override
                                                public void onScanCompleted(String s, Uri uri) {
                                                }
                                            });
                                        }
                                        // While a selection is present, onBackPressed ends
                                        // multi-select rather than closing the screen, and the
                                        // reload then picks up the files' new locations.
                                        onBackPressed();
                                        loadImageList();
                                        Toast.makeText(HiddenImagesActivity.this, blnIsMoved ? "Selected Files moved to destination" : "Something Went Wrong...", Toast.LENGTH_SHORT).show();
                                    }

                                });
                            }else{
                                Toast.makeText(HiddenImagesActivity.this,"Select some images.",Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.menuCopy:
                            if(selectedImagePosition.size() > 0)
                            {
                                chooser.show();
                                chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                                    @Override
                                    public void onSelect(String path) {
                                        // Stays true unless some copy throws; a skipped copy of a
                                        // file onto itself counts as success.
                                        boolean blnIsCopied = true;
                                        for (int i = 0; i < selectedImagePosition.size(); i++) {
                                            File oldFile = new File(imageList.get(selectedImagePosition.get(i)).strImagePath);

                                            File newFile = new File(path, oldFile.getName());

                                            // Both channels start as null so that the finally
                                            // block can tell which of them were opened before a
                                            // failure.
                                            FileChannel inStream = null;
                                            FileChannel outStream = null;
                                            try {
                                                // Copying a file onto itself would empty it before
                                                // it is read, so it is left as it is.
                                                if (newFile.getCanonicalFile().equals(oldFile.getCanonicalFile()))
                                                    continue;
                                                // Opening the output stream creates or truncates the
                                                // target, so a file of the same name in the chosen
                                                // folder is overwritten.
                                                inStream = new FileInputStream(oldFile).getChannel();
                                                outStream = new FileOutputStream(newFile).getChannel();
                                                // Asks for inStream.size() bytes to be written into
                                                // the target starting at its position 0.
                                                outStream.transferFrom(inStream, 0, inStream.size());
                                                // Only the new copy is scanned, because the source
                                                // file stays where it was.
                                                MediaScannerConnection.scanFile(HiddenImagesActivity.this, new String[]{newFile.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                                    @Override
                                                    public void onMediaScannerConnected() {
                                                    }

                                                    @Override
                                                    public void onScanCompleted(String s, Uri uri) {
                                                    }
                                                });
                                            } catch (IOException e) {
                                                // An I/O error on one file marks the batch as
                                                // failed, but the loop still tries the remaining
                                                // files.
                                                e.printStackTrace();
                                                blnIsCopied = false;
                                            } finally {
                                                // Closing happens in finally, so the channels are
                                                // released after the continue above or after an
                                                // exception. A close error is only printed and does
                                                // not change blnIsCopied.
                                                if (inStream != null) {
                                                    try {
                                                        inStream.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (outStream != null) {
                                                    try {
                                                        outStream.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                        }
                                        // A failed copy is reported instead of success.
                                        onBackPressed();
                                        // No reload follows, because copying leaves the listed
                                        // files in place.
                                        Toast.makeText(HiddenImagesActivity.this, blnIsCopied ? "Selected Files copied to destination" : "Something Went Wrong...", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else{
                                Toast.makeText(HiddenImagesActivity.this,"Select some Images.",Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.menuDelete:
                            if(selectedImagePosition.size()>0)
                            {
                                // Deletion waits for confirmation in a dialog, and nothing is
                                // removed until Yes is pressed.
                                deleteDialog();
                            }else{
                                Toast.makeText(HiddenImagesActivity.this,"Please Select Image First",Toast.LENGTH_LONG).show();
                            }
                            break;

                        case R.id.menuMoveToHidden:

                            if(selectedImagePosition.size() > 0)
                            {
                                for (int i = 0; i < selectedImagePosition.size(); i++) {
                                    File sourceFile = new File(imageList.get(selectedImagePosition.get(i)).strImagePath);

                                    // The target folder is the external storage root plus the
                                    // app_name string, and the file keeps its name there. For
                                    // example, with root /sdcard and app name Gallery, a.jpg goes
                                    // to /sdcard/Gallery/a.jpg.
                                    String strHiddenImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/";

                                    File destinationPath = new File(strHiddenImagePath, sourceFile.getName());

                                    sourceFile.renameTo(destinationPath);
                                    MediaScannerConnection.scanFile(HiddenImagesActivity.this, new String[]{sourceFile.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                        @Override
                                        public void onMediaScannerConnected() {
                                        }

                                        @Override
                                        public void onScanCompleted(String s, Uri uri) {
                                        }
                                    });
                                    MediaScannerConnection.scanFile(HiddenImagesActivity.this, new String[]{destinationPath.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                        @Override
                                        public void onMediaScannerConnected() {
                                        }

                                        @Override
                                        public void onScanCompleted(String s, Uri uri) {
                                        }
                                    });
                                }

                                Toast.makeText(HiddenImagesActivity.this,"Files Moved to hidden Folder...",Toast.LENGTH_SHORT).show();
                                // Multi-select ends and the selection is cleared before reloading
                                // because the old positions would point at the wrong entries in
                                // the new list.
                                onBackPressed();
                                loadImageList();
                            }else{
                                Toast.makeText(HiddenImagesActivity.this,"Please Select Image First",Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.menuShare:
                            if(selectedImagePosition.size()>0)
                            {
                                // share() reads the selection without clearing it, so multi-select
                                // stays on after the chooser closes.
                                share();
                            }else{
                                Toast.makeText(HiddenImagesActivity.this,"Please Select Image First",Toast.LENGTH_LONG).show();
                            }
                            break;
                    }

                    // Returning true marks every menu click as handled, including ids that match
                    // no case.
                    return true;
                }
            });

            popup.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the grid after the viewer or another app has changed
        // the folder.
        loadImageList();
    }

    private void loadImageList()
    {
        String strHiddenImageFolderPath = Glob.fileHiddenImageFolder.getAbsolutePath();
        // Glob.fileList is emptied before the walk so that entries from an earlier load cannot
        // stay in the list shown below.
        Glob.fileList.clear();
        fileWalker = new FileWalker();
        fileWalker.walk(strHiddenImageFolderPath);
        // imageList now refers to the global list itself rather than a copy, and the previous
        // imageList object is dropped.
        imageList = Glob.fileList;
        // The adapter receives selectedImagePosition itself, and nothing here clears it, so a
        // selection survives a reload.
        imageListAdapter = new ImageListAdapter(R.layout.image_list_item, imageList, this, selectedImagePosition);
        gvHiddenFolderImages.setAdapter(imageListAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        if (blnIsMultiSelectionOn)
        {
            // The checkmark belongs to the row view for position i, which getViewByPosition takes
            // from the grid when the row is on screen.
            ImageView checkImage = getViewByPosition(i, gvHiddenFolderImages).findViewById(R.id.cbIsImageSelected);

            if (selectedImagePosition.contains(i))
            {
                // This removes by value. With a selection of [5, 0], tapping position 0 removes
                // the 0, whereas remove(0) would drop the 5 at index 0.
                selectedImagePosition.remove(Integer.valueOf(i));
                checkImage.setVisibility(View.GONE);
            }
            else {
                // Positions are kept in tap order, which is also the order in which the menu
                // actions process them.
                selectedImagePosition.add(i);
                checkImage.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Outside multi-select, a tap opens the viewer at that position and passes the whole
            // current list.
            Intent intent = new Intent(HiddenImagesActivity.this,ViewImageActivity.class);
            intent.putExtra("position",i);
            intent.putExtra("imageList",imageList);
            startActivity(intent);

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        blnIsMultiSelectionOn = true;
        ivEdit.setVisibility(View.VISIBLE);
        // The long press also selects the pressed image through the adapter.
        imageListAdapter.addSelectedImage(i);
        // Returning true consumes the long press so that onItemClick does not also toggle the same
        // position.
        return true;
    }

    public View getViewByPosition(int pos, GridView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // Visible children are counted from the first visible position. With first position 12 and
        // 8 children, positions 12 to 19 are on screen and position 15 is child 3.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // An off-screen position gets a new view from the adapter that is not attached to the
            // grid.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void deleteDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Confirmation ?");
        alert.setMessage("Are you sure you want to delete this files ?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Walks the selected positions in tap order and deletes each file that still
                // exists; files that are already gone are skipped without a message.
                for (int j = 0; j < selectedImagePosition.size(); j++)
                {
                    File file = new File(imageList.get(selectedImagePosition.get(j)).strImagePath);
                    if (file.exists())
                    {
                        // Only a successful delete leads to the list update and the media rescan.
                        if (file.delete())
                        {
                            imageList.remove(selectedImagePosition.get(j));
                            MediaScannerConnection.scanFile(HiddenImagesActivity.this, new String[]{imageList.get(selectedImagePosition.get(j)).strImagePath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                @Override
                                public void onMediaScannerConnected() {
                                }

                                @Override
                                public void onScanCompleted(String s, Uri uri) {
                                }
                            });
                        }
                    }
                }
                // After deletion multi-select ends and the list is rebuilt from disk, so the
                // in-memory removals above do not carry over.
                onBackPressed();
                loadImageList();
                dialogInterface.dismiss();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling also ends multi-select and clears the selection, as onBackPressed
                // does whenever the selection is non-empty.
                onBackPressed();
                dialogInterface.dismiss();
            }
        });

        alert.create();
        alert.show();
    }

    private void share() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Selected files to share.");
        shareIntent.setType("image/*");
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (int i = 0; i < selectedImagePosition.size(); i++) {
            File imgFile = new File(imageList.get(selectedImagePosition.get(i)).strImagePath);

            // Each Uri is a plain file Uri built from the image path.
            Uri imageUri = Uri.fromFile(imgFile);
            imageUris.add(imageUri);
        }

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,   imageUris);
        // createChooser makes the app picker appear even when a default share target is set.
        startActivity(Intent.createChooser(shareIntent, "Select App From List"));
    }

    @Override
    public void onBackPressed()
    {
        // Back first clears a non-empty selection. With nothing selected it closes the screen, so
        // a multi-select in which every image has been deselected closes on the first back press.
        if(selectedImagePosition.size()>0)
        {
            blnIsMultiSelectionOn = false;
            ivEdit.setVisibility(View.INVISIBLE);
            selectedImagePosition.clear();
            // The adapter is told the data changed so that the grid redraws its rows after the
            // selection is emptied.
            imageListAdapter.notifyDataSetChanged();

        }
        else{
            super.onBackPressed();
            finish();
        }
    }
}
