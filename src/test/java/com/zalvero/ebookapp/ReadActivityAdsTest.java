/*
 * Robolectric tests of the reader's ads, driven by the main looper's clock. They check that the
 * banner fills its container and raises the reader, that a failed banner load is retried about 30
 * s later on a real executor whose thread then ends, and when the interstitial is shown, cleared
 * and loaded again. An interstitial is shown after counted page turns, after time spent reading,
 * and on Back. The helpers read the private fields interstitialAd, bannerAd and pagesSinceAd by
 * reflection, so renaming any of them in ReadActivity breaks these tests.
 */
package com.zalvero.ebookapp;

import static com.zalvero.ebookapp.ReadActivityTest.open;
import static com.zalvero.ebookapp.ReadActivityTest.turnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvero.aikdewana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;

/** ReadActivity's time is Robolectric's clock (robolectric.properties instruments its package). */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityAdsTest
{
    static void idleFor(long millis)
    {
        // Advances Robolectric's clock and runs each main-looper task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Object interstitial(ReadActivity activity)
    {
        return ReflectionHelpers.getField(activity, "interstitialAd");
    }

    static int bottomMargin(ReadActivity activity, int id)
    {
        return ((ViewGroup.MarginLayoutParams) activity.findViewById(id).getLayoutParams()).bottomMargin;
    }

    static long scheduledThreads()
    {
        // Counts live threads that have a DelayedWorkQueue frame, which is where a scheduled
        // executor's worker waits. The count shows whether the retry left a thread behind.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(line -> line.getClassName().contains("DelayedWorkQueue"))).count();
    }

    @Test
    public void bannerFillsItsContainerAndRaisesTheReader() throws InterruptedException
    {
        ReadActivity activity=open();
        FrameLayout container=activity.findViewById(R.id.banner_ad_view_container);

        assertEquals(1, container.getChildCount());
        AdView banner=(AdView) container.getChildAt(0);
        assertEquals(activity.getString(R.string.banner_ad_unit_id), ReflectionHelpers.getField(banner, "adUnitId"));
        // The 320 dp wide container gets a 50 dp banner; the screen is mdpi, so dp are pixels.
        assertEquals(100, bottomMargin(activity, R.id.pdfView));
        // The banner's 50 dp comes from 320 / 8 = 40, raised to the 50 dp floor of
        // getPortraitAnchoredAdaptiveBannerAdSize. The navigation bar moves up by exactly that
        // amount.
        assertEquals(50, bottomMargin(activity, R.id.navigationBar));
    }

    @Test
    public void failedBannerIsLoadedAgainAfter30Seconds() throws InterruptedException
    {
        ReadActivity activity=open();
        AdView banner=ReflectionHelpers.getField(activity, "bannerAd");
        ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.pdfView).getLayoutParams()).bottomMargin=0;

        // The count is taken before the failing load, so the final check shows that the retry's
        // thread is gone.
        long scheduledThreads=scheduledThreads();
        // AdView fails a load when the ad unit id is empty. idle() delivers that failure, and the
        // real id is then restored so that the retry can succeed.
        banner.setAdUnitId("");
        banner.loadAd(new AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        banner.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));

        // The retry is scheduled on a real executor: count real time.
        Instant failed=Instant.now();
        // Once the margin is back above 0, the retry has loaded. The 40 s cap ends the loop if no
        // retry comes, and the assertions below then fail.
        while(bottomMargin(activity, R.id.pdfView)==0 && Duration.between(failed, Instant.now()).getSeconds()<40)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long waited=Duration.between(failed, Instant.now()).toMillis();
        assertEquals(100, bottomMargin(activity, R.id.pdfView));
        // The bound allows one second of slack, because the timer started just after the failure
        // was reported.
        assertTrue("retried after "+waited+" ms", waited>=29000);
        // The retry's executor thread ends once it has run.
        Thread.sleep(200);
        assertEquals(scheduledThreads, scheduledThreads());
    }

    @Test
    public void interstitialIsShownAfterCountedPageTurnsAndReloaded() throws InterruptedException
    {
        ReadActivity activity=open();
        assertNotNull(interstitial(activity));

        turnTo(activity, 600, 1);
        turnTo(activity, 0, 2); // under 500 ms after the last counted turn
        // Trace: the turn to page 1 counts, giving 1. The turn to page 2 comes within 500 ms of
        // it, so it is not counted and the count stays 1.
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "pagesSinceAd"));
        turnTo(activity, 600, 3);
        turnTo(activity, 600, 4);
        turnTo(activity, 600, 0);
        // The turns to pages 3, 4 and 0 bring the count to 4. The ad is still held.
        assertNotNull(interstitial(activity));
        // The fifth counted turn shows the ad, clears the field and resets the count to 0.
        turnTo(activity, 600, 1);
        assertNull(interstitial(activity));
        assertEquals(0, (int) ReflectionHelpers.getField(activity, "pagesSinceAd"));

        // The reload is requested 5 s after the ad is shown: at 4900 ms there is still none, and
        // at 5000 ms one is loaded.
        idleFor(4900);
        assertNull(interstitial(activity));
        idleFor(100);
        assertNotNull(interstitial(activity));
    }

    @Test
    public void interstitialIsShownByTimeAndOnBack() throws InterruptedException
    {
        ReadActivity activity=open();

        // At 58 s of reading the ad is still held. The turn 2 s later shows it, so the time limit
        // falls between the two.
        turnTo(activity, 58000, 1);
        assertNotNull(interstitial(activity));
        turnTo(activity, 2000, 2);
        assertNull(interstitial(activity));

        // None is loaded now: Back asks for one 2 s later.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        idleFor(2000);
        Object ad=interstitial(activity);
        assertNotNull(ad);
        // Back's load replaced the 5 s reload that the shown ad had asked for.
        idleFor(3000);
        assertSame(ad, interstitial(activity));

        // With an ad loaded, Back shows it and clears the field.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(interstitial(activity));
        // No load once the activity is destroyed.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performDestroy");
        idleFor(5000);
        assertNull(interstitial(activity));
    }
}
