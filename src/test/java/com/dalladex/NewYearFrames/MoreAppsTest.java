/*
 * Tests that ChooseOption fetches an app list over HTTP, fills its grid with names and icons, and
 * sends a tap to a store link, and that it fetches nothing offline and shows no grid for a list
 * that fails to parse. Before each test a fresh HTTP server starts on a free loopback port. It
 * records every requested path and answers from the served map, or with 404. Each test builds the
 * screen through TestSupport with the list URL pointed at that server. It then polls the main
 * looper until the background work shows in the views.
 */
package com.dalladex.NewYearFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    private HttpServer server;
    /**
     * The server thread reads this map while the test thread fills it, so it must be a concurrent
     * map.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * The handler appends to this list under its own lock, so paths arrive in request order.
     */
    private final List<String> requested = new ArrayList<>();
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs don't collide; the real port
        // is read back once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (requested) {
                requested.add(path);
            }
            byte[] body = served.get(path);
            // A length of -1 sends a 404 with no body, while a 200 declares the exact byte count
            // before it is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange; without it the client keeps waiting for the response to
            // finish.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every entry built by app points its image at this 40×40 picture.
        served.put("/logo.png", TestSupport.png(40, 40));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void serveList(String xml) {
        served.put("/list.xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private String app(String id, String name) {
        return "<application><apkid>" + id + "</apkid><appname>" + name + "</appname><imageurl>"
                + base + "/logo.png</imageurl></application>";
    }

    /** Idles the main looper until the condition holds, for a few seconds at most. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // There are at most 100 rounds of 30 ms sleep plus 20 ms of looper time, roughly 5 s in
        // all. The loop returns quietly if the condition never holds, leaving the asserts that
        // follow to fail.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            TestSupport.idle(20);
        }
    }

    /** Whether Picasso has put a loaded picture in place of the placeholder. */
    private static boolean loaded(View item) {
        Drawable drawable = ((ImageView) item.findViewById(R.id.imageView1)).getDrawable();
        // The match is by simple class name, so only a drawable class named PicassoDrawable
        // counts, and a null drawable never does.
        return drawable != null && drawable.getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void servedListFillsTheGridAndATapOpensTheMarket() throws Exception {
        serveList("<apps>" + app("com.example.one", "One") + app("com.example.two", "Two") + "</apps>");
        ChooseOption activity = TestSupport.chooseOption("frames", base + "/list.xml", true);
        GridView grid = activity.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null);

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rel_noInternet).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // Both children must be laid out and both icons replaced before any single item is
        // inspected.
        waitFor(() -> grid.getChildCount() == 2 && loaded(grid.getChildAt(0)) && loaded(grid.getChildAt(1)));
        View second = grid.getChildAt(1);
        assertEquals("Two", ((TextView) second.findViewById(R.id.textView1)).getText().toString());
        assertTrue(loaded(second));
        assertTrue(requested.contains("/logo.png"));

        // Position 1 is the second entry, so the expected market URI carries its apkid
        // com.example.two.
        grid.performItemClick(second, 1, 1);
        assertEquals(Uri.parse("market://details?id=com.example.two"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void withoutAMarketAppATapOpensTheStorePage() throws Exception {
        serveList("<apps>" + app("com.example.one", "One") + "</apps>");
        ChooseOption activity = TestSupport.chooseOption("frames", base + "/list.xml", true);
        GridView grid = activity.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null);
        // With activity checking on, only intents that resolve can start, so the market link fails
        // and the app has to fall back to the https store URL registered just below.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.app";
        browser.activityInfo.name = "Browser";
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.one"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, browser);

        // The view passed is null, so the click handler is shown to work from the position alone.
        grid.performItemClick(null, 0, 0);
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void offlineNothingIsFetched() throws Exception {
        serveList("<apps>" + app("com.example.one", "One") + "</apps>");
        ChooseOption activity = TestSupport.chooseOption("frames", base + "/list.xml", false);
        // The fixed sleep and looper time give any stray request the chance to reach the server
        // before the check that none came.
        Thread.sleep(200);
        TestSupport.idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_noInternet).getVisibility());
        assertTrue(requested.isEmpty());
    }

    @Test
    public void aListThatDoesNotParseLeavesNoInternetShown() throws Exception {
        // The list is cut off mid-element, so the parse fails.
        serveList("<apps><application>");
        ChooseOption activity = TestSupport.chooseOption("frames", base + "/list.xml", true);
        // Waiting for the request first shows that the panel stays visible because parsing failed,
        // not because nothing was fetched.
        waitFor(() -> requested.contains("/list.xml"));
        Thread.sleep(200);
        TestSupport.idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_noInternet).getVisibility());
        assertEquals(null, ((GridView) activity.findViewById(R.id.gridView1)).getAdapter());
    }
}
