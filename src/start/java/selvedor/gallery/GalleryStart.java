/*
 * Builds the device-side state on Robolectric, then starts the app the way a launcher would.
 * Files.walk visits each folder before its contents, so every target folder exists before a file
 * is copied into it; the media provider is registered before launch so the first screen's query
 * finds the copied files. After launch the main looper is drained so posted work, such as fragment
 * transactions, has run before the title, visible drawer items and album grid are read.
 */
package selvedor.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import selvedor.gallery.Model.Album;
import selvedor.gallery.host.MediaStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part on Robolectric. It copies the folder named by -Dmedia into the
 * emulated external storage (its sub-folders become albums), registers the media store stand-in,
 * launches the manifest's launcher activity and prints what the first screen shows.
 * Run: mvn -B test -Dtest=GalleryStart -Dmedia=/path/to/folder
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryStart {

    @Test
    public void start() throws Exception {
        Path media = new File(System.getProperty("media", "")).getAbsoluteFile().toPath();
        if (!Files.isDirectory(media)) {
            throw new IllegalArgumentException("name a folder of pictures and videos: -Dmedia=/path/to/folder");
        }
        Path storage = Environment.getExternalStorageDirectory().toPath();
        // The walk's first path is the folder itself, whose relative path is empty and resolves to
        // the storage root, which createDirectories accepts as already present.
        try (Stream<Path> paths = Files.walk(media)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = storage.resolve(media.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    // Files.copy without options fails on an existing target, so the storage area
                    // must not already hold these files.
                    Files.copy(path, target);
                }
            }
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher entry is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(getMainLooper()).idle();

        System.out.println("Screen: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("Drawer: " + menu.getItem(i).getTitle());
            }
        }
        // The first child of content_frame is read as an adapter view, such as the folders grid,
        // and its items are cast to Album.
        Adapter albums = ((AdapterView<?>) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0)).getAdapter();
        for (int i = 0; i < albums.getCount(); i++) {
            Album album = (Album) albums.getItem(i);
            System.out.println("Album: " + album.name + " (" + album.count + ")");
        }
    }
}
