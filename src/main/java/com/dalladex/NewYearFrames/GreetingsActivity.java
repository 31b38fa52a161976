/*
 * Shows one greeting and lets the user share it. The launching intent's "category" ("images" or
 * "gif") and its int "value" pick the greeting. An image is the drawable greet_<value> scaled to
 * fit the screen less 125dp of height. A GIF is gif_<value>.gif loaded from assets into a
 * container whose size depends on the index. Sharing waits one second, then either captures the
 * rel layout into a PNG through saveBitmap or copies the GIF asset through saveGIF. Both store
 * their result in savedImageUri, which is passed to ShareImage, and the share button stays
 * unclickable from a tap until onResume.
 */
package com.dalladex.NewYearFrames;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

public class GreetingsActivity extends AppCompatActivity {
    ImageView greetingImage;
    Bitmap resizedBitmap;
    Drawable drawable;
    int resourceId;
    ImageButton shareButton,backButton;
    TextView shareText,backText;
    GifImageView gifImageView;
    RelativeLayout relativeLayout;
    /**
     * Set by saveBitmap or saveGIF and read by the share runnables right after that call.
     */
    Uri savedImageUri;
    String category;
    Bitmap screenShot;
    Handler handler;
    /**
     * Shown by the share click. It is dismissed by the share runnables and also inside saveGIF.
     */
    ProgressDialog progressDialog;
    int imageIndex,screenWidth,screenHeight;

