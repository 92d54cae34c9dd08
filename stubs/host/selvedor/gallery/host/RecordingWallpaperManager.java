// Host stand-in: the device's wallpaper service, as a Robolectric shadow of WallpaperManager that
// keeps the last bitmap set. Robolectric's own shadow cannot load on SDK 35 (its methods name
// android.app.wallpaper.WallpaperDescription, an SDK 36 class).
package selvedor.gallery.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class RecordingWallpaperManager {

    /** The wallpaper last set, or null. */
    public static Bitmap bitmap;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCrop, boolean allowBackup, int which) {
        bitmap = fullImage;
        return 1;
    }

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
    }
}
