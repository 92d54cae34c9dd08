/*
 * Drives ViewImageActivity under Robolectric over three one-colour PNGs in Pictures/Trip, which
 * are written fresh before each test once TestMedia.setUp has pointed the app's hidden folders at
 * this test's storage. open builds the activity from an intent that lists the files as Album
 * paths. The helpers open the popup menu, confirm dialogs, read the pager page and advance the
 * main looper clock. Each test checks the screen and the files on disk, and the effects and crop
 * tests follow the started intent into those activities. shownPath itself picks the Effects item,
 * so a test that inspects a started intent reads it before calling shownPath.
 */
package selvedor.gallery;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import selvedor.gallery.Activity.CropActivity;
import selvedor.gallery.Activity.ImageEffectActivity;
import selvedor.gallery.Activity.ViewImageActivity;
import selvedor.gallery.Model.Album;
import selvedor.gallery.host.RecordingWallpaperManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewImageTest {

    /**
     * Paths in creation order, and open passes them in this order, so index i is pager position i;
     * a test that needs a fourth file adds it before open.
     */
    private final List<File> files = new ArrayList<>();
    /**
     * Kept so that a test can drive the lifecycle itself, as the destroy test does with pause,
     * stop and destroy.
     */
    private ActivityController<ViewImageActivity> controller;
    private ViewImageActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs first so the hidden folders exist and the "media" provider is registered before any
        // activity queries it.
        TestMedia.setUp();
        // The sizes and colours differ so each file can be told apart: b's 60x50 blue returns as
        // the wallpaper, c's 4:1 shape is checked on the pager, and a's colour is inverted by the
        // effects test.
        files.add(TestMedia.picture("Pictures/Trip", "a.png", 40, 30, Color.rgb(200, 100, 50)));
        files.add(TestMedia.picture("Pictures/Trip", "b.png", 60, 50, Color.BLUE));
        files.add(TestMedia.picture("Pictures/Trip", "c.png", 80, 20, Color.GREEN));
    }

    private void open(int position) {
        // The activity reads Album objects from the "imageList" extra, so each path is wrapped;
        // setup() runs create, start and resume, so the views exist when open returns.
        ArrayList<Album> list = new ArrayList<>();
        for (File file : files) {
            Album album = new Album();
            album.strImagePath = file.getAbsolutePath();
            list.add(album);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)
                .putExtra("imageList", list).putExtra("position", position);
        controller = Robolectric.buildActivity(ViewImageActivity.class, intent).setup();
        activity = controller.get();
    }

    private void menu(int itemId) {
        // Clicking the more icon builds the PopupMenu, and idling lets it appear; the listener is
        // then called directly with the item, as a tap would. The id must be in that menu, or
        // findItem gives null.
        activity.findViewById(R.id.ivMoreForSingleImage).performClick();
        shadowOf(getMainLooper()).idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private void yes() {
        // Presses the positive button of the newest AlertDialog, then idles so any work the click
        // posts has finished before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private int page() {
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /** The picture that the menu's actions act on, as the Effects item hands it on. */
    private String shownPath() {
        menu(R.id.menuEffects);
        // getNextStartedActivity takes the intent off the queue, so an intent started before this
        // call is read and lost here.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("image_path");
    }

    private void tick() {
        // One slide-show step: the slide-show test shows the page still unchanged at 2.9 s and
        // moved at 3.0 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private int thumbWidth(RecyclerView strip, int position) {
        // The enlarged thumbnail is recognised by its container's layout width; the position needs
        // a bound view holder, because findViewHolderForAdapterPosition returns null for one that
        // is not laid out.
        return strip.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.hlMainContainer).getLayoutParams().width;
    }

    @Test
    public void swipingEnlargesItsThumbnailAndTappingAThumbnailMovesThePager() throws Exception {
        open(0);
        RecyclerView strip = activity.findViewById(R.id.rvImageList);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        // Waits for Glide's bitmap in child 2, taken as page 2's view.
        Bitmap shown = ((GlideBitmapDrawable) TestMedia.loaded((ImageView) pager.getChildAt(2))).getBitmap();
        // c.png is 80 by 20, a ratio of 4:1, so however far it is scaled to fit, the width stays
        // four times the height.
        assertEquals("c.png is 80x20, fitted to the page", 4 * shown.getHeight(), shown.getWidth());
        // Only the current page's thumbnail is widened; the other two keep the same width.
        assertTrue(thumbWidth(strip, 2) > thumbWidth(strip, 0));
        assertEquals(thumbWidth(strip, 0), thumbWidth(strip, 1));

        // Tapping thumbnail 1 moves the pager to page 1, and the enlargement moves with it.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivImageIcon).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, page());
        assertTrue(thumbWidth(strip, 1) > thumbWidth(strip, 2));
    }

    @Test
    public void deleteRemovesTheFileAndShowsTheNextOneOrAfterTheLastTheFirst() throws Exception {
        // With a, b, c and d, deleting b leaves a, c, d, so page 1 now shows c (index 2); deleting
        // the last, d, then wraps to a.
        files.add(TestMedia.picture("Pictures/Trip", "d.png", 10, 10, Color.RED));
        open(1);
        menu(R.id.menuDelete);
        yes();
        assertFalse(files.get(1).exists());
        assertEquals(1, page());
        // The list shifted down after the removal, so the same position holds the next file.
        assertEquals(files.get(2).getAbsolutePath(), shownPath());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        menu(R.id.menuDelete);
        yes();
        assertFalse(files.get(3).exists());
        // d was last, so the view wraps to the first page, and the other two files stay on disk.
        assertEquals(0, page());
        assertEquals(files.get(0).getAbsolutePath(), shownPath());
        assertTrue(files.get(0).exists() && files.get(2).exists());
    }

    @Test
    public void slideShowMovesEveryThreeSecondsWrapsAndBackStopsItThenCloses() {
        open(0);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        View header = activity.findViewById(R.id.llTopHeaderContainer);
        menu(R.id.menuSlideShow);
        assertEquals(View.INVISIBLE, header.getVisibility());
        // The first step is due after 3 s: still page 1 at 2.9 s, page 2 at 3.0 s, then each tick
        // wraps 2 to 0 and moves on to 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(1, page());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, page());
        tick();
        assertEquals(0, page());
        tick();
        assertEquals(1, page());

        // The first back only stops the show and shows the header again; two more ticks leave the
        // page at 1, and a second back finishes.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, header.getVisibility());
        assertFalse(activity.isFinishing());
        tick();
        tick();
        assertEquals(1, page());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slideShowEndsWhenTheScreenIsDestroyed() {
        open(0);
        menu(R.id.menuSlideShow);
        // Once the activity is destroyed, no further step may run, so after 6 s the pager still
        // reads 0.
        controller.pause().stop().destroy();
        tick();
        tick();
        assertEquals(0, page());
    }

    @Test
    public void detailsShowNameFolderAndSizeOfTheShownPicture() {
        open(2);
        menu(R.id.menuDetails);
        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        File file = files.get(2);
        assertTrue(text, text.contains("c.png"));
        assertTrue(text, text.contains(file.getAbsolutePath()));
        // Formats the size with the same Formatter call, so the unit text matches what the dialog
        // shows.
        assertTrue(text, text.contains(Formatter.formatFileSize(activity, file.length())));
    }

    @Test
    public void renameGivesTheFileTheTypedNameAsJpgInItsFolder() {
        open(1);
        menu(R.id.menuRename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the name as offered, without its extension
        dialog.findViewById(R.id.btnRename).performClick();
        // Even the offered name comes back with a .jpg extension in the same folder.
        assertEquals(new File(files.get(1).getParentFile(), "b.jpg").getPath(), shownPath());
        menu(R.id.menuRename);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRenameFile)).setText("holiday");
        dialog.findViewById(R.id.btnRename).performClick();
        File renamed = new File(files.get(1).getParentFile(), "holiday.jpg");
        assertFalse(files.get(1).exists());
        assertTrue(renamed.exists());
        assertFalse(dialog.isShowing());
        // The toast text has to match exactly, ellipsis included.
        assertEquals("Rename File Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(renamed.getPath(), shownPath());
    }

    @Test
    public void shareOffersAChooserSendingTheScannedFile() {
        open(2);
        menu(R.id.menuShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The Uri is the one ShadowMediaScannerConnection hands back from scanFile, so this check
        // depends on that shadow calling back with Uri.fromFile.
        assertEquals(Uri.fromFile(files.get(2)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsWallpaperSetsTheShownPicture() {
        // The field is static and outlives a test, so it is cleared first.
        RecordingWallpaperManager.bitmap = null;
        open(1);
        // Runs AsyncTask work on the calling thread, so the wallpaper is set and the progress
        // dialog dismissed by the time the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        menu(R.id.menuSetAsWallpaper);
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        Bitmap wallpaper = RecordingWallpaperManager.bitmap;
        // b.png comes through at full size and colour: 60 by 50, blue.
        assertEquals(60, wallpaper.getWidth());
        assertEquals(50, wallpaper.getHeight());
        assertEquals(Color.BLUE, wallpaper.getPixel(0, 0));
    }

    private int shown(ImageEffectActivity effects) {
        ImageView view = effects.findViewById(R.id.ivEffectImage);
        // Pixel (1,1) of the bitmap the effect view currently shows.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void effectsChangeThePictureAndSaveWritesANewFileBesideIt() {
        open(0);
        menu(R.id.menuEffects);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEffectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(files.get(0).getAbsolutePath(), intent.getStringExtra("image_path"));
        ImageEffectActivity effects = Robolectric.buildActivity(ImageEffectActivity.class, intent).setup().get();
        int original = shown(effects);
        // PNG is lossless, so the exact starting colour is read back.
        assertEquals(Color.rgb(200, 100, 50), original);

        effects.findViewById(R.id.btnGrey).performClick();
        int grey = shown(effects);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        effects.findViewById(R.id.btnSepia).performClick();
        int sepia = shown(effects);
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        assertNotEquals(original, sepia);
        effects.findViewById(R.id.btnNegative).performClick();
        // 55, 155 and 205 are 255 minus 200, 100 and 50, the negative of the original and not of
        // the sepia result, so the effects do not stack.
        assertEquals(Color.rgb(55, 155, 205), shown(effects));

        effects.findViewById(R.id.btnSave).performClick();
        // The saved copy sits beside a.png with the a_effect_ prefix, and exactly one is written.
        File[] saved = files.get(0).getParentFile().listFiles((dir, name) -> name.startsWith("a_effect_"));
        assertEquals(1, saved.length);
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(40, written.getWidth());
        // Allows a difference of under 8 from the 205 shown on screen in the written blue.
        assertTrue(Math.abs(Color.blue(written.getPixel(5, 5)) - 205) < 8);
        assertTrue(effects.isFinishing());
    }

    @Test
    public void cropSavesTheDraggedAreaAsANewFileBesideThePicture() {
        open(1);
        menu(R.id.menuCrop);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ImageView view = crop.findViewById(R.id.ivCropImage);
        // The view must be laid out for its image matrix to map bitmap pixels to screen points.
        assertTrue(view.getWidth() > 0);
        // bitmap pixels (10,5) to (40,25) where the view shows them
        float[] pts = {10, 5, 40, 25};
        // mapPoints converts the two bitmap corners to view coordinates in place.
        view.getImageMatrix().mapPoints(pts);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pts[0], pts[1], 0));
        // The drag ends at bitmap (40,25), so the area is 40-10 by 25-5, the 30 by 20 checked
        // below.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (pts[0] + pts[2]) / 2, pts[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pts[2], pts[3], 0));
        crop.findViewById(R.id.btnSave).performClick();

        File[] saved = files.get(1).getParentFile().listFiles((dir, name) -> name.startsWith("b_crop_"));
        assertEquals(1, saved.length);
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(30, written.getWidth());
        assertEquals(20, written.getHeight());
        // Cropping writes a new b_crop_ file and leaves the source picture in place.
        assertTrue(files.get(1).exists());
    }
}
