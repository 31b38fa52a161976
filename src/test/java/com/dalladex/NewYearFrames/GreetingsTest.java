/*
 * Robolectric tests of the greeting screens: ChooseOption's two greeting buttons, the grid for
 * each set, and GreetingsActivity for images and GIFs. greeting builds GreetingsActivity straight
 * from an intent with value and category, and share presses its share button and returns the
 * ShareImage intent that follows.
 */
package com.dalladex.NewYearFrames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GreetingsTest {

    static GreetingsActivity greeting(int value, String category) {
        GreetingsActivity activity = Robolectric.buildActivity(GreetingsActivity.class,
                new Intent().putExtra("value", value).putExtra("category", category)).setup().get();
        TestSupport.idle(0);
        return activity;
    }

    /** Presses share and returns the ShareImage intent that follows it. */
    static Intent share(GreetingsActivity activity) {
        activity.findViewById(R.id.share).performClick();
        TestSupport.idle(1000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void greetingButtonsOpenTheGridOfTheirSet() {
        ChooseOption activity = TestSupport.chooseOptionOffline("greetings");
        activity.findViewById(R.id.greeting).performClick();
        // The plain greetings button passes "greetings", which the grid treats as the drawable
        // set.
        assertEquals("greetings", shadowOf(activity).getNextStartedActivity().getStringExtra("cat"));
        activity.findViewById(R.id.gif_greeting).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GreetingsGridActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("gif", started.getStringExtra("cat"));
    }

    @Test
    public void aTapInTheGridOpensThatGreeting() {
        // Each row holds the grid's "cat", the category the grid passes on, and the expected item
        // count.
        String[][] sets = {{"greetings", "images", "6"}, {"gif", "gif", "10"}};
        for (String[] set : sets) {
            GreetingsGridActivity grid = Robolectric.buildActivity(GreetingsGridActivity.class,
                    new Intent().putExtra("cat", set[0])).setup().get();
            GridView gridView = grid.findViewById(R.id.gridView);
            assertEquals(Integer.parseInt(set[2]), gridView.getAdapter().getCount());
            // Position 2 is the third cell, hence value 3.
            gridView.performItemClick(null, 2, 2);
            Intent started = shadowOf(grid).getNextStartedActivity();
            assertEquals(GreetingsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(3, started.getIntExtra("value", 0));
            assertEquals(set[1], started.getStringExtra("category"));
        }
    }

    @Test
    public void greetingImageIsFittedAndSharedAsAPng() {
        GreetingsActivity activity = greeting(2, "images");
        // greet_2 is 120 x 160; the bounds are 320 x (470 - 125).
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.greeting)).getDrawable()).getBitmap();
        // Scale is min(320 / 120, 345 / 160), about 2.156, so 120 becomes 258.75, kept as 258, and
        // 160 becomes 345.
        assertEquals(258, shown.getWidth());
        assertEquals(345, shown.getHeight());

        // As in FramesTest, the first insert is expected at id 1 and its stream captures the PNG.
        Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(saved, written);
        Intent started = share(activity);
        assertEquals(saved.toString(), started.getStringExtra("imageToShare_uri"));
        assertEquals("images", started.getStringExtra("category"));
        Bitmap png = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
        // The saved PNG matches the rel area's laid-out size, so the whole area is captured.
        assertEquals(activity.findViewById(R.id.rel).getWidth(), png.getWidth());
        assertEquals(activity.findViewById(R.id.rel).getHeight(), png.getHeight());

        activity.findViewById(R.id.back).performClick();
        TestSupport.idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gifIsBoxedForItsIndexAndSharedAsACopyOfTheAsset() throws Exception {
        GreetingsActivity activity = greeting(3, "gif");
        // For a GIF the rel area's height is set explicitly; for index 3 it is 140 px.
        assertEquals(320 - 180, activity.findViewById(R.id.rel).getLayoutParams().height);

        Intent started = share(activity);
        Uri saved = Uri.parse(started.getStringExtra("imageToShare_uri"));
        // GIFs are shared from a file uri, which ShareImage wraps with FileProvider before
        // sending.
        assertEquals("file", saved.getScheme());
        assertEquals("gif", started.getStringExtra("category"));
        try (InputStream asset = activity.getAssets().open("gif_3.gif")) {
            // The file must be a byte-for-byte copy of the asset.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(saved.getPath()).toPath()));
        }
    }
}
