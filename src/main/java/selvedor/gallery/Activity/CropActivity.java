/*
 * Lets the user drag a rectangle over a picture, decoded from the file path in the intent, and
 * saves that area as a new JPEG. Touches on CropImageView reach onTouch, which turns the drag's
 * two corners into bitmap pixels with toBitmapRect, stores the result in cropRect and hands the
 * same Rect to the view, which maps it back to view coordinates to draw the outline. Save passes
 * the cut-out bitmap to ImageEffectActivity.saveBeside, which writes the file and closes the
 * screen. Before the first drag cropRect is null, so saving only shows a hint.
 */
package selvedor.gallery.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;


import selvedor.gallery.R;

public class CropActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    //View
    private CropImageView ivCropImage;
    private Button btnSave;
    //Image
    private String strImagePath;
    private Bitmap bitmap;
    // area to keep, in bitmap pixels; null until the user drags
    private Rect cropRect;
    /**
     * Where the finger went down, in view coordinates; every later move or lift measures its
     * rectangle from this point.
     */
    private float startX, startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // call method
        bindView();
        strImagePath = getIntent().getStringExtra("image_Uri");
        bitmap = BitmapFactory.decodeFile(strImagePath);
        // no density scaling, so drawable coordinates are bitmap pixels
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        ivCropImage.setImageBitmap(bitmap);
    }

    // *********************************** OWN CREATED METHOD **************************************
    // find View
    private void bindView() {
        ivCropImage = findViewById(R.id.ivCropImage);
        btnSave = findViewById(R.id.btnSave);
        ivCropImage.setOnTouchListener(this);
        btnSave.setOnClickListener(this);
    }

    // maps the two view points to a rectangle in the bitmap, clamped to its size
    private Rect toBitmapRect(float x1, float y1, float x2, float y2) {
        // The image matrix places the drawable inside the padding, so the padding is removed
        // before the matrix is undone.
        float[] pts = {x1 - ivCropImage.getPaddingLeft(), y1 - ivCropImage.getPaddingTop(),
                x2 - ivCropImage.getPaddingLeft(), y2 - ivCropImage.getPaddingTop()};
        Matrix inverse = new Matrix();
        // Undoing the image matrix maps view points back to bitmap pixels. For example, a 400x300
        // bitmap shown at scale 0.5 with no padding or shift turns a drag from (10,20) to
        // (110,220) into (20,40) to (220,440).
        ivCropImage.getImageMatrix().invert(inverse);
        inverse.mapPoints(pts);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Taking min and max lets the drag go in any direction, and clamping keeps the rectangle
        // inside the bitmap; in the example the bottom 440 becomes 300, giving
        // Rect(20,40,220,300).
        int left = Math.round(Math.max(0, Math.min(w, Math.min(pts[0], pts[2]))));
        int right = Math.round(Math.max(0, Math.min(w, Math.max(pts[0], pts[2]))));
        int top = Math.round(Math.max(0, Math.min(h, Math.min(pts[1], pts[3]))));
        int bottom = Math.round(Math.max(0, Math.min(h, Math.max(pts[1], pts[3]))));
        return new Rect(left, top, right, bottom);
    }

    // writes the marked area as a new jpeg beside the original
    private void saveCrop() {
        // A drag with no width or height gives an empty Rect, and Bitmap.createBitmap throws on a
        // zero width or height, so this check comes first.
        if (cropRect == null || cropRect.isEmpty()) {
            Toast.makeText(this, "Select the area to keep first", Toast.LENGTH_SHORT).show();
            return;
        }
        // Because toBitmapRect clamps every edge, the rectangle always lies inside the bitmap and
        // passes createBitmap's bounds check.
        ImageEffectActivity.saveBeside(this, strImagePath, "_crop_", Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height()));
    }

    // ******************************** MUST IMPLEMENT METHOD ***************************************

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                saveCrop();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the start is kept here; no rectangle exists until the finger moves.
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The rectangle is rebuilt on every move, so the outline follows the finger, and
                // the lift fixes the final area.
                cropRect = toBitmapRect(startX, startY, event.getX(), event.getY());
                ivCropImage.setCropRect(cropRect);
                break;
        }
        // Returning true, above all for ACTION_DOWN, is what keeps the move and lift events of the
        // gesture coming to this listener.
        return true;
    }

    // ImageView that outlines the area to keep over the picture
    public static class CropImageView extends ImageView {
        private final Paint paint = new Paint();
        private Rect cropRect;

        /**
         * The (Context, AttributeSet) constructor is the one the layout inflater calls when
         * activity_crop declares this view.
         */
        public CropImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        public void setCropRect(Rect cropRect) {
            this.cropRect = cropRect;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (cropRect != null) {
                // back from bitmap to view coordinates
                RectF rect = new RectF(cropRect);
                // This reverses toBitmapRect: the image matrix maps bitmap pixels to the content
                // area, then the padding is added back.
                getImageMatrix().mapRect(rect);
                rect.offset(getPaddingLeft(), getPaddingTop());
                canvas.drawRect(rect, paint);
            }
        }
    }
}
