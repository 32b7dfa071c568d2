/*
 * Tests the splash screen under Robolectric against the local RecommendServer. Each run must fill
 * ThemeDemoActivity.sJson, broadcast the ad result and then start ThemeDemoActivity. setUp resets
 * the static state that survives between tests (the held ad, the InterstitialAd failure switch and
 * sJson) and starts a fresh server, which tearDown stops. The tests vary the network and the
 * server to cover the online fetch and cache, a failed ad load, the fallback to the bundled asset
 * and then the cache, and the offline delay.
 */
package com.ixlefen.ikeyboard.theme.retro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.ixlefen.ikeyboard.theme.retro.ads.GoogleAds;
import com.ixlefen.ikeyboard.theme.retro.utils.FileUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.RecommendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The file the splash is expected to write the fetched JSON to and to read back when the
     * server cannot be reached.
     */
    private static final String CACHE_FILE = "theme_apk_json.json";
    private final Application app = RuntimeEnvironment.getApplication();
    private RecommendServer server;

    @Before
    public void setUp() throws Exception {
        // GoogleAds holds its ad statically, so an ad left over from an earlier test would change
        // whether a new load happens.
        GoogleAds.cancelAD();
        // This switch is static as well, and one test sets it to true.
        InterstitialAd.setFailLoads(false);
        // Cleared so the assertions on sJson see only what this run wrote.
        ThemeDemoActivity.sJson = null;
        server = RecommendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the splash, runs it until it has finished, then the theme screen that it started. */
    private SplashActivity runSplash() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the main looper until the splash starts the next activity, then destroys the splash
        // if it is finishing.
        Intent next = Host.runUntilNext(splash);
        assertEquals(ThemeDemoActivity.class.getName(), next.getComponent().getClassName());
        // The theme screen is started too, because the first test expects the ad to have been
        // shown once that screen appears.
        Host.start(next);
        return splash.get();
    }

    private boolean broadcast(String action) {
        // Tells only whether any broadcast with this action was sent during the test, not how
        // many.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> action.equals(intent.getAction()));
    }

    @Test
    public void onlineFetchesCachesAndShowsTheAdOnTheThemeScreen() throws Exception {
        SplashActivity splash = runSplash();
        JSONArray themes = new JSONArray(ThemeDemoActivity.sJson);
        assertEquals(2, themes.length());
        // The server leaves out the theme whose pkg_name equals the form's theme_pkg_name, so the
        // app's own package must not appear in the list.
        assertFalse(ThemeDemoActivity.sJson.contains("\"" + app.getPackageName() + "\""));
        assertEquals(ThemeDemoActivity.sJson, FileUtils.readStringFromFileCache(app, CACHE_FILE));
        // Both the progress counter and its text must have advanced, with the text ending in a
        // percent sign.
        assertTrue(splash.currentProgress > 0);
        assertTrue(splash.mProgressTextView.getText().toString().endsWith("%"));
        assertTrue(broadcast("loadSucAction"));
        // The InterstitialAd logs a line containing "shown" only when show() is called on a loaded
        // ad.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(log -> log.msg.contains("shown")));
    }

    @Test
    public void failedAdLoadStillOpensTheThemeScreen() throws Exception {
        // From here every load fails with the no-fill code, yet the splash must still go on to the
        // theme screen.
        InterstitialAd.setFailLoads(true);
        runSplash();
        assertTrue(broadcast("loadFailAction"));
    }

    @Test
    public void unreachableServerFallsBackToTheBundledAssetThenToTheCache() throws Exception {
        // The proxy setting still points at the stopped server's port, so the fetch fails to
        // connect.
        server.stop();
        runSplash();
        assertEquals(FileUtils.getStringFromAssetFile(app, "theme_apk_default.json"), ThemeDemoActivity.sJson);

        String cached = "[{\"name\":\"Cached\",\"pkg_name\":\"cached.theme\",\"icon\":\"\"}]";
        // Once a cache file exists, the same failed fetch must prefer it over the asset.
        FileUtils.writeStringToFileCache(app, CACHE_FILE, cached);
        runSplash();
        assertEquals(cached, ThemeDemoActivity.sJson);
    }

    @Test
    public void offlineUsesTheAssetAndOpensTheThemeScreenAfterThreeSeconds() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isConnected checks report offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Offline, sJson comes from the asset already during setup, before any looper time passes.
        assertEquals(FileUtils.getStringFromAssetFile(app, "theme_apk_default.json"), ThemeDemoActivity.sJson);
        assertEquals("No NetWork Connected", ShadowToast.getTextOfLatestToast());
        // Nothing has been started yet, because the splash waits before moving on.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // Moves the main looper's clock forward three seconds, so the delayed start can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = Host.runUntilNext(splash);
        assertEquals(ThemeDemoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isDestroyed());
    }
}
