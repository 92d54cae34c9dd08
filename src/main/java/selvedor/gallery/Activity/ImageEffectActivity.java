/*
 * Applies a grey, sepia or negative colour matrix to a picture read from the "image_path" extra
 * and saves the result as a new JPEG next to it. Each effect button runs applyEffect on
 * originalBitmap, so effects replace one another rather than stacking, and the result is kept in
 * currentBitmap for the save button. saveBeside is static and package-visible because CropActivity
 * uses it to write its cut-out the same way. Saving before any effect writes an unchanged copy,
 * since currentBitmap starts as the original.
 */
package selvedor.gallery.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import selvedor.gallery.R;

public class ImageEffectActivity extends AppCompatActivity implements View.OnClickListener {

    //View
    private ImageView ivEffectImage;
    private Button btnGrey, btnSepia, btnNegative, btnSave;
    //Image
    private String strImagePath;
    /**
     * Never changed after onCreate; every effect starts from it.
     */
    private Bitmap originalBitmap;
    /**
     * The bitmap on screen and the one Save writes.
     */
    private Bitmap currentBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_effect);

        // call method
        bindView();
        strImagePath = getIntent().getStringExtra("image_path");
        originalBitmap = BitmapFactory.decodeFile(strImagePath);
        currentBitmap = originalBitmap;
        ivEffectImage.setImageBitmap(originalBitmap);
    }

    // *********************************** OWN CREATED METHOD **************************************
    // find View
    private void bindView() {
        ivEffectImage = findViewById(R.id.ivEffectImage);
        btnGrey = findViewById(R.id.btnGrey);
        btnSepia = findViewById(R.id.btnSepia);
        btnNegative = findViewById(R.id.btnNegative);
        btnSave = findViewById(R.id.btnSave);
        btnGrey.setOnClickListener(this);
        btnSepia.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    // runs each pixel of the original picture through the colour matrix into a new bitmap, and
    // shows it
    private void applyEffect(ColorMatrix colorMatrix) {
        // The matrix is applied pixel by pixel in code, not as a view filter, so the result is a
        // real bitmap that can be written to a file.
        int width = originalBitmap.getWidth(), height = originalBitmap.getHeight();
        int[] pixels = new int[width * height];
        originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] m = colorMatrix.getArray();
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]), g = Color.green(pixels[i]), b = Color.blue(pixels[i]), a = Color.alpha(pixels[i]);
            // The array is a 4x5 matrix stored row by row, so the red, green, blue and alpha rows
            // start at 0, 5, 10 and 15; Color.argb takes alpha first, hence row 15 leads.
            pixels[i] = Color.argb(channel(m, 15, r, g, b, a), channel(m, 0, r, g, b, a), channel(m, 5, r, g, b, a), channel(m, 10, r, g, b, a));
        }
        currentBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ivEffectImage.setImageBitmap(currentBitmap);
    }

    // one output channel: a row of the 4x5 matrix applied to r, g, b, a and the offset
    private static int channel(float[] m, int row, int r, int g, int b, int a) {
        // Each result is rounded and clamped to 0..255. For the negative matrix, a red of 200
        // gives -1*200 + 255 = 55; an offset pushing past 255 is cut back to 255.
        return Math.max(0, Math.min(255, Math.round(m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4])));
    }

    private ColorMatrix greyMatrix() {
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 gives the red, green and blue rows the same weights, so all three channels
        // become one brightness value.
        colorMatrix.setSaturation(0);
        return colorMatrix;
    }

    private ColorMatrix sepiaMatrix() {
        // grey first, then tint towards brown
        ColorMatrix colorMatrix = greyMatrix();
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1f, 0.95f, 0.82f, 1f);
        // postConcat applies the tint after the grey step. A grey value of 100 ends as red 100,
        // green 95 and blue 82.
        colorMatrix.postConcat(tint);
        return colorMatrix;
    }

    private ColorMatrix negativeMatrix() {
        // Each colour becomes 255 minus itself while the last row passes alpha through unchanged.
        return new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
    }

    // writes a picture as a new jpeg beside the original (also used by CropActivity), has it
    // scanned and closes the screen
    static void saveBeside(Activity activity, String strImagePath, String strSuffix, Bitmap bitmap) {
        File original = new File(strImagePath);
        String strName = original.getName();
        // Only the last extension is removed, and a name whose only dot is its first character is
        // kept whole.
        int dot = strName.lastIndexOf('.');
        if (dot > 0)
            strName = strName.substring(0, dot);
        // For example, DCIM/photo.png with suffix "_crop_" becomes DCIM/photo_crop_<millis>.jpg;
        // the timestamp keeps repeated saves from sharing a name unless they land in the same
        // millisecond.
        File file = new File(original.getParentFile(), strName + strSuffix + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Something Went Wrong...", Toast.LENGTH_SHORT).show();
            // On a failed write the screen stays open, so the user can try again.
            return;
        }
        // The scan adds the new file to the media store, so the album lists can find it.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
        Toast.makeText(activity, "Saved " + file.getName(), Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    // ******************************** MUST IMPLEMENT METHOD ***************************************

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGrey:
                applyEffect(greyMatrix());
                break;
            case R.id.btnSepia:
                applyEffect(sepiaMatrix());
                break;
            case R.id.btnNegative:
                applyEffect(negativeMatrix());
                break;
            case R.id.btnSave:
                saveBeside(this, strImagePath, "_effect_", currentBitmap);
                break;
        }
    }
}
