/*
 * Drives the four file-grid screens under Robolectric. Each test writes pictures or videos into
 * folders through TestMedia, opens a screen with an intent, lays out its grid, and selects cells
 * by long-pressing one and tapping the others. The edit menu is reached by clicking the edit
 * button and firing the latest popup menu's listener. Copy and move then finish in a storage
 * chooser dialog, and delete in a yes/no dialog. Results are checked on disk, in the grid
 * adapter's order, in check-mark visibility, in toasts and in started intents, with the main
 * looper idled after each step so that posted work lands before the assertions run.
 */
package selvedor.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import selvedor.gallery.Activity.HiddenImagesActivity;
import selvedor.gallery.Activity.HiddenVideoActivity;
import selvedor.gallery.Activity.ImageListByAlbumActivity;
import selvedor.gallery.Activity.VideoListByAlbumActivity;
import selvedor.gallery.Activity.ViewImageActivity;
import selvedor.gallery.Model.Album;
import selvedor.gallery.Other_Class.Glob;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four file grids: selection, the edit menu's actions, and taps outside selection. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Grid ids of the four screens; grid() finds whichever of these the open screen's layout
     * contains.
     */
    private static final int[] GRIDS = {R.id.gvFolderImages, R.id.gvFolderVideos, R.id.gvHiddenFolderImages, R.id.gvHiddenFolderVideos};
    /**
     * Space-separated name lists that pictures() and videos() split into three files each.
     */
    private static final String ABC_PNG = "a.png b.png c.png", ABC_MP4 = "a.mp4 b.mp4 c.mp4";

    @Before
    public void setUp() {
        TestMedia.setUp();
    }

    /**
     * Writes one 8 by 8 red picture per space-separated name into the folder and returns that
     * folder, so "a.png b.png" yields two files.
     */
    private static File pictures(String folder, String names) throws Exception {
        for (String name : names.split(" ")) {
            TestMedia.picture(folder, name, 8, 8, Color.RED);
        }
        return TestMedia.folder(folder);
    }

    /**
     * Same as pictures() but for videos; the returned folder lets a test list or compare it
     * afterwards.
     */
    private static File videos(String folder, String names) throws Exception {
        for (String name : names.split(" ")) {
            TestMedia.video(folder, name);
        }
        return TestMedia.folder(folder);
    }

    /**
     * Runs the screen through its setup lifecycle with the folder name as the "name" extra; the
     * hidden screens are opened with null there.
     */
    private static <T extends Activity> T open(Class<T> screen, String folder) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("name", folder);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen's grid, laid out so that its cells are current. */
    private static GridView grid(Activity screen) {
        // Idling first lets adapter updates posted to the main looper reach the grid before it is
        // looked up and laid out.
        shadowOf(getMainLooper()).idle();
        GridView grid = null;
        // Tries every id and keeps the grid the screen's layout actually holds.
        for (int id : GRIDS) {
            if (screen.findViewById(id) != null) {
                grid = screen.findViewById(id);
            }
        }
        // Measuring and laying out at a fixed 480 by 800 creates the child cells that checks(),
        // tap() and longPress() read by index.
        grid.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    /** File names in grid order. */
    private static List<String> shown(Activity screen) {
        // Reads the adapter rather than the children, so every item counts whether laid out or
        // not; each item is an Album whose strImagePath is cut to its file name.
        GridView grid = grid(screen);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(new File(((Album) grid.getAdapter().getItem(i)).strImagePath).getName());
        }
        return names;
    }

    /**
     * Sorts in place and returns the same list, for comparisons where only the set of names
     * matters and not the grid order.
     */
    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    /** Names of the plain files in a folder, sorted. */
    private static List<String> files(File dir) {
        // Only plain files count, so listing Gallery ignores its .HiddenImages and .HiddenVideos
        // subfolders.
        List<String> names = new ArrayList<>();
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                names.add(file.getName());
            }
        }
        return sorted(names);
    }

    /** Each cell's check mark, shown or not. */
    private static List<Boolean> checks(Activity screen) {
        // Reads the laid-out children, so the result has one entry per cell that layout created,
        // in grid order.
        GridView grid = grid(screen);
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Image cells carry cbIsImageSelected and video cells cbIsVideoSelected; whichever is
            // present decides the mark's visibility.
            View check = cell.findViewById(R.id.cbIsImageSelected);
            checks.add((check != null ? check : cell.findViewById(R.id.cbIsVideoSelected)).getVisibility() == View.VISIBLE);
        }
        return checks;
    }

    /**
     * Calls the grid's long-click listener directly with the child view at that position, passing
     * the position as the id as well.
     */
    private static void longPress(Activity screen, int position) {
        GridView grid = grid(screen);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    /**
     * performItemClick goes through the grid's item-click listener, which toggles a mark in
     * selection mode and opens a viewer or player outside it.
     */
    private static void tap(Activity screen, int position) {
        GridView grid = grid(screen);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Long-presses the first file named and taps the others. */
    private static void select(Activity screen, String... names) {
        // Positions are looked up by name because grid order need not match name order; a name
        // missing from the grid gives -1.
        List<String> shown = shown(screen);
        // The long press starts selection mode and marks the first file, so the taps that follow
        // toggle marks instead of opening anything.
        longPress(screen, shown.indexOf(names[0]));
        for (int i = 1; i < names.length; i++) {
            tap(screen, shown.indexOf(names[i]));
        }
    }

    private static View editButton(Activity screen) {
        // Uses ivEdit when the layout has it, otherwise ivMore.
        View edit = screen.findViewById(R.id.ivEdit);
        return edit != null ? edit : screen.findViewById(R.id.ivMore);
    }

    /** Clicks the edit button, then the menu item; returns the menu. */
    private static PopupMenu menu(Activity screen, int item) {
        // Clicking shows the popup; the shadow keeps the latest one, so its item can be fired
        // without touching the menu view.
        editButton(screen).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the screen's own menu listener with the real MenuItem, as a tap on that row would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // Idling here lets any toast, dialog or grid refresh posted by the action be in place when
        // the caller asserts.
        shadowOf(getMainLooper()).idle();
        return popup;
    }

    /** Picks a folder in the storage chooser. */
    private static void choose(File folder) {
        // The chooser is a list dialog whose items are absolute folder paths, and the loop walks
        // to the entry equal to the wanted folder, so that folder must be among the choices.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        int i = 0;
        while (!folder.getAbsolutePath().equals(list.getAdapter().getItem(i))) {
            i++;
        }
        // A null view is passed; the position alone selects the folder.
        list.performItemClick(null, i, i);
        shadowOf(getMainLooper()).idle();
    }

    /** Answers the delete question asked with the support library's AlertDialog. */
    private static void answerSupportDialog(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the deletion and grid refresh that follow the answer finish before the
        // caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * a and b of each kind in each screen's folder; rows of screen, the folder name it is opened
     * with, the folder, the extension. The hidden screens share one list, so one is open at a time.
     */
    private static Object[][] fourScreens() throws Exception {
        // Each folder gets only a and b, so a row can name a file by joining a letter with its
        // extension, e.g. "a" + ".png".
        pictures("Pictures/Trip", "a.png b.png");
        videos("Movies/Clips", "a.mp4 b.mp4");
        pictures("Gallery/.HiddenImages", "a.png b.png");
        videos("Gallery/.HiddenVideos", "a.mp4 b.mp4");
        // The hidden screens take no folder name, so null is passed and their folders come from
        // Glob.
        return new Object[][]{{ImageListByAlbumActivity.class, "Trip", TestMedia.folder("Pictures/Trip"), ".png"},
                {VideoListByAlbumActivity.class, "Clips", TestMedia.folder("Movies/Clips"), ".mp4"},
                {HiddenImagesActivity.class, null, Glob.fileHiddenImageFolder, ".png"},
                {HiddenVideoActivity.class, null, Glob.fileHiddenVideoFolder, ".mp4"}};
    }

    @Test
    public void copyIntoTheFolderTheFileIsInKeepsItWhole() throws Exception {
        // Copies a file into its own folder, so source and target are the same path; the length
        // read before the copy must equal the one after.
        for (Object[] row : fourScreens()) {
            Activity screen = open((Class<? extends Activity>) row[0], (String) row[1]);
            File file = new File((File) row[2], "a" + row[3]);
            long length = file.length();
            select(screen, file.getName());
            menu(screen, R.id.menuCopy);
            choose((File) row[2]);
            // The screen's class name labels the row whose assertion is reported.
            assertEquals(screen.getLocalClassName(), length, file.length());
        }
    }

    @Test
    public void copyOrMoveOfAFileRemovedMeanwhileIsReportedAsFailed() throws Exception {
        // Dest starts empty and must stay empty, since neither a copy nor a move of a vanished
        // file may create anything in it.
        File dest = TestMedia.folder("Dest");
        int[] items = {R.id.menuCopy, R.id.menuMove};
        for (Object[] row : fourScreens()) {
            Activity screen = open((Class<? extends Activity>) row[0], (String) row[1]);
            // The copy pass deletes a, so the move pass has to use b.
            for (int i = 0; i < items.length; i++) {
                String name = (i == 0 ? "a" : "b") + row[3];
                select(screen, name);
                menu(screen, items[i]);
                // Deleting between the menu and the chooser leaves the selection pointing at a
                // file that no longer exists when the operation runs.
                assertTrue(new File((File) row[2], name).delete());
                choose(dest);
                assertEquals(screen.getLocalClassName(), "Something Went Wrong...", ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(List.of(), files(dest));
    }

    @Test
    public void imageAlbumTapTogglesCheckMarksAndBackClearsSelectionThenCloses() throws Exception {
        pictures("Pictures/Trip", ABC_PNG);
        ImageListByAlbumActivity screen = open(ImageListByAlbumActivity.class, "Trip");
        // The edit button stays hidden until a long press starts selection.
        assertEquals(View.INVISIBLE, editButton(screen).getVisibility());
        longPress(screen, 0);
        assertEquals(View.VISIBLE, editButton(screen).getVisibility());
        assertEquals(List.of(true, false, false), checks(screen));
        tap(screen, 1);
        assertEquals(List.of(true, true, false), checks(screen));
        // Tapping a marked cell unmarks it, leaving only b marked.
        tap(screen, 0);
        assertEquals(List.of(false, true, false), checks(screen));

        // The first back only leaves selection mode and hides the edit button; the screen finishes
        // on the second back.
        screen.onBackPressed();
        assertEquals(List.of(false, false, false), checks(screen));
        assertEquals(View.INVISIBLE, editButton(screen).getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void imageAlbumCopyPutsCopiesInChosenFolderAndKeepsSources() throws Exception {
        File trip = pictures("Pictures/Trip", ABC_PNG);
        File dest = TestMedia.folder("Dest");
        ImageListByAlbumActivity screen = open(ImageListByAlbumActivity.class, "Trip");
        select(screen, "a.png", "c.png");
        menu(screen, R.id.menuCopy);
        choose(dest);

        assertEquals(List.of("a.png", "c.png"), files(dest));
        // Comparing bytes shows the copy is whole, not just present.
        assertArrayEquals(Files.readAllBytes(new File(trip, "c.png").toPath()), Files.readAllBytes(new File(dest, "c.png").toPath()));
        assertEquals(List.of("a.png", "b.png", "c.png"), files(trip));
        // Copy leaves the grid as it was.
        assertEquals(List.of("a.png", "b.png", "c.png"), shown(screen));
        assertEquals("Selected Files copied to destination", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageAlbumDeleteYesRemovesFilesFromDiskAndGrid() throws Exception {
        File trip = pictures("Pictures/Trip", ABC_PNG);
        ImageListByAlbumActivity screen = open(ImageListByAlbumActivity.class, "Trip");
        select(screen, "a.png", "c.png");
        menu(screen, R.id.menuDelete);
        // The album screen asks with the support library dialog, unlike the hidden images screen,
        // which uses the platform AlertDialog.
        answerSupportDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("b.png"), files(trip));
        assertEquals(List.of("b.png"), shown(screen));
    }

    @Test
    public void imageAlbumHideMovesPicturesToHiddenScreen() throws Exception {
        File trip = pictures("Pictures/Trip", ABC_PNG);
        ImageListByAlbumActivity screen = open(ImageListByAlbumActivity.class, "Trip");
        select(screen, "a.png", "c.png");
        // Hide needs no chooser; the files move as soon as the item is picked.
        menu(screen, R.id.menuMoveToHidden);

        assertEquals(List.of("a.png", "c.png"), files(Glob.fileHiddenImageFolder));
        assertEquals(List.of("b.png"), files(trip));
        assertEquals(List.of("b.png"), shown(screen));
        // A fresh album screen reads the folder again and shows only b.
        assertEquals(List.of("b.png"), shown(open(ImageListByAlbumActivity.class, "Trip")));
        // Sorted because only the set of names is compared, not the hidden grid's order.
        assertEquals(List.of("a.png", "c.png"), sorted(shown(open(HiddenImagesActivity.class, null))));
    }

    @Test
    public void tapOutsideSelectionOpensViewerAtThatPictureInAlbumAndHiddenScreen() throws Exception {
        File trip = pictures("Pictures/Trip", ABC_PNG);
        File hidden = pictures("Gallery/.HiddenImages", "x.png y.png");
        Activity album = open(ImageListByAlbumActivity.class, "Trip");
        Activity hiddenScreen = open(HiddenImagesActivity.class, null);
        // The hidden grid's position of y is looked up rather than assumed.
        int y = shown(hiddenScreen).indexOf("y.png");
        Object[][] cases = {{album, 1, new File(trip, "b.png")}, {hiddenScreen, y, new File(hidden, "y.png")}};
        for (Object[] c : cases) {
            Activity screen = (Activity) c[0];
            int position = (Integer) c[1];
            tap(screen, position);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(ViewImageActivity.class.getName(), intent.getComponent().getClassName());
            // The viewer gets the tapped position and the whole list, and the entry at that
            // position must be the tapped file, e.g. b at 1 in the album.
            assertEquals(position, intent.getIntExtra("position", -1));
            List<?> list = (List<?>) intent.getSerializableExtra("imageList");
            assertEquals(((File) c[2]).getAbsolutePath(), ((Album) list.get(position)).strImagePath);
        }
    }

    @Test
    public void videoAlbumMoveSendsVideosToChosenFolderAndGridDropsThem() throws Exception {
        File clips = videos("Movies/Clips", ABC_MP4);
        File dest = TestMedia.folder("Dest");
        VideoListByAlbumActivity screen = open(VideoListByAlbumActivity.class, "Clips");
        select(screen, "a.mp4", "c.mp4");
        menu(screen, R.id.menuMove);
        choose(dest);

        assertEquals(List.of("a.mp4", "c.mp4"), files(dest));
        assertEquals(List.of("b.mp4"), files(clips));
        assertEquals(List.of("b.mp4"), shown(screen));
        // A finished move also leaves selection mode.
        assertEquals(View.INVISIBLE, editButton(screen).getVisibility());
    }

    @Test
    public void videoSharesSendOneChooserWithEachSelectedFileAsVideo() throws Exception {
        File clips = videos("Movies/Clips", ABC_MP4);
        File hidden = videos("Gallery/.HiddenVideos", ABC_MP4);
        Object[][] cases = {{open(VideoListByAlbumActivity.class, "Clips"), clips}, {open(HiddenVideoActivity.class, null), hidden}};
        for (Object[] c : cases) {
            Activity screen = (Activity) c[0];
            select(screen, "a.mp4", "c.mp4");
            menu(screen, R.id.menuShare);

            // Both files travel in one ACTION_SEND_MULTIPLE wrapped in one chooser; the null check
            // below shows that no second activity was started.
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertEquals("video/*", send.getType());
            // File Uris arrive in selection order, a before c.
            assertEquals(List.of(Uri.fromFile(new File((File) c[1], "a.mp4")), Uri.fromFile(new File((File) c[1], "c.mp4"))),
                    send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void videoAlbumDeleteOrHideEndsSelectionSoATapPlaysAVideoAgain() throws Exception {
        videos("Movies/Clips", ABC_MP4);
        VideoListByAlbumActivity screen = open(VideoListByAlbumActivity.class, "Clips");
        select(screen, "a.mp4");
        menu(screen, R.id.menuDelete);
        answerSupportDialog(DialogInterface.BUTTON_POSITIVE);
        // With a deleted, a plain tap now starts ACTION_VIEW instead of marking a cell, which
        // shows that the delete ended selection.
        tap(screen, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        // Repeats the check after hiding b.
        select(screen, "b.mp4");
        menu(screen, R.id.menuMoveToHidden);
        tap(screen, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(View.INVISIBLE, editButton(screen).getVisibility());
    }

    @Test
    public void videoAlbumHideMovesVideosToHiddenScreen() throws Exception {
        File clips = videos("Movies/Clips", ABC_MP4);
        VideoListByAlbumActivity screen = open(VideoListByAlbumActivity.class, "Clips");
        select(screen, "a.mp4", "c.mp4");
        menu(screen, R.id.menuMoveToHidden);

        assertEquals(List.of("a.mp4", "c.mp4"), files(Glob.fileHiddenVideoFolder));
        assertEquals(List.of("b.mp4"), files(clips));
        assertEquals(List.of("b.mp4"), shown(screen));
        assertEquals(List.of("a.mp4", "c.mp4"), sorted(shown(open(HiddenVideoActivity.class, null))));
    }

    @Test
    public void videoAlbumTapOutsideSelectionViewsThatVideo() throws Exception {
        File clips = videos("Movies/Clips", ABC_MP4);
        VideoListByAlbumActivity screen = open(VideoListByAlbumActivity.class, "Clips");
        tap(screen, 1);

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(new File(clips, "b.mp4").getAbsolutePath(), intent.getData().getPath());
        assertEquals("video/*", intent.getType());
    }

    @Test
    public void hiddenImagesUnHideReturnsPicturesToAppFolderAlbum() throws Exception {
        pictures("Gallery/.HiddenImages", ABC_PNG);
        HiddenImagesActivity screen = open(HiddenImagesActivity.class, null);
        select(screen, "a.png", "c.png");
        // On the hidden screen the hide item reads UnHide and moves the selected files back into
        // Gallery, the folder above .HiddenImages.
        PopupMenu popup = menu(screen, R.id.menuMoveToHidden);

        assertEquals("UnHide", popup.getMenu().findItem(R.id.menuMoveToHidden).getTitle().toString());
        assertEquals(List.of("a.png", "c.png"), files(TestMedia.folder("Gallery")));
        assertEquals(List.of("b.png"), files(Glob.fileHiddenImageFolder));
        assertEquals(List.of("b.png"), shown(screen));
        // An album opened with the name Gallery shows the returned pictures.
        assertEquals(List.of("a.png", "c.png"), shown(open(ImageListByAlbumActivity.class, "Gallery")));
    }

    @Test
    public void hiddenImagesDeleteNoOnlyClearsSelection() throws Exception {
        pictures("Gallery/.HiddenImages", ABC_PNG);
        HiddenImagesActivity screen = open(HiddenImagesActivity.class, null);
        select(screen, "a.png", "c.png");
        menu(screen, R.id.menuDelete);
        // This screen asks with the platform AlertDialog, so the platform shadow finds it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(List.of("a.png", "b.png", "c.png"), files(Glob.fileHiddenImageFolder));
        // All three files remain, no marks show and the edit button is hidden: No ends selection
        // without deleting anything.
        assertEquals(3, shown(screen).size());
        assertEquals(List.of(false, false, false), checks(screen));
        assertEquals(View.INVISIBLE, editButton(screen).getVisibility());
    }

    @Test
    public void hiddenImagesActionsWithNothingSelectedOnlyAnswerWithMessage() throws Exception {
        pictures("Gallery/.HiddenImages", "a.png b.png");
        HiddenImagesActivity screen = open(HiddenImagesActivity.class, null);
        // A long press then a tap on the same cell leaves selection mode on with nothing marked.
        longPress(screen, 0);
        tap(screen, 0);
        // Each action answers with its own text; move and copy differ only in the case of
        // "images".
        Object[][] cases = {{R.id.menuMove, "Select some images."}, {R.id.menuCopy, "Select some Images."},
                {R.id.menuDelete, "Please Select Image First"}, {R.id.menuMoveToHidden, "Please Select Image First"},
                {R.id.menuShare, "Please Select Image First"}};
        for (Object[] c : cases) {
            // Reset so that each toast checked belongs to its own action.
            ShadowToast.reset();
            menu(screen, (Integer) c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // No dialog or activity was opened and no file moved or left the hidden folder.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(List.of("a.png", "b.png"), files(Glob.fileHiddenImageFolder));
        assertEquals(List.of(), files(TestMedia.folder("Gallery")));
        assertEquals(2, shown(screen).size());
    }

    @Test
    public void hiddenVideosUnHideReturnsVideosToAppFolderAlbum() throws Exception {
        videos("Gallery/.HiddenVideos", ABC_MP4);
        HiddenVideoActivity screen = open(HiddenVideoActivity.class, null);
        select(screen, "a.mp4", "c.mp4");
        // Same as for images: UnHide sends the videos back to Gallery, and the album named Gallery
        // lists them.
        PopupMenu popup = menu(screen, R.id.menuMoveToHidden);

        assertEquals("UnHide", popup.getMenu().findItem(R.id.menuMoveToHidden).getTitle().toString());
        assertEquals(List.of("a.mp4", "c.mp4"), files(TestMedia.folder("Gallery")));
        assertEquals(List.of("b.mp4"), files(Glob.fileHiddenVideoFolder));
        assertEquals(List.of("b.mp4"), shown(screen));
        assertEquals(List.of("a.mp4", "c.mp4"), shown(open(VideoListByAlbumActivity.class, "Gallery")));
    }

    @Test
    public void hiddenVideosMoveSendsVideosToChosenFolderAndGridDropsThem() throws Exception {
        videos("Gallery/.HiddenVideos", ABC_MP4);
        File dest = TestMedia.folder("Dest");
        HiddenVideoActivity screen = open(HiddenVideoActivity.class, null);
        select(screen, "a.mp4", "c.mp4");
        // Move from the hidden screen goes through the same chooser as the album screens.
        menu(screen, R.id.menuMove);
        choose(dest);

        assertEquals(List.of("a.mp4", "c.mp4"), files(dest));
        assertEquals(List.of("b.mp4"), files(Glob.fileHiddenVideoFolder));
        assertEquals(List.of("b.mp4"), shown(screen));
    }
}
