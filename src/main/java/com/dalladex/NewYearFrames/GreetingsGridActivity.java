/*
 * Shows a numbered grid of greeting pictures: drawables greet_1, greet_2 and so on, or GIF assets
 * gif_1.gif onward when extra "cat" is "gif". onCreate fixes the mode, lists the asset root once
 * and counts items by probing indices from 1 until exists fails. The adapter reads gif and
 * itemCount from the outer activity to build each cell. Tapping a cell opens GreetingsActivity
 * with the one-based index and category "gif" or "images".
 */
package com.dalladex.NewYearFrames;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** The grid of greetings (drawables greet_N) or GIFs (assets gif_N.gif) named by extra "cat". */
public class GreetingsGridActivity extends AppCompatActivity
{
    boolean gif;
    int itemCount;
    List<String> assets;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greetings_grid);
        // Any other value of "cat", including null or "greetings", selects the drawable set.
        gif = "gif".equals(getIntent().getStringExtra("cat"));
        try
        {
            // The root listing is kept so exists can test GIF names without opening files; a
            // failure to list aborts the activity.
            assets = Arrays.asList(getAssets().list(""));
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        // Counting stops at the first gap: with gif_1 to gif_10 and gif_12, itemCount is 10 and
        // gif_12 is never shown.
        while (exists(itemCount + 1))
        {
            itemCount++;
        }

        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(new GreetingAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GreetingsGridActivity.this, GreetingsActivity.class);
                // Grid positions are zero-based while names are one-based, so position 2 opens
                // item 3.
                intent.putExtra("value", position + 1);
                intent.putExtra("category", gif ? "gif" : "images");
                startActivity(intent);
            }
        });
    }

    boolean exists(int index)
    {
        // getIdentifier yields 0 when no drawable has that name, which ends the count.
        return gif ? assets.contains("gif_" + index + ".gif") : drawableId(index) != 0;
    }

    int drawableId(int index)
    {
        return getResources().getIdentifier("greet_" + index, "drawable", getPackageName());
    }

    public class GreetingAdapter extends BaseAdapter {

        private final Context con;

        public GreetingAdapter(Context ctx) {
            this.con = ctx;
        }

        @Override
        public int getCount() {
            return itemCount;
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
            if (convertView == null) {
                // Both the number and the picture are set on every call, so a recycled cell never
                // keeps a previous item's content.
                convertView = LayoutInflater.from(con).inflate(R.layout.gridimagetextlist, parent, false);
            }
            ImageView imageView = convertView.findViewById(R.id.imageView1);
            ((TextView) convertView.findViewById(R.id.textView1)).setText(String.valueOf(position + 1));
            if (gif) {
                // Glide reads the asset through the android_asset file path, which works for every
                // index the count accepted.
                Glide.with(con).load(Uri.parse("file:///android_asset/gif_" + (position + 1) + ".gif")).into(imageView);
            } else {
                imageView.setImageResource(drawableId(position + 1));
            }
            return convertView;
        }
    }
}
