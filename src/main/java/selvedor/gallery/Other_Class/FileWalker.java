/*
 * Recurses depth first, adding each plain file to Glob.fileList with its name and absolute path;
 * the list is never cleared here, so repeated walks keep adding. A path that cannot be listed
 * returns quietly.
 */
package selvedor.gallery.Other_Class;

import java.io.File;

import selvedor.gallery.Model.Album;

/**
 * Adds one Album to Glob.fileList for each file under a folder, sub-folders included.
 */
public class FileWalker {

    public void walk(String path) {
        File[] files = new File(path).listFiles();
        // listFiles gives null when the path is not a readable folder.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file.getAbsolutePath());
            } else {
                Album album = new Album();
                album.name = file.getName();
                album.strImagePath = file.getAbsolutePath();
                Glob.fileList.add(album);
            }
        }
    }
}
