/*
 * Checks that each of MainActivity's three section buttons starts ChooseOption with its own
 * category extra, reading one started intent per click.
 */
package com.dalladex.NewYearFrames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void eachButtonOpensChooseOptionWithItsSection() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {R.id.frames, R.id.frames1, R.id.greetings};
        String[] categories = {"frames", "frames1", "greetings"};
        // Buttons and categories are paired by index, so the two arrays must keep the same length
        // and order.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChooseOption.class.getName(), started.getComponent().getClassName());
            assertEquals(categories[i], started.getStringExtra("category"));
        }
    }
}
