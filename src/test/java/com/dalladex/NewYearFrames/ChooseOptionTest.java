/*
 * Robolectric tests of ChooseOption, the screen that takes a picture from the gallery or camera
 * and crops it. pickFromGallery and takePhoto press the real buttons, check the started intent,
 * then feed back a result through the shadow activity, so each test answers ChooseOption's own
 * request. Further tests cover the crop buttons, the orientation timer's lifecycle and the refused
 * storage permission.
 */
package com.dalladex.NewYearFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChooseOptionTest {

    static ChooseOption pickFromGallery(String category, byte[] picture) {
        ChooseOption activity = TestSupport.chooseOptionOffline(category);
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The stream must be registered before the result arrives, since ChooseOption reads the
        // picked uri while handling it.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return activity;
    }

    static Bitmap shown(ChooseOption activity) {
        // The crop's size reflects the fitting, the chosen ratio and any rotation.
        return activity.cropImageView.getCroppedImage();
    }

    @Test
    public void galleryPictureIsFittedToTheScreenInTheCropScreen() throws Exception {
        ChooseOption activity = pickFromGallery("frames", TestSupport.png(200, 100));
        assertEquals(View.VISIBLE, activity.cropLayout.getVisibility());
        // 320 x 470 px screen less 50 dp: the width bound wins.
        assertEquals(320, shown(activity).getWidth());
        // 200 x 100 is scaled by 320 / 200 = 1.6, giving 160 for the height.
        assertEquals(160, shown(activity).getHeight());
    }

    @Test
    public void undecodablePictureToastsIncompatibleImage() {
        // As on a device, data that is no picture decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Bytes that decode to nothing must end with the toast and the crop screen still hidden.
        ChooseOption activity = pickFromGallery("frames", "not a picture".getBytes());
        assertEquals("Incompatible image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.cropLayout.getVisibility());
    }

    /** Takes a photo through the camera button; the camera writes the picture, or nothing if null. */
    static ChooseOption takePhoto(ChooseOption activity, byte[] picture) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        activity.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The helper plays the camera: it writes the bytes to the uri ChooseOption passed as
        // EXTRA_OUTPUT, then returns RESULT_OK with no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (picture != null) {
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                out.write(picture);
            }
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return activity;
    }

    @Test
    public void cameraPhotoIsShownInTheCropScreenOrToastedWhenMissing() throws Exception {
        ChooseOption activity = takePhoto(TestSupport.chooseOptionOffline("frames1"), TestSupport.png(100, 300));
        assertEquals(View.VISIBLE, activity.cropLayout.getVisibility());
        // A tall 100 x 300 picture is bounded by the 420 px height: 420 / 300 = 1.4, so the width
        // becomes 140.
        assertEquals(140, shown(activity).getWidth());
        assertEquals(420, shown(activity).getHeight());

        // API 19 and lower: the camera writes to the plain file and returns no data.
        activity = TestSupport.chooseOptionOffline("frames1");
        // Overriding the activity's sdkVersion field changes only ChooseOption's own version
        // check, not the emulated platform.
        activity.sdkVersion = Build.VERSION_CODES.KITKAT;
        takePhoto(activity, TestSupport.png(100, 300));
        assertEquals(View.VISIBLE, activity.cropLayout.getVisibility());
        assertEquals(140, shown(activity).getWidth());

        // A camera that writes nothing. (One test: FileProvider keeps the first test's folders.)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // With null, takePhoto writes nothing to the output uri.
        activity = takePhoto(TestSupport.chooseOptionOffline("frames1"), null);
        assertEquals("Incompatible image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.cropLayout.getVisibility());
    }

    @Test
    public void pausingStopsTheOrientationTimer() throws Exception {
        // Threads alive before the run are excluded so only timers started by this activity are
        // checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        TestSupport.chooseOptionController("frames", TestSupport.OFFLINE_URL, false)
                .setup().pause().resume().pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                // java.util.Timer names its threads "Timer-" plus a number; each new one gets up
                // to 2 s to end after pause, stop and destroy.
                thread.join(2000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void cropButtonsSetTheRatioAndTurnThePicture() throws Exception {
        ChooseOption activity = pickFromGallery("frames", TestSupport.png(200, 100));
        activity.findViewById(R.id.square).performClick();
        // The square ratio trims the 320 x 160 crop to its shorter side, 160 x 160.
        assertEquals(160, shown(activity).getWidth());
        assertEquals(160, shown(activity).getHeight());

        activity.findViewById(R.id.free_size).performClick();
        // Free size restores the full 320-wide crop.
        assertEquals(320, shown(activity).getWidth());

        // Each press turns the picture a quarter on top of the earlier turns.
        activity.findViewById(R.id.rotate).performClick();
        // A quarter turn swaps the sides: 320 x 160 becomes 160 x 320, and a second press swaps
        // them back.
        assertEquals(160, shown(activity).getWidth());
        assertEquals(320, shown(activity).getHeight());
        activity.findViewById(R.id.rotate).performClick();
        assertEquals(320, shown(activity).getWidth());
        assertEquals(160, shown(activity).getHeight());

        // Back hides the crop screen again.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.cropLayout.getVisibility());
    }

    @Test
    public void refusedStoragePermissionOffersTheAppSettings() {
        ChooseOption activity = TestSupport.chooseOptionOffline("frames");
        // The storage permission is requested as soon as the activity is set up.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // An interrupted request delivers empty results.
        activity.onRequestPermissionsResult(51, new String[0], new int[0]);

        // A single denial, here of WRITE_EXTERNAL_STORAGE, is enough to bring up the snackbar.
        activity.onRequestPermissionsResult(51, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.idle(0);
        View bar = activity.findViewById(R.id.snackbar_text);
        assertEquals("App Requires Storage Permissions Please Enable it", ((TextView) bar).getText().toString());
        // The snackbar's action opens this app's details screen, addressed by a package: uri.
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalladex.NewYearFrames", settings.getDataString());
    }
}
