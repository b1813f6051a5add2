/*
 * Launches the host activity and starts AdServer before each test, then drives SimpleBackgroundNet
 * and the static members of adPromotionAct. It also drives the older _adPromotionAct directly.
 * Background sends finish on another thread and report back as "WriteBackSimpleNetResult n"
 * entries in Engine.calls, so tests poll those with Host.await before reading what the server
 * received. Reward lists and claims carry over between calls within a test, which is why the
 * re-registration checks follow the claims.
 */
package com.dalritra.adPromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dalritra.anenepichearts.R;
import com.dalritra.gof2d.GofManager;
import com.dalritra.tar.SimpleBackgroundNet;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AdServer;
import stubs.Engine;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class AdPromotionTest {
    /**
     * Supplies the package name and the Context the older class's views are built on.
     */
    Activity a;

    @Before
    public void launch() throws Exception {
        a = Host.launch().get();
        AdServer.start();
    }

    @Test
    public void deviceLogReachesTheServerOnce() throws Exception {
        // The app id set here reaches the server as userBundleID.
        GofManager.getInstance().GetDeviceBridge().setjAppID("80005");
        // The token bytes {1, 0xab} arrive as lowercase hex "01ab". The same null-token call
        // returns true in anUnreachableServerGives2, so the false here does not come from the
        // arguments alone.
        assertTrue(SimpleBackgroundNet.sendDeviceLog(7, new byte[] {1, (byte) 0xab}, 0));
        assertFalse(SimpleBackgroundNet.sendDeviceLog(7, null, 0));
        Host.await(() -> Engine.calls.contains("WriteBackSimpleNetResult 1"));
        Map<String, String> log = AdServer.deviceLogs.get(0);
        // The OS version "35" and Build.MODEL are the host's; TSSN is the 7 passed in.
        assertEquals(Arrays.asList("0", Build.MODEL, "35", "7", "01ab", "80005"), Arrays.asList(log.get("type"),
                log.get("userDeviceModel"), log.get("userOSVersion"), log.get("TSSN"), log.get("userDeviceToken"), log.get("userBundleID")));
    }

    @Test
    public void anUnreachableServerGives2() throws Exception {
        AdServer.stop();
        // The send is still accepted with the server down; failure shows only in the result 2 the
        // engine gets later.
        assertTrue(SimpleBackgroundNet.sendDeviceLog(7, null, 0));
        Host.await(() -> Engine.calls.contains("WriteBackSimpleNetResult 2"));
    }

    @Test
    public void registrationWithoutOpenEventsListsNoReward() throws Exception {
        // AdServer.events is empty here, so registration succeeds yet leaves no rewards.
        assertTrue(SimpleBackgroundNet.sendDevicePPILog(5, 7, null, 0));
        Host.await(() -> Engine.calls.contains("WriteBackSimpleNetResult 1"));
        assertFalse(adPromotionAct.isExistReward());
        assertEquals(0, adPromotionAct.sizeofRewardEventList());
    }

    @Test
    public void rewardsAreListedDecodedAndClaimedOnce() throws Exception {
        AdServer.events.put(3, "Stage clear");
        AdServer.events.put(5, "Invite");
        SimpleBackgroundNet.sendDevicePPILog(5, 7, null, 0);
        Host.await(() -> Engine.calls.contains("WriteBackSimpleNetResult 1"));
        assertTrue(adPromotionAct.isExistReward());
        // Rewards are listed in id order: 3, then 5.
        assertEquals(Arrays.asList(3, 5), Arrays.asList(adPromotionAct.getRewardEventID(0), adPromotionAct.getRewardEventID(1)));
        String list = adPromotionAct.RequestRewardList();
        // The list string is "TIMEKEY=<key>&RJSON=<array>", with each title in plain text.
        assertEquals("TIMEKEY=" + adPromotionAct.getRequestTimeKey() + "&RJSON=[{\"id\":3,\"title\":\"Stage clear\"},{\"id\":5,\"title\":\"Invite\"}]", list);
        assertEquals(adPromotionAct.getRequestTimeKey(), adPromotionAct.getReceiveTimeKey());
        // A claim removes the id, so the list shrinks from 2 to 1 and only 5 is left.
        assertTrue(adPromotionAct.requestEndReward(3));
        assertEquals(1, adPromotionAct.sizeofRewardEventList());
        assertEquals(5, adPromotionAct.getRewardEventID(0));
        // A second claim of 3 and a claim of the unknown 9 both return false.
        assertFalse(adPromotionAct.requestEndReward(3));
        assertFalse(adPromotionAct.requestEndReward(9));
        SimpleBackgroundNet.sendDevicePPILog(5, 7, null, 0);
        Host.await(() -> Collections.frequency(Engine.calls, "WriteBackSimpleNetResult 1") == 2);
        // AdServer still lists event 3, yet after a second registration the list stays [5], so a
        // claimed id does not come back.
        assertEquals(1, adPromotionAct.sizeofRewardEventList());
        assertEquals(5, adPromotionAct.getRewardEventID(0));
        assertTrue(adPromotionAct.requestIsPlayedApp(a.getPackageName()));
        assertFalse(adPromotionAct.requestIsPlayedApp("com.example.other"));
        adPromotionAct ad = SimpleBackgroundNet.adPromotion;
        // A 17-character string, not a multiple of 8, survives GetDesEnc and then GetDesDec with
        // the same first argument 7.
        assertEquals("12345678 and more", ad.GetDesDec(7, ad.GetDesEnc(7, "12345678 and more")));
    }

    /** Runs the calls on a thread of the engine's, as the engine makes them, and waits for them. */
    static void onEngineThread(Runnable calls) throws Exception {
        // A one-element array lets the lambda hand back the thread's uncaught exception.
        Throwable[] thrown = new Throwable[1];
        Thread t = new Thread(calls);
        t.setUncaughtExceptionHandler((th, e) -> thrown[0] = e);
        t.start();
        // Waits at most 20 s; if the thread is still running after that, thrown may still be null
        // and the test goes on.
        t.join(20000);
        // Rethrown as an AssertionError so a failure on the other thread fails the test.
        if (thrown[0] != null)
            throw new AssertionError(thrown[0]);
    }

    @Test
    public void bannerSlidesInAndTheButtonsHideAndShowIt() throws Exception {
        SimpleBackgroundNet.sendDevicePPILog(5, 7, null, 0);
        Host.await(() -> Engine.calls.contains("WriteBackSimpleNetResult 1"));
        AdServer.banner = "<html><body>Event</body></html>";
        onEngineThread(() -> {
            // Called off the main thread; the views are checked only after Host.idle has run the
            // main looper.
            SimpleBackgroundNet.adPromotion.createAdUiInterface("RIGHT", 0, 40, 48, 48, 32, 32, 200, 120, 320, 470, R.drawable.onclick, R.drawable.cross);
            adPromotionAct.RequestAdWeb();
        });
        Host.idle();
        assertEquals(AdServer.banner, shadowOf(adPromotionAct.mBanner).getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, adPromotionAct.mBanner.getVisibility());
        // The banner's grandparent is 120 pixels high, the 120 passed as the ninth argument.
        assertEquals(120, ((View) adPromotionAct.mBanner.getParent().getParent()).getHeight());
        assertEquals(View.VISIBLE, adPromotionAct.mCloseBtn.getVisibility());
        // Close hides the banner and shows the open button; open shows the banner again.
        adPromotionAct.mCloseBtn.performClick();
        Host.idle();
        assertEquals(View.INVISIBLE, adPromotionAct.mBanner.getVisibility());
        assertEquals(View.VISIBLE, adPromotionAct.mOpenBtn.getVisibility());
        adPromotionAct.mOpenBtn.performClick();
        Host.idle();
        assertEquals(View.VISIBLE, adPromotionAct.mBanner.getVisibility());
        adPromotionAct.setHideAdPromotion();
        Host.idle();
        // setHideAdPromotion hides all three views together.
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), Arrays.asList(adPromotionAct.mOpenBtn.getVisibility(),
                adPromotionAct.mBanner.getVisibility(), adPromotionAct.mCloseBtn.getVisibility()));
        adPromotionAct.setVisibilityOpenBtn(View.VISIBLE);
        Host.idle();
        assertEquals(View.VISIBLE, adPromotionAct.mOpenBtn.getVisibility());
        AdServer.banner = null;
        // With no banner from the server, RequestAdWeb hides the open button at once; no idle is
        // needed before the check.
        adPromotionAct.RequestAdWeb();
        assertEquals(View.INVISIBLE, adPromotionAct.mOpenBtn.getVisibility());
    }

    @Test
    public void olderAdPromotionListsEventsShowsTheBannerAndClaims() throws Exception {
        AdServer.events.put(3, "Stage clear");
        AdServer.events.put(5, "Invite");
        // The older class takes its identity straight from the constructor instead of from the
        // device bridge.
        _adPromotionAct ad = new _adPromotionAct(a.getPackageName(), "7", Build.MODEL, "35", "KR", 1, "tok");
        assertTrue(ad.RegisterPpi());
        // RegisterPpi stores the event ids as strings.
        assertEquals(Arrays.asList("3", "5"), ad.strEvents);
        FrameLayout frame = new FrameLayout(a);
        ad.initFootButton(a, a, frame, 300, 100, R.drawable.onclick, R.drawable.cross);
        assertEquals(300, frame.getLayoutParams().width);
        // Three children: the web view at index 0, the toggle button at 1 and the close button at
        // 2.
        assertEquals(3, frame.getChildCount());
        WebView web = (WebView) frame.getChildAt(0);
        // Child 1 toggles the web view, hiding it and then showing it; child 2 only hides it.
        frame.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, web.getVisibility());
        frame.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        frame.getChildAt(2).performClick();
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertTrue(ad.initBennerWeb());
        // The banner URL is built on Engine.AD_SERVER with the constructor's token as dev.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Engine.AD_SERVER + "banner.aspx?dev=tok"));
        // Claims answer in strings: "1" shows an alert dialog and removes the id, and a repeated
        // claim gives "0".
        assertEquals("1", ad.requestEndReward("3"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("0", ad.requestEndReward("3"));
        assertEquals(Arrays.asList("5"), ad.strEvents);
        assertEquals(AdServer.des("hello"), ad.GetDesEnc(7, "hello"));
        AdServer.stop();
        // With the server down, registration fails and a claim gives "-3" while leaving strEvents
        // as it was.
        assertFalse(ad.RegisterPpi());
        assertEquals("-3", ad.requestEndReward("5"));
        assertEquals(Arrays.asList("5"), ad.strEvents);
    }
}
