/*
 * Checks the path from the drawer's image and video pages to a folder's file list. setUp adds five
 * pictures in two folders, two videos in one folder and one picture in a dot-named folder through
 * TestMedia. Each test opens a page with openFolder, which asserts the folder labels, taps a
 * folder and returns the intent the tap started; the test then builds that screen from the intent
 * and compares its file names.
 */
package selvedor.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import selvedor.gallery.Activity.ImageListByAlbumActivity;
import selvedor.gallery.Activity.Main2Activity;
import selvedor.gallery.Activity.VideoListByAlbumActivity;
import selvedor.gallery.Model.Album;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Before
    public void setUp() throws Exception {
        TestMedia.setUp();
        TestMedia.picture("DCIM/Holiday", "h1.png", 8, 8, Color.RED);
        TestMedia.picture("DCIM/Holiday", "h2.png", 8, 8, Color.GREEN);
        TestMedia.picture("DCIM/Holiday", "h3.png", 8, 8, Color.BLUE);
        TestMedia.picture("Pictures/Family", "f1.png", 8, 8, Color.RED);
        TestMedia.picture("Pictures/Family", "f2.png", 8, 8, Color.GREEN);
        TestMedia.video("Movies/Clips", "c1.mp4");
        TestMedia.video("Movies/Clips", "c2.mp4");
        // The expected folder lists leave this folder out, so both tests also check that it never
        // appears as an album.
        TestMedia.picture(".HiddenStuff", "secret.png", 8, 8, Color.BLACK);
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Album album = (Album) adapter.getItem(i);
            // Folder Albums carry a count and print as name plus count, like "Family 2"; file
            // Albums have count 0 and print as the part after the last slash, so
            // ".../Family/f1.png" becomes "f1.png".
            names.add(album.count > 0 ? album.name + " " + album.count : album.strImagePath.replaceAll(".*/", ""));
        }
        return names;
    }

    /** Shows a drawer page, taps the folder named, and returns the screen that the tap starts. */
    private static Intent openFolder(int drawerItem, List<String> expectedFolders, String folder) {
        Main2Activity activity = Robolectric.setupActivity(Main2Activity.class);
        ((android.support.design.widget.NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(drawerItem, 0);
        // Idling runs the fragment transaction the drawer action posts, so the page's fragment and
        // grid exist before they are read.
        shadowOf(getMainLooper()).idle();
        // The fragment's view is the GridView itself, since the folders fragment returns the grid
        // from onCreateView.
        GridView gvFolders = (GridView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(expectedFolders, names(gvFolders.getAdapter()));
        // The folder is found by its label with a count of 2, so each test taps a folder holding
        // exactly two files. The view argument is null because the tap handler uses only the
        // position.
        gvFolders.performItemClick(null, expectedFolders.indexOf(folder + " 2"), 0);
        // Robolectric records the started intent instead of opening the screen, so the test builds
        // that screen itself.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void imagesPageListsEachFolderWithItsCountAndAFolderListsItsPictures() {
        // Holiday comes before Family because folders are listed in the order their first files
        // come back from the media store.
        Intent intent = openFolder(R.id.menuImages, List.of("Holiday 3", "Family 2"), "Family");
        assertEquals(ImageListByAlbumActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Family", intent.getStringExtra("name"));
        ImageListByAlbumActivity album = Robolectric.buildActivity(ImageListByAlbumActivity.class, intent).setup().get();
        assertEquals(List.of("f1.png", "f2.png"), names(((GridView) album.findViewById(R.id.gvFolderImages)).getAdapter()));
    }

    @Test
    public void videosPageListsTheVideoFolderAndItListsItsVideos() {
        Intent intent = openFolder(R.id.menuVideos, List.of("Clips 2"), "Clips");
        assertEquals(VideoListByAlbumActivity.class.getName(), intent.getComponent().getClassName());
        VideoListByAlbumActivity album = Robolectric.buildActivity(VideoListByAlbumActivity.class, intent).setup().get();
        assertEquals(List.of("c1.mp4", "c2.mp4"), names(((GridView) album.findViewById(R.id.gvFolderVideos)).getAdapter()));
    }
}
