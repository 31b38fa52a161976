/*
 * Builds ChooseOption the way the app launches it, with a category extra. Before any lifecycle
 * call it swaps in a test list URL and sets the shadow network state, so that onCreate already
 * sees both. It also makes small PNGs to serve and advances the paused main looper clock.
 */
package com.dalladex.NewYearFrames;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Starts the app's screens as the app does, and makes test pictures. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * This URL is used when the network is reported down, so it is not expected to be fetched.
     */
    static final String OFFLINE_URL = "http://127.0.0.1:9/none.xml";

    /** ChooseOption for a section, its ad list pointed at this machine, the network on or off. */
    static ChooseOption chooseOption(String category, String adXmlUrl, boolean online) {
        return chooseOptionController(category, adXmlUrl, online).setup().get();
    }

    static ActivityController<ChooseOption> chooseOptionController(String category, String adXmlUrl, boolean online) {
        ActivityController<ChooseOption> controller = Robolectric.buildActivity(ChooseOption.class,
                new Intent().putExtra("category", category));
        // controller.get() returns the activity before onCreate, so this field must be set here
        // for setup to use it.
        controller.get().adXmlUrl = adXmlUrl;
        shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(online);
        return controller;
    }

    static ChooseOption chooseOptionOffline(String category) {
        return chooseOption(category, OFFLINE_URL, false);
    }

    /** A PNG whose left half is red and right half blue. */
    static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Columns below width / 2 are red: for width 40, columns 0–19 are red and 20–39
                // blue.
                image.setRGB(x, y, x < width / 2 ? Color.RED.getRGB() : Color.BLUE.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void idle(long millis) {
        // idleFor moves the main looper clock forward and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
