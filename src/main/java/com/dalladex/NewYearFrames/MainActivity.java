/*
 * Launcher screen whose buttons call openSection, which opens ChooseOption with the clicked
 * button's tag as extra "category", such as "frames", "frames1" or "greetings".
 */
package com.dalladex.NewYearFrames;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/** The app's start: opens ChooseOption with the section that each button's tag names. */
public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void openSection(View view)
    {
        Intent intent = new Intent(this, ChooseOption.class);
        // The tag must be a String; any other type throws ClassCastException here.
        intent.putExtra("category", (String) view.getTag());
        startActivity(intent);
    }
}
