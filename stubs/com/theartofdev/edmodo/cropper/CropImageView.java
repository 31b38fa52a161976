// Replacement for the cropper library's view, which is not served here: it holds the picture,
// turns it, and crops the largest centred area of a fixed ratio, or the whole picture when free.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixedAspectRatio;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A new rotated bitmap replaces the held one, so a bitmap must have been set first.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public Bitmap getCroppedImage() {
        if (!fixedAspectRatio) {
            // When the ratio is free, the whole picture comes back uncropped, whereas the library
            // returns only the area inside the user's crop window.
            return bitmap;
        }
        // The crop is the largest centred rectangle of the ratio, ignoring any window the user
        // moved. For 100×60 at 4:3, width is min(100, 80) = 80 and height 60, taken from offset
        // (10, 0). Integer division rounds down: 16:9 on 100×100 gives 100×56.
        int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectRatioX / aspectRatioY);
        int height = width * aspectRatioY / aspectRatioX;
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }
}
