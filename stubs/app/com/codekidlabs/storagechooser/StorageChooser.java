// Stand-in for com.codekidlabs:storagechooser's StorageChooser: show() opens an
// android.app.AlertDialog listing, by full path and sorted, the external storage root and
// every folder below it; a tap hands that folder's absolute path to the listener set by then.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageChooser {

    public interface OnSelectListener {
        void onSelect(String path);
    }

    private final Activity activity;
    private OnSelectListener onSelectListener;

    private StorageChooser(Activity activity) {
        this.activity = activity;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public void show() {
        List<String> folders = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        if (root != null && root.isDirectory()) {
            addFolders(root, folders);
        }
        // Sorting gives a fixed order; listFiles sets none.
        Collections.sort(folders);
        final String[] paths = folders.toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setTitle("Select folder")
                .setItems(paths, (dialog, which) -> {
                    dialog.dismiss();
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(paths[which]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void addFolders(File dir, List<String> out) {
        out.add(dir.getAbsolutePath());
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addFolders(child, out);
            }
        }
    }

    public static class Builder {
        private Activity activity;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * The fragment manager, allowCustomPath and setType are all ignored in this stub, so no
         * test sees their effect on the chooser.
         */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder allowCustomPath(boolean allow) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(activity);
        }
    }
}
