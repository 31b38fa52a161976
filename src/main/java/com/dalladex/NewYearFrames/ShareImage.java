/*
 * Previews an image passed as a uri string and shares it. onCreate parses extra imageToShare_uri,
 * treats category "gif" as a GIF and loads the uri with Glide into the matching view. The share
 * button sends the same content through a chooser, first wrapping a file uri in a FileProvider
 * uri.
 */
package com.dalladex.NewYearFrames;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;

/** Shows the picture or GIF saved at extra imageToShare_uri and sends it on with ACTION_SEND. */
public class ShareImage extends AppCompatActivity
{
    Uri imageUri;
    boolean gif;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        imageUri = Uri.parse(getIntent().getStringExtra("imageToShare_uri"));
        // Any category other than "gif", including null, is shown in the greeting view and sent as
        // image/png.
        gif = "gif".equals(getIntent().getStringExtra("category"));
        Glide.with(this).load(imageUri).into((ImageView) findViewById(gif ? R.id.gifImageview : R.id.greeting));

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri streamUri = imageUri;
                // Android 7 and later refuse a file uri that leaves the app.
                if ("file".equals(imageUri.getScheme()))
                {
                    // The authority must match a provider declared for this package, or
                    // getUriForFile throws IllegalArgumentException.
                    streamUri = FileProvider.getUriForFile(ShareImage.this, "com.dalladex.NewYearFrames.fileprovider", new File(imageUri.getPath()));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(gif ? "image/gif" : "image/png");
                intent.putExtra(Intent.EXTRA_STREAM, streamUri);
                // Gives the receiving app read access to the content uri for this intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });
    }
}
