/*
 * Checks the main screen's navigation drawer, its back-to-exit flow and the playback video view's
 * listener under Robolectric. Drawer items either swap the fragment in content_frame or start
 * another screen, which is read as the next started intent. page() idles the main looper first so
 * that fragment transactions have run. Back from the main screen starts the exit screen and
 * finishes main, where No starts main again and Yes only closes.
 */
package selvedor.gallery;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.appnext.d.PlaybackVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import selvedor.gallery.Activity.LockActivity;
import selvedor.gallery.Activity.Main2Activity;
import selvedor.gallery.Activity.SetPasswordActivity;
import selvedor.gallery.Fragment.HiddenFilesFragment;
import selvedor.gallery.Fragment.ImagesFolderFragment;
import selvedor.gallery.Fragment.VideosFragment;
import selvedor.gallery.SplashExit.BackActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Idling first lets a pending fragment transaction commit, so the lookup sees the page just
     * chosen.
     */
    private Fragment page(Main2Activity activity) {
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void startsOnImagesAndEachDrawerItemOpensItsPageOrScreen() {
        Main2Activity activity = Robolectric.setupActivity(Main2Activity.class);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Five items: three swap pages and two start other screens.
        assertEquals(5, menu.size());
        assertEquals("Images", activity.getSupportActionBar().getTitle());
        assertEquals(ImagesFolderFragment.class, page(activity).getClass());

        menu.performIdentifierAction(R.id.menuVideos, 0);
        assertEquals(VideosFragment.class, page(activity).getClass());
        assertEquals("Videos", activity.getSupportActionBar().getTitle());
        menu.performIdentifierAction(R.id.menuHiddenFiles, 0);
        assertEquals(HiddenFilesFragment.class, page(activity).getClass());
        menu.performIdentifierAction(R.id.menuImages, 0);
        assertEquals(ImagesFolderFragment.class, page(activity).getClass());

        // These items start activities instead of swapping pages; the shadow returns each started
        // intent in order.
        menu.performIdentifierAction(R.id.menuSetPassword, 0);
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.menuForgotPassword, 0);
        assertEquals(LockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensTheExitScreenWhoseNoReturnsAndYesCloses() {
        Main2Activity activity = Robolectric.setupActivity(Main2Activity.class);
        activity.onBackPressed();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackActivity.class.getName(), exit.getComponent().getClassName());
        // Main finishes as the exit screen starts, so No has to start main anew.
        assertTrue(activity.isFinishing());

        // Built from the same intent twice so that No and Yes are each tried on a fresh exit
        // screen.
        BackActivity back = Robolectric.buildActivity(BackActivity.class, exit).setup().get();
        back.findViewById(R.id.btnNo).performClick();
        assertEquals(Main2Activity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());

        back = Robolectric.buildActivity(BackActivity.class, exit).setup().get();
        back.findViewById(R.id.btnYes).performClick();
        assertTrue(back.isFinishing());
        // Yes starts nothing; it only finishes.
        assertEquals(null, shadowOf(back).getNextStartedActivity());
    }

    @Test
    public void playbackVideoViewTellsItsListenerOfEachStartAndPause() {
        // Records callbacks in order, so start, pause, start must give play, pause, play with
        // nothing extra or missing.
        final List<String> events = new ArrayList<>();
        // Made from the application context, with no activity around it.
        PlaybackVideoView videoView = new PlaybackVideoView(RuntimeEnvironment.getApplication());
        videoView.setPlaybackListener(new PlaybackVideoView.PlaybackListener() {
            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onPlay() {
                events.add("play");
            }
        });
        videoView.start();
        videoView.pause();
        videoView.start();
        assertEquals(List.of("play", "pause", "play"), events);
    }
}
