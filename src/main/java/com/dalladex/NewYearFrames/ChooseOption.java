/*
 * Lets the user take a camera photo or pick a gallery image, then crop it and pass it on to a
 * frame or profile-picture screen chosen by the launching intent's category. onActivityResult
 * decodes the picked image and scales it to the screen. It then shows the crop overlay, and Done
 * saves the cropped bitmap as a PNG in app-private storage and starts the next activity. In
 * parallel, parseUrl starts DownloadurlTask, which saves an XML app list into private storage, and
 * then ReadUrlTask, which parses that file into three parallel arrays that back the GridView.
 * Fields carry state between click listeners, result callbacks and the tasks, so onCreate must
 * bind every view before any callback uses it.
 */
package com.dalladex.NewYearFrames;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.droidsonroids.gif.GifImageView;

/**
 * One activity holds all picking, cropping and ad-list state as plain fields, shared by the
 * listeners, lifecycle callbacks and the inner tasks.
 */
public class ChooseOption extends AppCompatActivity
{
    /**
     * Last decoded and screen-scaled bitmap; each result branch overwrites it before handing it to
     * cropImageView.
     */
    Bitmap image;
    /**
     * Request codes are only compared for equality: the first two route results in
     * onActivityResult, and the permission codes are echoed back to onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int IMAGE_GALLERY_REQUEST = 20;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;
    /**
     * category comes from the launching intent and decides both which button row is visible and
     * which activity Done opens; greetingCategory is forwarded to GreetingsGridActivity.
     */
    String category,greetingCategory,manufacturer;
    /**
     * Output file of the camera path for KITKAT and older; it is kept so the result can fall back
     * to it when the camera returns no data URI.
     */
    File tempFile;
    private static final String FOLDER_NAME = "photoedit/imageview/";
    private AdView mAdView;
    /**
     * The SDK level is read once per instance and drives the choice between the two camera paths
     * in the click listener and in onActivityResult.
     */
    int sdkVersion = android.os.Build.VERSION.SDK_INT, rotationAngle = 0;
    CropImageView cropImageView;
    GridView gridView;
    RelativeLayout cropLayout,noInternetLayout;
    ImageButton cameraButton, galleryButton;
    /**
     * FileProvider URI the camera writes into on newer devices; it is saved and restored under
     * "picUri" so a recreated activity can still open the photo.
     */
    private Uri selectedImageUri = null;
    Button freeSizeButton, squareButton,rotateButton,doneButton;
    /**
     * Source of the ad list XML that DownloadurlTask copies to local storage.
     */
    String adXmlUrl = "http://203.0.113.10/ads/startad_version1_new.xml";
    /**
     * Parallel arrays indexed by grid position: ReadUrlTask allocates them with one slot per
     * application node and fills them in onPostExecute, so they stay null until a parse succeeds.
     */
    String[] appIds = null;
    String[] appNames = null;
    String[] appImageUrls = null;
    /**
     * A single Animation instance is started on both the camera and gallery buttons.
     */
    Animation pulseAnimation;
    /**
     * Shown when Done is tapped and dismissed in every branch of the delayed crop-and-save
     * runnable.
     */
    ProgressDialog progressDialog;
    LinearLayout buttonLayout,greetingButtonLayout;
    /**
     * Created fresh in each onResume on newer devices and cancelled in onPause, so only one timer
     * runs while the activity is in the foreground.
     */
    Timer orientationTimer;


    //////////////////////Permissions Check Method/////////////////////

