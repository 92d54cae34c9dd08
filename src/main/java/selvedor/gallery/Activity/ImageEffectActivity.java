package selvedor.gallery.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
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
    private Bitmap originalBitmap;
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

    // draws the original picture through the colour matrix onto a new bitmap and shows it
    private void applyEffect(ColorMatrix colorMatrix) {
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        currentBitmap = bitmap;
        ivEffectImage.setImageBitmap(currentBitmap);
    }

    private ColorMatrix greyMatrix() {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        return colorMatrix;
    }

    private ColorMatrix sepiaMatrix() {
        // grey first, then tint towards brown
        ColorMatrix colorMatrix = greyMatrix();
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1f, 0.95f, 0.82f, 1f);
        colorMatrix.postConcat(tint);
        return colorMatrix;
    }

    private ColorMatrix negativeMatrix() {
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
        int dot = strName.lastIndexOf('.');
        if (dot > 0)
            strName = strName.substring(0, dot);
        File file = new File(original.getParentFile(), strName + strSuffix + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Something Went Wrong...", Toast.LENGTH_SHORT).show();
            return;
        }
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
