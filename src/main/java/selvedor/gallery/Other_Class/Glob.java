package selvedor.gallery.Other_Class;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import selvedor.gallery.Model.Album;

/**
 * App-wide state: the hidden folders, inside the app's own folder on external storage (the one
 * unhide moves files back to), dot-named so the media scanner skips them, and the list that
 * FileWalker fills.
 */
public class Glob {
    public static File fileHiddenImageFolder = new File(Environment.getExternalStorageDirectory(), "Gallery/.HiddenImages");
    public static File fileHiddenVideoFolder = new File(Environment.getExternalStorageDirectory(), "Gallery/.HiddenVideos");
    public static ArrayList<Album> fileList = new ArrayList<>();
}
