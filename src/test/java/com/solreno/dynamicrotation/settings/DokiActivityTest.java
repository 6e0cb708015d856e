/*
 * Tests the battery-info page against a local DokiServer. Each test resets the app, starts the
 * server from the stubs directory and stores its address as the dokiApiBase preference before any
 * activity is opened. open() reaches the page with a click on the settings screen and drives the
 * DokiActivity lifecycle by hand. await() pumps the main looper until the HTTP answer has been
 * applied. One test expects the manufacturer's HTML in the WebView; the other sets an unknown
 * manufacturer and expects the error text instead.
 */
package com.solreno.dynamicrotation.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import com.solreno.dynamicrotation.AppStart;
import com.solreno.dynamicrotation.R;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import stubserver.DokiServer;

@RunWith(RobolectricTestRunner.class)
public class DokiActivityTest {
    /**
     * Created in setUp and stopped in tearDown. The base URL is built from the port the server
     * reports after starting, so the tests need no fixed port.
     */
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.reset();
        server = DokiServer.start(0, Paths.get("stubs/server/api/v2"));
        // commit() writes synchronously, so the base URL is stored before open() launches
        // anything.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.solreno.dynamicrotation", 0).edit()
                .putString("dokiApiBase", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case.
        // found.get(0) then throws if nothing matched, which fails the test.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Opens the page from the settings screen. Its WebView loads pages successfully (client callbacks
     * follow each load) from creation on: create() runs no looper task, so Volley's answer comes later.
     */
    static DokiActivity open() throws Exception {
        MainActivity main = AppStart.<MainActivity>launch().get();
        click(main, R.string.battery_info);
        // Only create() runs here, so the WebView callbacks and the progress-bar check happen
        // before start and resume.
        ActivityController<DokiActivity> page = Robolectric.buildActivity(DokiActivity.class, shadowOf(main).getNextStartedActivity()).create();
        shadowOf(page.get().webView).performSuccessfulPageLoadClientCallbacks();
        // The bar is still visible because the server's answer has not been delivered to the main
        // looper yet.
        assertEquals(View.VISIBLE, page.get().progressBar.getVisibility());
        return page.start().postCreate(null).resume().visible().topActivityResumed(true).get();
    }

    /** Waits (at most 10 s) for Volley's answer on the main looper. */
    static void await(BooleanSupplier answered) throws Exception {
        // 200 rounds of 50 ms give the 10 s bound. The sleep gives the server thread time to
        // reply, and idle() runs whatever was posted to the main looper. On timeout the loop
        // simply ends, so the caller's assertions report the failure.
        for (int i = 0; i < 200 && !answered.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheManufacturersPage() throws Exception {
        DokiActivity doki = open();
        await(() -> doki.progressBar.getVisibility() == View.GONE);
        // The stored HTML must contain this phrase from the server's page.
        assertTrue(shadowOf(doki.webView).getLastLoadDataWithBaseURL().data.contains("set this app to <b>not optimised</b>"));
        assertEquals(View.GONE, doki.progressBar.getVisibility());
        assertEquals(View.VISIBLE, doki.webView.getVisibility());
        // The close button finishes the activity.
        click(doki, R.string.close);
        assertTrue(doki.isFinishing());
    }

    @Test
    public void showsTheErrorWhenThereIsNoPage() throws Exception {
        // The server has no page for this manufacturer.
        ShadowBuild.setManufacturer("nobody");
        DokiActivity doki = open();
        await(() -> doki.errorText.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, doki.errorText.getVisibility());
        assertEquals(View.GONE, doki.progressBar.getVisibility());
        // The WebView never received any data.
        assertNull(shadowOf(doki.webView).getLastLoadDataWithBaseURL());
    }
}
