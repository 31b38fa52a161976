/*
 * Robolectric tests of the frame editors. done runs the gallery pick, square crop and done button
 * in ChooseOption and returns the intent it starts; open builds the given editor from that intent,
 * so Imageselection and DpActivity are tried on the same saved crop. The tests check the saved
 * crop, dragging, frame choice and sharing.
 */
package com.dalladex.NewYearFrames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    /** Crops a gallery picture in ChooseOption, presses done and returns the editor it opens. */
    private static Intent done(String category) throws Exception {
        // The 200 x 100 picture fits as 320 x 160, and the square button trims it to 160 x 160
        // before done saves it.
        ChooseOption activity = ChooseOptionTest.pickFromGallery(category, TestSupport.png(200, 100));
        activity.findViewById(R.id.square).performClick();
        activity.findViewById(R.id.done).performClick();
        TestSupport.idle(400);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Imageselection open(Intent intent, Class<? extends Imageselection> editor) {
        Imageselection activity = Robolectric.buildActivity(editor, intent).setup().get();
        TestSupport.idle(0);
        return activity;
    }

    private static int frameColour(Imageselection activity) {
        Bitmap frame = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.frame)).getDrawable()).getBitmap();
        // Samples one pixel of the shown frame bitmap, at (50, 3), to tell frames apart by colour.
        return frame.getPixel(50, 3);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event at (x, y) and dispatches it through the view's normal
        // touch path, reaching the frame area's listener.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void doneSavesTheCropAndOpensTheEditorOfTheSection() throws Exception {
        Intent frames = done("frames");
        assertEquals(Imageselection.class.getName(), frames.getComponent().getClassName());
        assertEquals("frames", frames.getStringExtra("category"));
        // Reads temp_img.png from the directory in image_Uri, the same place Imageselection
        // decodes from.
        Bitmap saved = BitmapFactory.decodeFile(new File(frames.getStringExtra("image_Uri"), "temp_img.png").getPath());
        assertEquals(160, saved.getWidth());
        assertEquals(160, saved.getHeight());

        Intent dp = done("frames1");
        // Section "frames1" is routed to DpActivity, "frames" to Imageselection.
        assertEquals(DpActivity.class.getName(), dp.getComponent().getClassName());
        assertEquals("frames1", dp.getStringExtra("category"));
    }

    @Test
    public void aDragMovesThePhotoByTheFingersTravel() throws Exception {
        Imageselection activity = open(done("frames"), Imageselection.class);
        View area = activity.findViewById(R.id.rel);
        // Trace: down at (100,100), then moves of (10,20) and (20,30) add up to (30,50); the move
        // after the lift is not applied, so the matrix keeps 30 and 50.
        touch(area, MotionEvent.ACTION_DOWN, 100, 100);
        touch(area, MotionEvent.ACTION_MOVE, 110, 120);
        touch(area, MotionEvent.ACTION_MOVE, 130, 150);
        touch(area, MotionEvent.ACTION_UP, 130, 150);
        touch(area, MotionEvent.ACTION_MOVE, 200, 200);

        float[] values = new float[9];
        ((ImageView) activity.findViewById(R.id.photo)).getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(50f, values[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void eachEditorShowsItsOwnFramesAndTheChosenOne() throws Exception {
        Intent edit = done("frames");
        Imageselection frames = open(edit, Imageselection.class);
        assertEquals(0xFFE53935, frameColour(frames));
        ((LinearLayout) frames.findViewById(R.id.frame_list)).getChildAt(2).performClick();
        assertEquals(0xFF1E88E5, frameColour(frames));

        // The same intent is reused, so the two editors differ only by framePrefix.
        Imageselection dp = open(edit, DpActivity.class);
        // DpActivity finds three dp_ drawables and shows the first one found.
        assertEquals(3, ((LinearLayout) dp.findViewById(R.id.frame_list)).getChildCount());
        assertEquals(0xFFFDD835, frameColour(dp));
    }

    @Test
    public void shareSavesTheFramedPictureAndOpensShareImage() throws Exception {
        Imageselection activity = open(done("frames1"), DpActivity.class);
        // The first MediaStore insert is expected to get id 1, so a stream is registered there to
        // capture the PNG.
        Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(saved, written);

        activity.findViewById(R.id.share).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), started.getComponent().getClassName());
        assertEquals(saved.toString(), started.getStringExtra("imageToShare_uri"));
        assertEquals("frames1", started.getStringExtra("category"));
        Bitmap png = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
        // The PNG has the frame area's size, 300 x 300 here.
        assertEquals(300, png.getWidth());
        assertEquals(300, png.getHeight());
    }
}