    private boolean checkPermissionReadExtStorage(int permission)
    {
        // Below Marshmallow, permissions are granted at install time, so this reports true. On
        // newer devices it fires an asynchronous request and reports false; the user's answer
        // arrives later in onRequestPermissionsResult under the given request code.
        boolean permissionGranted = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            //If permission is not granted returning false
            //Needs to ask permission
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, permission);
            permissionGranted = false;
        }
        else
        {
            //Permission already granted
            permissionGranted = true;
        }

        return permissionGranted;
    }

    /**
     * Same pattern as the read check; of the two requests, only this one's answer is acted on in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissionWriteExtStorage(int permission)
    {
        boolean permissionGranted = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            //If permission is not granted returning false
            //Needs to ask permission
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permission);
            permissionGranted = false;
        }
        else
        {
            //Permission already granted
            permissionGranted = true;
        }
        return permissionGranted;
    }

    /////////////create image from camera code/////////////////
    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external Pictures folder, so no storage permission is needed for this path.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Used only by the old-device Camera path. The fixed name means each shot overwrites the
     * previous temp photo, and a null return, when the Temp folder cannot be created, makes Camera
     * launch nothing.
     */
    private File createPublicTempImageFile() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Temp");

        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        if (success) {
            return new File(folder.getPath() + File.separator + "temp100.jpg");
        } else {
            return null;
        }
    }

    /**
     * Best-effort cache wipe called from onDestroy; any exception is swallowed, so failures are
     * silent.
     */
    public static void deleteCache(Context context)
    {
        try
        {
            File dir = context.getCacheDir();
            deleteDir(dir);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Depth-first recursive delete: children are removed before their parent. It stops at the
     * first failure and returns false, leaving the remaining entries in place, and it returns
     * false for null or for a path that is neither file nor directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Camera path for devices newer than KITKAT. If no app can handle ACTION_IMAGE_CAPTURE, or the
     * file cannot be created, nothing is launched and no result arrives.
     */
    private void dispatchTakePictureIntent()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // Create the File where the photo should go
            File photoFile = null;
            try
            {
                photoFile = createImageFile();
                System.out.println("#### photoFile " + photoFile);
            }
            catch (IOException ex)
            {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null)
            {
                // The authority string must match a FileProvider declared for this app, or
                // getUriForFile throws. The URI is stored because the camera writes the full-size
                // photo there, and onActivityResult reads it back instead of the result intent's
                // data.
                selectedImageUri = FileProvider.getUriForFile(this, "com.dalladex.NewYearFrames.fileprovider", photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    ///////////////////////Check whether another app is in the foreground///////////////////

    public boolean isApplicationSentToBackground(final Context context)
    {
        try
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

            if (!tasks.isEmpty())
            {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName()))
                {
                    return true;
                }
            }
        }
        catch(Exception e)
        {

        }
        return false;
    }

    /**
     * Writes the bitmap as a PNG, whose quality argument is ignored because PNG is lossless, to a
     * fixed file name that each Done overwrites. The return value is the directory path, not the
     * file path, so receiving activities must append "temp_img.png" themselves.
     */
    private String saveToInternalStorage(Bitmap bitmapImage)
    {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // app-private directory
        File directory = cw.getDir("NewYearFrames", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img.png");

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }finally
        {
            try
            {
                fos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }


    public void Camera(View view)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = createPublicTempImageFile();
        tempFile = photo;
        if (photo != null)
        {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(intent, CAMERA_REQUEST);
        }

    }

    /**
     * Maps the tapped view to a grid category; a tap from any other view reuses whatever
     * greetingCategory held before.
     */
    public void Greetings(View view)
    {
        switch (view.getId())
        {
            case R.id.greeting:
                greetingCategory = "greetings";
                break;

            case R.id.gif_greeting:
                greetingCategory = "gif";
                break;
        }
        Intent intent = new Intent(this, GreetingsGridActivity.class);
        intent.putExtra("cat",greetingCategory);
        startActivity(intent);
    }

    ///////////// Free Memory method for ram//////////////

    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();

    }

    /////////// Check internet connectivity method////////////

    public Boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ChooseOption.this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {

                        return true;
                    }
                }

            }
        }
        return false;
    }

    /////////////////OnActivity Result////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)
        {
            // KITKAT is API 19 and KITKAT_WATCH is API 20, so the two branches together cover
            // every version, matching the split in the camera click listener.
            if (sdkVersion <= Build.VERSION_CODES.KITKAT)
            {
                try
                {
                    // Prefers a URI in the result intent, then the temp file if the camera
                    // actually wrote bytes to it (length greater than zero).
                    Uri selectedImage = data == null ? null : data.getData();
                    if (selectedImage == null && tempFile != null && tempFile.length() > 0)
                    {
                        selectedImage = Uri.fromFile(tempFile);
                    }
                    InputStream imageStream = null;
                    if (selectedImage != null)
                    {
                        try
                        {
                            imageStream = getContentResolver().openInputStream(selectedImage);
                        }
                        catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        image = BitmapFactory.decodeStream(imageStream);
                        if (imageStream != null) imageStream.close();
                    }
                    else
                    {
                        // With no URI at all, the result falls back to the small thumbnail bitmap
                        // that the camera puts in the "data" extra.
                        image = (Bitmap) data.getExtras().get("data");
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    // Worked example: a 1080x1920 px screen at density 3.0 gives a padding of 150
                    // px, so the target box is 1080x1770.
                    DisplayMetrics m = getResources().getDisplayMetrics();
                    int screenWidth = m.widthPixels;
                    int screenHeight = m.heightPixels;
                    int paddingHeight = (int) (50 * getResources().getDisplayMetrics().density);
                    screenHeight = screenHeight - paddingHeight;

                    image = resizeImageToNewSize(image, screenWidth, screenHeight);

                    // The 10 px floor rejects degenerate decodes; in that case the crop overlay
                    // simply stays hidden.
                    if (image != null && image.getWidth()>10 && image.getHeight()>10)
                    {
                        cropLayout.setVisibility(View.VISIBLE);
                        // The crop view is sized to the scaled bitmap so the crop frame lines up
                        // with the image instead of letterboxing it.
                        ViewGroup.LayoutParams llParams = cropImageView.getLayoutParams();
                        llParams.width = image.getWidth();
                        llParams.height = image.getHeight();
                        System.out.println("###################" + image.getWidth() + " ### " + image.getHeight());
                        cropImageView.setImageBitmap(image);
                        // The 5:5 ratio only takes effect when the square button turns on fixed
                        // ratio; each new image starts in free-size mode, hence the yellow
                        // highlight on that button.
                        cropImageView.setAspectRatio(5, 5);
                        cropImageView.setFixedAspectRatio(false);
                        freeSizeButton.setTextColor(getResources().getColor(R.color.yellow));
                        squareButton.setTextColor(getResources().getColor(R.color.defalut_color));
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                    System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! !! ee" + e.getMessage());
                }
            }
            else if (sdkVersion >= Build.VERSION_CODES.KITKAT_WATCH)
            {
                if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)
                {
                    InputStream imageStream = null;
                    try
                    {
                        // On newer devices the photo is read from the URI that
                        // dispatchTakePictureIntent handed to the camera, not from the result
                        // intent.
                        imageStream = getContentResolver().openInputStream(selectedImageUri);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    image = BitmapFactory.decodeStream(imageStream);
                    try
                    {
                        if (imageStream != null) imageStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // A failed decode shows a toast and returns, which also skips the gallery
                    // check below; that is harmless because the request codes differ.
                    if (image == null)
                    {
                        Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    DisplayMetrics m = getResources().getDisplayMetrics();
                    int screenWidth = m.widthPixels;
                    int screenHeight = m.heightPixels;
                    int paddingHeight = (int) (50 * getResources().getDisplayMetrics().density);
                    screenHeight = screenHeight - paddingHeight;

                    image = resizeImageToNewSize(image, screenWidth, screenHeight);

                    if (image != null && image.getWidth()>10 && image.getHeight()>10) {
                        cropLayout.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams llParams = cropImageView.getLayoutParams();
                        llParams.width = image.getWidth();
                        llParams.height = image.getHeight();
                        System.out.println("###################" + image.getWidth() + " ### " + image.getHeight());
                        cropImageView.setImageBitmap(image);
                        cropImageView.setAspectRatio(5, 5);
                        cropImageView.setFixedAspectRatio(false);
                        freeSizeButton.setTextColor(getResources().getColor(R.color.yellow));
                        squareButton.setTextColor(getResources().getColor(R.color.defalut_color));
                    }
                }

            }
        }


        // Gallery result: the picked content URI is decoded like the camera photo.
        if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK)
        {
            Uri uri = data.getData();
            InputStream imageStream = null;
            try
            {
                if (uri != null)
                {
                    try
                    {
                        imageStream = getContentResolver().openInputStream(uri);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }

                    image = BitmapFactory.decodeStream(imageStream);
                    if (imageStream != null) imageStream.close();

                    DisplayMetrics m = getResources().getDisplayMetrics();
                    int screenWidth = m.widthPixels;
                    int screenHeight = m.heightPixels;
                    int paddingHeight = (int) (50 * getResources().getDisplayMetrics().density);
                    screenHeight = screenHeight - paddingHeight;
                    // Unlike the camera branches, the 10 px check runs on the unscaled bitmap, and
                    // scaling happens only after it passes.
                    if (image != null && image.getWidth()>10 && image.getHeight()>10)
                    {
                        cropLayout.setVisibility(View.VISIBLE);
                        // Worked example: a 4000x3000 image in a 1080x1770 box scales by min(0.27,
                        // 0.59) = 0.27 to 1080x810.
                        image = resizeImageToNewSize(image, screenWidth, screenHeight);
                        ViewGroup.LayoutParams llParams = cropImageView.getLayoutParams();
                        llParams.width = image.getWidth();
                        llParams.height = image.getHeight();
                        System.out.println("###################" + image.getWidth() + " ### " + image.getHeight());
                        cropImageView.setImageBitmap(image);
                        cropImageView.setAspectRatio(5, 5);
                        cropImageView.setFixedAspectRatio(false);
                        squareButton.setTextColor(getResources().getColor(R.color.defalut_color));
                        freeSizeButton.setTextColor(getResources().getColor(R.color.yellow));
                    }
                    else
                    {
                        Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();

                    }
                }
            }
            catch (Exception e)
            {
                Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();

            }

        }
    }

    /////////////////////// Back button Pressed method////////////////////

    @Override
    public void onBackPressed()
    {
        // With the crop overlay open, the first Back press only hides it; a second press leaves
        // the activity.
        if (cropLayout.getVisibility() == View.VISIBLE)
        {
            cropLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById, and every field used by later callbacks
        // is bound here before onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_option);
        this.mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        cameraButton = findViewById(R.id.camera);
        cameraButton.setColorFilter(Color.WHITE);
        galleryButton = findViewById(R.id.gallery);
        galleryButton.setColorFilter(Color.WHITE);
        ImageButton greeting = findViewById(R.id.greeting);
        GifImageView gifGreeting = findViewById(R.id.gif_greeting);
        CardView cardview = findViewById(R.id.card_view);
        CardView cardview1 = findViewById(R.id.card_view1);
        buttonLayout=findViewById(R.id.buttonLayout);
        greetingButtonLayout=findViewById(R.id.buttonLayout1);
        gridView = findViewById(R.id.gridView1);
        noInternetLayout = findViewById(R.id.rel_noInternet);
        freeSizeButton = findViewById(R.id.free_size);
        squareButton = findViewById(R.id.square);
        rotateButton=findViewById(R.id.rotate);
        doneButton=findViewById(R.id.done);
        TextView caption2 = findViewById(R.id.text2);

        // The manufacturer is only logged.
        manufacturer = android.os.Build.MANUFACTURER;
        System.out.println("manufacturer" + manufacturer);
        category = getIntent().getStringExtra("category");
        System.out.println("######################### cat name "+category);
        // "greetings" shows the greeting buttons and hides the camera and gallery row; "frames"
        // and "frames1" do the opposite. Any other value leaves the visibility set in the layout.
        switch (category)
        {
            case "greetings":
                greetingButtonLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                break;

            case "frames":
                greetingButtonLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);

                break;
            case "frames1":
                greetingButtonLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);

                break;
            default:
                break;

        }

        pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.heartpulseanimation);
        cameraButton.startAnimation(pulseAnimation);
        galleryButton.startAnimation(pulseAnimation);
        // The no-internet panel starts visible and is hidden only by ReadUrlTask after a
        // successful parse, so it stays up when offline.
        noInternetLayout.setVisibility(View.VISIBLE);

        parseUrl();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appIds[position])));
                } catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +  appIds[position])));
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.Q)
            @Override
            public void onClick(View v)
            {
                // Clickable is turned off at once to block double taps and turned back on only in
                // onResume, so a tap that launches nothing leaves the button inert until the next
                // resume.
                cameraButton.setClickable(false);
                if (isApplicationSentToBackground(getApplicationContext()))
                {
                    // ignore the click while another app is on top
                }
                else if (sdkVersion <= Build.VERSION_CODES.KITKAT)
                {
                    Camera(v);
                }
                else
                {
                    dispatchTakePictureIntent();
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.Q)
            @Override
            public void onClick(View v)
            {
                // Same double-tap guard as the camera button, reset in onResume.
                galleryButton.setClickable(false);
                if (isApplicationSentToBackground(getApplicationContext()))
                {
                    // ignore the click while another app is on top
                }
                else
                {
                    openGallery(v);
                }
            }
        });

        // Both requests are fired at startup without using their return values; the camera and
        // gallery paths do not wait for the answers.
        checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE);
        checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);


        // The crop overlay stays hidden until onActivityResult has a usable image.
        cropLayout = findViewById(R.id.Crop_Activity);
        cropLayout.setVisibility(View.INVISIBLE);

        cropImageView = findViewById(R.id.CropImageView);
        // The initial colours match the crop view's free-size mode: free size is highlighted and
        // the others are in the default colour.
        squareButton.setTextColor(getResources().getColor(R.color.defalut_color));
        rotateButton.setTextColor(getResources().getColor(R.color.defalut_color));
        doneButton.setTextColor(getResources().getColor(R.color.defalut_color));
        freeSizeButton.setTextColor(getResources().getColor(R.color.yellow));
        (findViewById(R.id.free_size)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Free size lets the crop frame take any shape; the two buttons' colours show
                // which mode is active.
                cropImageView.setFixedAspectRatio(false);

                squareButton.setTextColor(getResources().getColor(R.color.defalut_color));
                freeSizeButton.setTextColor(getResources().getColor(R.color.yellow));
            }
        });

        (findViewById(R.id.square)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fixed ratio makes the crop frame use the 5:5 ratio set when the image loaded,
                // which gives a square.
                cropImageView.setFixedAspectRatio(true);
                squareButton.setTextColor(getResources().getColor(R.color.yellow));
                freeSizeButton.setTextColor(getResources().getColor(R.color.defalut_color));
            }
        });


        (findViewById(R.id.rotate)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button flashes yellow for 200 ms as tap feedback, then the posted runnable
                // restores the default colour.
                rotateButton.setTextColor(getResources().getColor(R.color.yellow));

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateButton.setTextColor(getResources().getColor(R.color.defalut_color));
                    }
                }, 200);

                int angle=rotationAngle+90;
                if (rotationAngle==360)
                {
                    rotationAngle=0;
                }
                // CropImageView.rotateImage rotates relative to the current orientation, so each
                // tap turns the image a further 90 degrees.
                cropImageView.rotateImage(angle);
                System.out.println("###################" + image.getWidth() + " ### &&&&&&&&& " + image.getHeight());

            }
        });

        (findViewById(R.id.done)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The button is disabled until onResume, so one crop cannot start two saves or
                // launches.
                progressDialog=ProgressDialog.show(ChooseOption.this,"Please Wait","Image is processing");
                doneButton.setEnabled(false);
                doneButton.setTextColor(getResources().getColor(R.color.yellow));

                final Handler handler = new Handler();
                // The crop and save run on the main thread; posting them 400 ms later lets the
                // progress dialog draw first.
                handler.postDelayed(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.Q)
                    @Override
                    public void run()
                    {
                        // The cropped bitmap reflects the current selection and any rotations
                        // applied.
                        Bitmap bitmap=cropImageView.getCroppedImage();
                        // This holds the directory path from saveToInternalStorage; the receiving
                        // activity finds temp_img.png inside it.
                        String imgUri=saveToInternalStorage(bitmap);
                        switch (category)
                        {
                            case "frames":
                                // If another app is on top, nothing is launched and the crop
                                // overlay stays open, so the user can press Done again after
                                // returning.
                                if (isApplicationSentToBackground(ChooseOption.this))
                                {
                                    progressDialog.dismiss();
                                    doneButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                }
                                else
                                {
                                    Intent imageSelctionIntent=new Intent(ChooseOption.this,Imageselection.class);
                                    imageSelctionIntent.putExtra("image_Uri",imgUri);
                                    imageSelctionIntent.putExtra("category",category);
                                    ChooseOption.this.startActivity(imageSelctionIntent);
                                    cropLayout.setVisibility(View.INVISIBLE);
                                    progressDialog.dismiss();
                                    doneButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                }
                                break;

                            // "frames1" sends the crop to DpActivity with the same extras as the
                            // frames path.
                            case "frames1":
                                if (isApplicationSentToBackground(ChooseOption.this))
                                {
                                    progressDialog.dismiss();
                                    doneButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                }
                                else
                                {
                                    Intent DpIntent=new Intent(ChooseOption.this,DpActivity.class);
                                    DpIntent.putExtra("image_Uri",imgUri);
                                    DpIntent.putExtra("category",category);
                                    ChooseOption.this.startActivity(DpIntent);
                                    cropLayout.setVisibility(View.INVISIBLE);
                                    progressDialog.dismiss();
                                    doneButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                }
                                break;

                            // Other categories, such as "greetings", have no crop target, so Done
                            // only clears the dialog and the highlight.
                            default:
                                progressDialog.dismiss();
                                doneButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                break;
                        }
                    }
                }, 400);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The cache directory is deleted recursively on every destroy, including
        // configuration-change recreations; the GC calls are only requests.
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        deleteCache(this);
        freeMemory();
    }

    /////////////////////OnRequestResult Permissions method///////////////////

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case CHECK_PERMISSION_REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Environment.getExternalStorageDirectory().canWrite();
                }
                else
                {
                    // A denial shows an indefinite snackbar whose ENABLE action opens this app's
                    // details page in system settings.
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "App Requires Storage Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE)
                            .setAction("ENABLE", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the
                                    // settings screen out of this app's back stack and the recents
                                    // list.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            });

                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    // The Material snackbar's message TextView is recoloured white to contrast
                    // with the red action text.
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }

                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);
        // Restores the camera output URI saved under the same "picUri" key, so a photo taken while
        // the activity was destroyed can still be opened.
        selectedImageUri = savedState.getParcelable("picUri");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Re-enables the controls that the Done, camera and gallery handlers disabled.
        doneButton.setEnabled(true);
        cameraButton.setClickable(true);
        galleryButton.setClickable(true);

        // On API 27 and up, a timer starts at once and re-requests portrait every 200 ms from the
        // timer thread while the activity is resumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            TimerTask refreshTask = new TimerTask() {
                @Override
                public void run() {
                    ChooseOption.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            };
            orientationTimer = new Timer();
            orientationTimer.schedule(refreshTask, 0, 200);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (orientationTimer != null)
        {
            // Cancelling here matters because onResume creates a new Timer each time; without it,
            // timers would pile up across pause and resume cycles.
            orientationTimer.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Paired with onRestoreInstanceState; the key must match there.
        outState.putParcelable("picUri", selectedImageUri);
    }

    public void openGallery(View view)
    {
        // ACTION_PICK on external images returns a content URI, which the gallery branch of
        // onActivityResult reads.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, IMAGE_GALLERY_REQUEST);
    }

    // parsing url

    public void parseUrl() {
        // Offline, neither task runs and the no-internet panel stays visible. AsyncTask.execute
        // runs tasks one at a time on a shared serial executor, so the read starts only after the
        // download has finished.
        if (isConnectingToInternet()) {
            System.out.println("++++++++Entered");
            new DownloadurlTask().execute();
            new ReadUrlTask().execute();

        }

    }

    // Scales the image to fit within maxWidth x maxHeight keeping its aspect ratio
    public Bitmap resizeImageToNewSize(Bitmap image, int maxWidth, int maxHeight) {
        int width = image.getWidth();
        int height = image.getHeight();

        float finalWidth = maxWidth;
        float finalHeight = maxHeight;
        if ((height != maxHeight) || (width != maxWidth)) {
            float ratioWidth = (float) maxWidth / width;
            float ratioHeight = (float) maxHeight / height;
            float ratio = ratioWidth < ratioHeight ? ratioWidth : ratioHeight;
            finalHeight = height * ratio;
            finalWidth = width * ratio;
        }

        return Bitmap.createScaledBitmap(image, (int) finalWidth, (int) finalHeight, true);
    }


    /**
     * Copies the remote XML into the same private file that ReadUrlTask parses, so both must keep
     * the folder and file names in step. The result is always null, and onPostExecute does
     * nothing.
     */
    public class DownloadurlTask extends AsyncTask<String, Void, URLConnection> {

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected URLConnection doInBackground(String... aurl) {
            try {

                URL url = new URL(adXmlUrl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                ContextWrapper cw = new ContextWrapper(ChooseOption.this.getApplicationContext());
                // app-private directory
                File directory = cw.getDir("New Year Frames", Context.MODE_PRIVATE);
                File xmlpath = new File(directory, "chooseOptad.xml");

                // If the connection fails before this point, the old file is kept and ReadUrlTask
                // parses the previous list.
                if (xmlpath.exists()) {

                    if (xmlpath.delete()) {
                        System.out.println("file Deleted :");
                    } else {
                        System.out.println("file not Deleted :");
                    }
                }

                xmlpath.createNewFile();
                FileOutputStream fileOutput = new FileOutputStream(xmlpath);
                InputStream inputStream = urlConnection.getInputStream();

                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                // read returns -1 at end of stream, and 0 never occurs with a non-empty buffer, so
                // the loop copies the whole response in 1 KB chunks.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                }

                fileOutput.close();
                inputStream.close();
                urlConnection.disconnect();

                return null;
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(URLConnection result) {
        }
    }


    /**
     * Binds one grid cell per entry of the parallel arrays; it is attached only by ReadUrlTask
     * after the arrays are filled.
     */
    public class ImageAdapter extends BaseAdapter {

        LayoutInflater inflater = null;
        private Context con;

        public ImageAdapter(Context ctx) {
            this.con = ctx;
        }

        @Override
        public int getCount() {

            // The count comes from appIds; appNames and appImageUrls are the same length because
            // all three are allocated together.
            return appIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();

            // A fresh cell is inflated only when the grid has no recycled view to reuse.
            if (convertView == null) {
                inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.gridimagetextlist, null);
            }
            RelativeLayout layout_shape = convertView.findViewById(R.id.layout_shape);
            holder.imageView = convertView.findViewById(R.id.imageView1);
            holder.textView = convertView.findViewById(R.id.textView1);
            // The same position indexes appNames here and appImageUrls below, matching the appIds
            // index used by the grid click.
            holder.textView.setText(appNames[position]);

            Typeface custom_font=Typeface.createFromAsset(ChooseOption.this.getAssets(),  "fonts/MyriadPro-Cond.otf");
            holder.textView.setTypeface(custom_font);
            // Picasso loads the image off the main thread and shows the placeholder until it
            // arrives. fit with centerInside scales it to the view's bounds without cropping.
            Picasso.with(con).load(appImageUrls[position])
                    .placeholder(R.drawable.ad_logo).fit().centerInside().into(holder.imageView);

            return convertView;
        }

        public class Holder {
            TextView textView;
            ImageView imageView;
        }
    }
    /**
     * Parses the downloaded file in the background, where it also allocates the arrays, and fills
     * them on the UI thread in onPostExecute before attaching the adapter.
     */
    public class ReadUrlTask extends AsyncTask<String, Void, NodeList> {
        @Override
        protected void onPreExecute() {
        }

        ////////////////////reads the downloaded ad list xml/////////////

        @Override
        protected NodeList doInBackground(String... params) {

            NodeList nList = null;
            try
            {
                ContextWrapper cw = new ContextWrapper(ChooseOption.this.getApplicationContext());
                // app-private directory
                File directory = cw.getDir("New Year Frames", Context.MODE_PRIVATE);
                File xmlpath = new File(directory, "chooseOptad.xml");
                FileInputStream inputStream = new FileInputStream(xmlpath.getPath());

                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(inputStream));
                inputStream.close();
                // normalize merges adjacent text nodes, so each element's first child node holds
                // its full text when read below.
                doc.getDocumentElement().normalize();

                nList = doc.getElementsByTagName("application");
                System.out.println("Node" + nList.getLength());

                // Sizing all three arrays from one node count keeps them parallel.
                appIds = new String[nList.getLength()];
                appNames = new String[nList.getLength()];
                appImageUrls = new String[nList.getLength()];

                return nList;
            }

            catch (Exception x)
            {
                System.out.println("XML Pasing Excpetion = " + x);
                // A missing or malformed file returns null, which makes onPostExecute throw inside
                // its try and leaves the grid empty.
                return null;
            }
        }

        @Override
        protected void onPostExecute(NodeList nList) {
            try
            {
                // Each application element must contain apkid, appname and imageurl children with
                // text; a missing one throws, is swallowed, and the adapter is never attached.
                for (int i = 0; i < nList.getLength(); i++)
                {
                    Element firstElement = (Element) nList.item(i);

                    Element element = (Element) firstElement.getElementsByTagName("apkid").item(0);

                    String appPackageName = element.getChildNodes().item(0).getNodeValue();
                    appIds[i] = appPackageName;
                    System.out.println("+++++value1" + appIds.length);

                    NodeList name = firstElement.getElementsByTagName("appname").item(0).getChildNodes();
                    String appName = name.item(0).getNodeValue();
                    appNames[i] = appName;
                    System.out.println("++++++value2" + appNames.length);

                    NodeList imageName = firstElement.getElementsByTagName("imageurl").item(0).getChildNodes();
                    String imageUrl = imageName.item(0).getNodeValue();
                    appImageUrls[i] = imageUrl;
                    System.out.println("+++++++++++value3" + appImageUrls.length);
                }

                if (appIds != null && appImageUrls != null && appNames != null)
                {
                    // Hides the no-internet panel only after all entries are filled, then attaches
                    // a new adapter built from the arrays.
                    noInternetLayout.setVisibility(View.INVISIBLE);
                    gridView.setAdapter(new ImageAdapter(ChooseOption.this));
                }
                else {
                    noInternetLayout.setVisibility(View.VISIBLE);
                }

            }
            catch(Exception x) {

            }
        }

    }
}
