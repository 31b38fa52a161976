/*
 * Lets the user place a cropped photo under a chosen frame and share the result. onCreate decodes
 * temp_img.png from the folder named by extra image_Uri, routes touches on the frame area through
 * MoveGestureDetector into photoMatrix, and fills a row of frame buttons from the drawables
 * framePrefix() plus 1, 2 and onward. Pressing share renders the frame area to a bitmap, stores it
 * with saveBitmap and hands the stored uri and the incoming category to ShareImage. Subclasses
 * change only framePrefix.
 */
package com.dalladex.NewYearFrames;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/** The cropped photo (temp_img.png in extra image_Uri) under a chosen frame, moved by a finger. */
public class Imageselection extends AppCompatActivity
{
    String category;
    ImageView photoView, frameView;
    View frameArea;
    /**
     * Holds the sum of all drag offsets; each move adds to it, so the photo stays where the last
     * drag left it.
     */
    final Matrix photoMatrix = new Matrix();
    MoveGestureDetector moveDetector;
    /**
     * Written by saveBitmap and read right after it by the share button, so the save must come
     * first.
     */
    Uri savedImageUri;

    /** The frames to choose from are the drawables named this and 1, 2, 3 and so on. */
    protected String framePrefix()
    {
        return "frame_";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageselection);
        category = getIntent().getStringExtra("category");
        photoView = findViewById(R.id.photo);
        frameView = findViewById(R.id.frame);
        frameArea = findViewById(R.id.rel);
        // image_Uri names a directory, not a file; the picture inside it is always temp_img.png.
        photoView.setImageBitmap(BitmapFactory.decodeFile(new File(getIntent().getStringExtra("image_Uri"), "temp_img.png").getPath()));

        moveDetector = new MoveGestureDetector(this, new MoveGestureDetector.OnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector detector) {
                // The delta is measured from the last event the listener accepted, so returning
                // true here keeps consecutive deltas from overlapping.
                photoMatrix.postTranslate(detector.getFocusDelta().x, detector.getFocusDelta().y);
                photoView.setImageMatrix(photoMatrix);
                return true;
            }
        });
        frameArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return moveDetector.onTouchEvent(event);
            }
        });

        LinearLayout frameList = findViewById(R.id.frame_list);
        // 64 dp in pixels, for example 128 px at density 2, used as each square button's width and
        // height.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        int frameId;
        // The loop ends at the first index with no drawable, so frames must be numbered without
        // gaps; with none at all the row stays empty and no frame is shown.
        for (int i = 1; (frameId = getResources().getIdentifier(framePrefix() + i, "drawable", getPackageName())) != 0; i++)
        {
            final int chosenId = frameId;
            ImageView frameButton = new ImageView(this);
            frameButton.setImageResource(chosenId);
            frameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frameView.setImageResource(chosenId);
                }
            });
            frameList.addView(frameButton, size, size);
            // The first frame found is shown before any button is pressed.
            if (i == 1)
            {
                frameView.setImageResource(chosenId);
            }
        }

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap takes the area's current size, so it captures exactly what is on
                // screen, photo offset and frame included; the area must already be laid out,
                // since createBitmap rejects a zero size.
                Bitmap framed = Bitmap.createBitmap(frameArea.getWidth(), frameArea.getHeight(), Bitmap.Config.ARGB_8888);
                frameArea.draw(new Canvas(framed));
                saveBitmap(framed);
                Intent intent = new Intent(Imageselection.this, ShareImage.class);
                intent.putExtra("imageToShare_uri", savedImageUri.toString());
                intent.putExtra("category", category);
                startActivity(intent);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /** Saves the PNG through MediaStore into Pictures/NewYearFrames, as GreetingsActivity does. */
    void saveBitmap(Bitmap bitmap)
    {
        ContentResolver resolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        // Names carry a random number from 0 to 999, so two saves can get the same display name.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "NewYearFrames" + new Random().nextInt(1000) + ".png");
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "NewYearFrames");
        savedImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        try (OutputStream fos = resolver.openOutputStream(savedImageUri))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