    private void saveGIF(int i)
    {

        try {
            String storagePath=getExternalFilesDir(null).getAbsolutePath();
            String appDir=storagePath+"/"+"NewYearFrames";
            File folder=getExternalFilesDir(appDir);
            folder.mkdirs();

            // The suffix is 0..999. A file left with the same name is deleted first, so a repeated
            // number replaces the older copy.
            int rInt = new Random().nextInt(1000);

            File saveFile = new File(folder, String.format("%s_%d.gif", "NewYearFrames", rInt));
            if (saveFile.exists()) {
                saveFile.delete();
            }
            String gifNumber="gif_"+i;

            InputStream in = null;
            BufferedInputStream buf;

            Log.d(logTag, "on do in background, url open connection");
            in = getResources().getAssets().open(gifNumber+".gif");
            Log.d(logTag, "on do in background, url get input stream");

            buf = new BufferedInputStream(in);
            Log.d(logTag, "on do in background, create buffered input stream");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Log.d(logTag, "on do in background, create buffered array output stream");
            int current = 0;

            Log.d(logTag, "on do in background, write byte to baos");

            // read() gives one byte per call and -1 at the end of the stream. The
            // BufferedInputStream serves these calls from its buffer instead of one asset read per
            // byte.
            while ((current = buf.read()) != -1) {
                baos.write(current);
            }

            Log.d(logTag, "on do in background, done write");

            Log.d(logTag, "on do in background, create fos");
            FileOutputStream fos = new FileOutputStream(saveFile);

            fos.write(baos.toByteArray());

            Log.d(logTag, "on do in background, write to fos");

            fos.flush();
            fos.close();
            in.close();

            Log.d(logTag, "on do in background, done write to fos");
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "NewYearFrames");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
            values.put(MediaStore.Images.Media.DATA, saveFile.getAbsolutePath());
            savedImageUri = Uri.fromFile(saveFile.getAbsoluteFile());
            this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("############################ catch "+e);
        }
        progressDialog.dismiss();

    }

    /**
     * The drawing-cache copy is used only for its size. The view is then drawn again into a new
     * ARGB_8888 bitmap of that size, which is returned.
     */
    public Bitmap getScreenShot() {

        View view = findViewById(R.id.rel);
        view.setDrawingCacheEnabled(true);
        // createBitmap copies the cache, so the bitmap does not depend on the cache that is turned
        // off on the next line.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        view.draw(canvas);
        return result;
    }

    // Method to check the application in BG or not
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top running task is checked. The method returns true only when that task's
            // top activity belongs to another package, and false on an empty list or any
            // exception.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;

                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        catch(Exception e) {}


        return false;
    }
    /**
     * Tag for saveGIF's debug log lines.
     */
    String logTag = "GIF";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_greetings);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        greetingImage=findViewById(R.id.greeting);
        gifImageView=findViewById(R.id.gifImageview);

        shareButton=findViewById(R.id.share);
        backButton=findViewById(R.id.back);
        relativeLayout=findViewById(R.id.rel);

        shareText=findViewById(R.id.share_text);
        backText=findViewById(R.id.back_text);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth= metrics.widthPixels;
        screenHeight= metrics.heightPixels;

        Bundle extras = getIntent().getExtras();
        // getInt gives 0 when "value" is missing.
        imageIndex=extras.getInt("value");

        category=getIntent().getStringExtra("category");

        System.out.println("click value "+imageIndex);
        // A null category makes this switch throw NullPointerException. Any value other than the
        // two cases leaves both views empty.
        switch (category)
        {
            case "images":
                String variableName="greet_"+imageIndex;
                // Looks the drawable up by name at runtime, e.g. index 3 gives greet_3.
                // getIdentifier returns 0 when no such resource exists.
                resourceId=getResources().getIdentifier(variableName,"drawable",getPackageName());
                drawable=getResources().getDrawable(resourceId);
                // The cast works only when the drawable is a BitmapDrawable.
                resizedBitmap = ((BitmapDrawable)drawable).getBitmap();

                // The height bound is the screen height less 125dp in pixels, e.g. 1920 − 125 ×
                // 3.0 = 1545 on a density-3.0 screen.
                resizedBitmap=resizeImageToNewSize(resizedBitmap,screenWidth,(int)(screenHeight- 125 * metrics.density));

                greetingImage.setImageBitmap(resizedBitmap);
                break;
            case "gif":
                // The container always takes the full screen width, and its height is that width
                // less a margin that depends on the index. Screens at least 1200×1800 get a larger
                // margin. E.g. index 9 on a 1440×2560 screen gives 1440 − 320 = 1120. Indexes 5–8
                // and 10 are square, and any other index keeps the layout's own size.
                switch (imageIndex)
                {
                    case 1:
                    case 2:
                        if(screenWidth>=1200 && screenHeight >= 1800)
                        {
                            relativeLayout.getLayoutParams().width=screenWidth;
                            relativeLayout.getLayoutParams().height =screenWidth-150;
                        }
                        else
                        {
                            relativeLayout.getLayoutParams().width=screenWidth;
                            relativeLayout.getLayoutParams().height =screenWidth-120;
                        }

                        break;

                    case 3:
                        if(screenWidth>=1200 && screenHeight >= 1800)
                        {
                            relativeLayout.getLayoutParams().width=screenWidth;
                            relativeLayout.getLayoutParams().height =screenWidth-200;
                        }
                        else
                        {
                            relativeLayout.getLayoutParams().width=screenWidth;
                            relativeLayout.getLayoutParams().height =screenWidth-180;
                        }
                        break;
                    case 4:
                        if(screenWidth>=1200 && screenHeight >= 1800)
                        {
                            relativeLayout.getLayoutParams().width=screenWidth;
                            relativeLayout.getLayoutParams().height =screenWidth-130;
                        }
                        else
                        {
                            relativeLayout.getLayoutParams().width=screenWidth;
                            relativeLayout.getLayoutParams().height =screenWidth-100;
                        }

                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                        relativeLayout.getLayoutParams().width=screenWidth;
                        relativeLayout.getLayoutParams().height =screenWidth;
                        break;

                    case 9:

                        if(screenWidth>=1200 && screenHeight >= 1800)
                        {
                            relativeLayout.getLayoutParams().width=screenWidth;
                            relativeLayout.getLayoutParams().height =screenWidth-320;
                        }
                        else
                        {
                            relativeLayout.getLayoutParams().width=screenWidth;
                            relativeLayout.getLayoutParams().height =screenWidth-260;
                        }
                        break;
                }

                String gifNumber="gif_"+imageIndex;
                Glide.with(this).load(Uri.parse("file:///android_asset/"+gifNumber+".gif")).into(gifImageView);
                break;
        }
        // Tints the button and its label, and 100 ms later finishes the activity and restores the
        // default tint.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                backButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                backText.setTextColor(getResources().getColor(R.color.selected_color));

                handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();

                        backButton.setColorFilter(getResources().getColor(R.color.defalut_color), PorterDuff.Mode.MULTIPLY);
                        backText.setTextColor(getResources().getColor(R.color.defalut_color));

                    }
                },100);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays unclickable until onResume, so repeated taps cannot start overlapping
                // saves. If the app counts as backgrounded, nothing else happens here.
                shareButton.setClickable(false);
                if(!isApplicationSentToBackground(getApplicationContext())) {

                    progressDialog= ProgressDialog.show(GreetingsActivity.this,"Please Wait","image is processing");
                    shareButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                    shareText.setTextColor(getResources().getColor(R.color.selected_color));
                    switch (category) {
                        case "images":

                            handler = new Handler();
                            // The runnable runs one second later on the main thread, so the
                            // background check is repeated before the capture.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isApplicationSentToBackground(getApplicationContext())) {
                                        screenShot = getScreenShot();

                                        // saveBitmap sets savedImageUri, which the intent reads on
                                        // the next lines.
                                        saveBitmap(screenShot);
                                        Intent intent = new Intent(GreetingsActivity.this, ShareImage.class);
                                        intent.putExtra("imageToShare_uri", savedImageUri.toString());
                                        intent.putExtra("category", category);
                                        startActivity(intent);
                                        shareButton.setColorFilter(getResources().getColor(R.color.defalut_color), PorterDuff.Mode.MULTIPLY);
                                        shareText.setTextColor(getResources().getColor(R.color.defalut_color));
                                        progressDialog.dismiss();
                                    }
                                    // The tint reset and dismiss run on both branches, so the UI
                                    // goes back to its default state even when nothing was shared.
                                    shareButton.setColorFilter(getResources().getColor(R.color.defalut_color), PorterDuff.Mode.MULTIPLY);
                                    shareText.setTextColor(getResources().getColor(R.color.defalut_color));
                                    progressDialog.dismiss();
                                }
                            }, 1000);
                            break;
                        case "gif":

                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isApplicationSentToBackground(getApplicationContext())) {

                                        // saveGIF runs on the main thread here and dismisses the
                                        // dialog itself before this runnable does.
                                        saveGIF(imageIndex);
                                        Intent intent = new Intent(GreetingsActivity.this, ShareImage.class);
                                        intent.putExtra("imageToShare_uri", savedImageUri.toString());
                                        intent.putExtra("category", category);
                                        startActivity(intent);
                                        shareButton.setColorFilter(getResources().getColor(R.color.defalut_color), PorterDuff.Mode.MULTIPLY);
                                        shareText.setTextColor(getResources().getColor(R.color.defalut_color));
                                        progressDialog.dismiss();
                                    }
                                    shareButton.setColorFilter(getResources().getColor(R.color.defalut_color), PorterDuff.Mode.MULTIPLY);
                                    shareText.setTextColor(getResources().getColor(R.color.defalut_color));
                                    progressDialog.dismiss();
                                }
                            }, 1000);
                            break;
                    }
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    @Override
    protected void onResume() {
        // Makes sharing possible again when the activity returns to the front, e.g. from
        // ShareImage.
        shareButton.setClickable(true);
        super.onResume();
    }
    /**
     * Scales to fit inside maxWidth×maxHeight while keeping the aspect ratio, and can enlarge as
     * well as shrink. E.g. 1000×2000 into 1080×1545: the width ratio is 1.08 and the height ratio
     * 0.7725. The smaller ratio wins, giving 772×1545 after truncation. When both sizes already
     * match, the bitmap is scaled to its own size.
     */
    public Bitmap resizeImageToNewSize(Bitmap realImage, int maxWidth, int maxHeight)
    {
        int width = realImage.getWidth();
        int height = realImage.getHeight();

        float finalWidth = maxWidth;
        float finalHeight = maxHeight;
        if( height != maxHeight || width != maxWidth )
        {
            // scale by the smaller of the two ratios so the image fits both bounds
            float scale = finalWidth / width;
            float heightScale = finalHeight / height;
            // On equal ratios the height ratio is taken, which gives the same result.
            if (!(scale < heightScale))
            {
                scale = heightScale;
            }
            finalHeight = height * scale;
            finalWidth = width * scale;
        }
        return Bitmap.createScaledBitmap(realImage, (int)finalWidth, (int)finalHeight, true);
    }
    public Uri saveBitmap(Bitmap bitmap) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentResolver resolver = getContentResolver();
            //then lets set where to save, proper name and extension
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "NewYearFrames"+new Random().nextInt(1000)+".png");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "NewYearFrames");
            // insert creates the MediaStore entry first and returns the URI whose stream receives
            // the PNG bytes.
            savedImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            try {
                OutputStream fos = null;
                // A null insert result throws NullPointerException. The IOException
                // catch does not handle it, so it propagates out of saveBitmap.
                Objects.requireNonNull(savedImageUri);
                fos =resolver.openOutputStream(savedImageUri);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("#### savedImageUri >Q "+savedImageUri);
        }
        else
        {
            FileOutputStream out=null;
            File folder=new File(Environment.getExternalStorageDirectory()+"/NewYearFrames");
            if(!folder.exists()){
                folder.mkdirs();
            }

            int rInt=new Random().nextInt(1000);
            // Unlike saveGIF, nothing is deleted first; FileOutputStream truncates and overwrites
            // a file of the same name.
            File saveFile = new File(folder, String.format("%s_%d.png", "NewYearFrames",rInt));
            try {
                out = new FileOutputStream(saveFile);

                // PNG is a lossless format, the compression factor (100) is ignored
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {

            }
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "NewYearFrames");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.DATA, saveFile.getAbsolutePath());
            // The returned URI is the file path, not the content URI from the insert below.
            savedImageUri= Uri.fromFile(saveFile.getAbsoluteFile());
            this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            System.out.println("#### savedImageUri <Q "+savedImageUri);
        }

        return savedImageUri;
    }
}
