package selvedor.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import selvedor.gallery.Other_Class.Glob;
import selvedor.gallery.host.MediaStoreProvider;

/**
 * Test helper: this test's external storage as the app finds it on a device, and files on it.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /**
     * Registers the media store stand-in and points Glob's hidden folders at this test's external
     * storage: static fields outlive a test, its storage folder does not.
     */
    public static void setUp() {
        File root = Environment.getExternalStorageDirectory();
        Glob.fileHiddenImageFolder = new File(root, "Gallery/.HiddenImages");
        Glob.fileHiddenVideoFolder = new File(root, "Gallery/.HiddenVideos");
        Glob.fileHiddenImageFolder.mkdirs();
        Glob.fileHiddenVideoFolder.mkdirs();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A folder under external storage, made if missing; "" is the root. */
    public static File folder(String path) {
        File folder = new File(Environment.getExternalStorageDirectory(), path);
        folder.mkdirs();
        return folder;
    }

    /** A real PNG picture of one colour. */
    public static File picture(String folder, String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder(folder), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A file with a little content, enough for a video that nothing plays here. */
    public static File video(String folder, String name) throws IOException {
        File file = new File(folder(folder), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return file;
    }

    /** The picture that Glide puts into the view from its background thread, waiting up to 10 s. */
    public static Drawable loaded(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return view.getDrawable();
    }
}
