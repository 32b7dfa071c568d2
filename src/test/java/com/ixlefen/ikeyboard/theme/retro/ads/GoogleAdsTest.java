/*
 * Takes GoogleAds through its cycle of holding one ad, counting load broadcasts and InterstitialAd
 * show logs after each step. The counts add up across the whole test, so each assertion depends on
 * every step before it, and the steps cannot be reordered or split apart without changing the
 * expected numbers.
 */
package com.ixlefen.ikeyboard.theme.retro.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdsTest {
    /**
     * A field initializer, so each test instance gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private long broadcasts(String action) {
        // The InterstitialAd reports its load result from a runnable posted to the main looper, so
        // the looper is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).count();
    }

    private int shown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void holdsOneAdUntilShownCancelledOrFailed() {
        // GoogleAds keeps its ad statically, so anything held from an earlier test is released
        // first.
        GoogleAds.cancelAD();
        GoogleAds.doAD(activity);
        assertEquals(1, broadcasts("loadSucAction"));

        GoogleAds.doAD(activity);   // an ad is held: no second load, the loaded one is shown
        GoogleAds.show();
        assertEquals(1, shown());

        GoogleAds.doAD(activity);   // show released it
        assertEquals(2, broadcasts("loadSucAction"));
        GoogleAds.cancelAD();
        GoogleAds.doAD(activity);
        assertEquals(3, broadcasts("loadSucAction"));

        // show() runs before the posted load result, so the ad is not yet loaded, nothing is
        // logged and the show count stays at one.
        GoogleAds.doADWithoutCallback(activity);   // a fresh load, not yet loaded, and silent
        GoogleAds.show();
        assertEquals(1, shown());
        assertEquals(3, broadcasts("loadSucAction"));

        // The next load reports no-fill, which must broadcast the failure action once.
        InterstitialAd.setFailLoads(true);
        GoogleAds.doAD(activity);
        assertEquals(1, broadcasts("loadFailAction"));
        InterstitialAd.setFailLoads(false);
        GoogleAds.doAD(activity);   // the failure released it
        assertEquals(4, broadcasts("loadSucAction"));
    }
}
