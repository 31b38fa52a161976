/*
 * Tests ShareImage's share button on an intent built by GreetingsTest. Each test opens the screen,
 * clicks share, and unwraps the ACTION_SEND intent from inside the chooser before checking its
 * MIME type and stream URI.
 */
package com.dalladex.NewYearFrames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {

    /** Opens ShareImage with that intent, presses share and returns what it sent. */
    private static Intent send(Intent opening) {
        // setup drives the activity through create, start and resume, so its views exist before
        // the click.
        ShareImage activity = Robolectric.buildActivity(ShareImage.class, opening).setup().get();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent;
    }

    @Test
    public void aSavedGifLeavesThroughTheFileProvider() throws Exception {
        Intent opening = GreetingsTest.share(GreetingsTest.greeting(1, "gif"));
        Intent sent = send(opening);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/gif", sent.getType());
        assertEquals("com.dalladex.NewYearFrames.fileprovider", stream.getAuthority());
        // Without the read grant, the receiving app couldn't open the content URI.
        assertNotEquals(0, sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(Uri.parse(opening.getStringExtra("imageToShare_uri")).getPath());
        // Reading through the content resolver must give the same bytes as the saved file, which
        // proves the provider maps the URI to that file.
        try (InputStream shared = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), shared.readAllBytes());
        }
    }

    @Test
    public void aSavedPictureIsSentWithItsContentUri() {
        Intent opening = GreetingsTest.share(GreetingsTest.greeting(1, "images"));
        Intent sent = send(opening);
        assertEquals("image/png", sent.getType());
        // For a picture, the stream is the URI from the opening intent, passed through unchanged.
        assertEquals(Uri.parse(opening.getStringExtra("imageToShare_uri")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
