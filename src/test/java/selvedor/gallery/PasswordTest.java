/*
 * Covers the password that guards the hidden screens: setting it, entering it on the HiddenFiles
 * page and replacing it with the security number. drawer() and openHidden() drive the main screen.
 * When a password is stored, tapping a hidden folder shows a dialog whose EditText is filled and
 * confirmed, and the screen it starts, or null, is returned. Robolectric gives each test fresh
 * preferences, so tests that need a stored password call setPassword() first.
 */
package selvedor.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import selvedor.gallery.Activity.HiddenImagesActivity;
import selvedor.gallery.Activity.HiddenVideoActivity;
import selvedor.gallery.Activity.LockActivity;
import selvedor.gallery.Activity.Main2Activity;
import selvedor.gallery.Activity.SetPasswordActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * The main screen opened last; openHidden() clicks on it and reads its started intents.
     */
    private Main2Activity main;

    /** Opens the main screen and picks a drawer item; returns the screen it starts, if any. */
    private Intent drawer(int item) {
        // A new main screen per call, so the drawer reflects whatever password is stored at that
        // moment.
        main = Robolectric.setupActivity(Main2Activity.class);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(getMainLooper()).idle();
        // Null when the item only swaps a page, as HiddenFiles does.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps a hidden folder on the HiddenFiles page, answering the password dialog if one shows. */
    private Intent openHidden(int button, String password) {
        // The HiddenFiles page has to be showing for the folder buttons to exist.
        drawer(R.id.menuHiddenFiles);
        main.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null password means no dialog is expected, the case with no password stored.
        if (password != null) {
            ((EditText) shadowOf(dialog).getView()).setText(password);
            // Confirming checks the entry against the stored password; a wrong one toasts and
            // starts nothing, so the return is null.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        } else {
            assertNull(dialog);
        }
        return shadowOf(main).getNextStartedActivity();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The field's error text, or null when it has none.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Fills new and confirm with the same password plus a security number, and requires success,
     * seen as the screen finishing.
     */
    private static void setPassword(String password, String number) {
        // Built with a bare intent rather than one from the drawer.
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class, new Intent()).setup().get();
        type(activity, R.id.etNewEnterPassword, password);
        type(activity, R.id.etConfirmEnterPassword, password);
        type(activity, R.id.etSecurityNumber, number);
        activity.findViewById(R.id.btnSetNewPassword).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoPasswordHiddenFilesOpenAtOnce() {
        assertEquals(HiddenImagesActivity.class.getName(), openHidden(R.id.btnHiddenImages, null).getComponent().getClassName());
        assertEquals(HiddenVideoActivity.class.getName(), openHidden(R.id.btnHiddenVideos, null).getComponent().getClassName());
    }

    @Test
    public void setPasswordChecksEachFieldThenStoresThePasswordThatHiddenFilesAskFor() {
        Intent intent = drawer(R.id.menuSetPassword);
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        Button btnSet = activity.findViewById(R.id.btnSetNewPassword);
        assertEquals("SET", btnSet.getText().toString());

        // "123" is rejected on the new password field, while "1234" passes below.
        type(activity, R.id.etNewEnterPassword, "123");
        btnSet.performClick();
        assertEquals("Enter Proper Field", error(activity, R.id.etNewEnterPassword));
        type(activity, R.id.etNewEnterPassword, "1234");
        // Confirm is checked on its own first: "12" gives a field error, while "4321" gets past
        // this check even though it differs from the password.
        type(activity, R.id.etConfirmEnterPassword, "12");
        btnSet.performClick();
        assertEquals("Enter Proper Field", error(activity, R.id.etConfirmEnterPassword));
        type(activity, R.id.etConfirmEnterPassword, "4321");
        // The security number "99" is rejected and "9999" accepted.
        type(activity, R.id.etSecurityNumber, "99");
        btnSet.performClick();
        assertEquals("Enter Proper Number", error(activity, R.id.etSecurityNumber));
        type(activity, R.id.etSecurityNumber, "9999");
        btnSet.performClick();
        // Once every field passes, password and confirm are compared: 1234 against 4321 gives a
        // toast, not a field error, and the screen stays open.
        assertEquals("Password doesn't match", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        type(activity, R.id.etConfirmEnterPassword, "1234");
        btnSet.performClick();
        assertTrue(activity.isFinishing());

        // The stored password is 1234, so 4321 is refused at the hidden images while 1234 opens
        // the hidden videos.
        assertNull(openHidden(R.id.btnHiddenImages, "4321"));
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertEquals(HiddenVideoActivity.class.getName(), openHidden(R.id.btnHiddenVideos, "1234").getComponent().getClassName());
    }

    @Test
    public void forgotPasswordTakesTheSecurityNumberThenReplacesThePassword() {
        setPassword("1234", "5555");
        // once a password is stored, the drawer no longer offers Set Password
        main = Robolectric.setupActivity(Main2Activity.class);
        assertFalse(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menuSetPassword).isVisible());

        // At first only the security number is offered; the new-password container appears after
        // the right number.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, drawer(R.id.menuForgotPassword)).setup().get();
        View etNewContainer = lock.findViewById(R.id.etNewEnterPasswordContainer);
        assertEquals(View.GONE, etNewContainer.getVisibility());
        // 5556 is one off the stored 5555.
        type(lock, R.id.etSecurityNumber, "5556");
        lock.findViewById(R.id.btnSetNewPassword).performClick();
        assertEquals("Incorrect Security Number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, etNewContainer.getVisibility());

        type(lock, R.id.etSecurityNumber, "5555");
        lock.findViewById(R.id.btnSetNewPassword).performClick();
        assertEquals(View.VISIBLE, etNewContainer.getVisibility());
        type(lock, R.id.etNewEnterPassword, "8888");
        // Mismatching entries give a toast and keep the screen open.
        type(lock, R.id.etConfirmEnterPassword, "8880");
        lock.findViewById(R.id.btnSetNewPassword).performClick();
        assertEquals("Enter Proper Password", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        type(lock, R.id.etConfirmEnterPassword, "8888");
        lock.findViewById(R.id.btnSetNewPassword).performClick();
        assertTrue(lock.isFinishing());
        // Success returns to main and stores 8888 under MY_PASSWORD in MY_PREF, replacing 1234.
        assertEquals(Main2Activity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertEquals("8888", RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getString("MY_PASSWORD", ""));

        // The old password no longer opens the hidden images; only the new one does.
        assertNull(openHidden(R.id.btnHiddenImages, "1234"));
        assertEquals(HiddenImagesActivity.class.getName(), openHidden(R.id.btnHiddenImages, "8888").getComponent().getClassName());
    }

    @Test
    public void forgotPasswordStillOffersTheNewPasswordFieldAfterTheScreenIsTurned() {
        setPassword("1234", "5555");
        ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class, drawer(R.id.menuForgotPassword)).setup();
        type(controller.get(), R.id.etSecurityNumber, "5555");
        controller.get().findViewById(R.id.btnSetNewPassword).performClick();
        // Recreating the activity, as on rotation, loses the shown state, so the number is entered
        // again and both new-password fields must still appear.
        LockActivity lock = controller.recreate().get();
        type(lock, R.id.etSecurityNumber, "5555");
        lock.findViewById(R.id.btnSetNewPassword).performClick();
        // isShown needs every parent visible too, so the container must also be showing.
        assertTrue(lock.findViewById(R.id.etNewEnterPassword).isShown());
        assertTrue(lock.findViewById(R.id.etConfirmEnterPassword).isShown());
    }
}
