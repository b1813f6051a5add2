/*
 * Robolectric tests that drive EpicHeartsActivity through launch, back presses, pause and resume,
 * a configuration change and destroy. They check the effects on the GofManager and Tar singletons,
 * on whether the activity is finishing, and on the process. Each test starts from Host.launch()
 * and reads the outcome through Robolectric shadows: ShadowAlertDialog for the quit alert, the
 * shadow package manager and activity manager for installed packages and running processes, and
 * ShadowProcess for whether the process was killed. Engine.calls records what reached the engine,
 * and the exact lists and counts asserted here only hold if it carries nothing from an earlier
 * test.
 */
package com.dalritra.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.ViewGroup;

import com.dalritra.anenepichearts.EpicHeartsActivity;
import com.dalritra.gof2d.GofManager;
import com.dalritra.tar.Tar;
import com.facebook.android.Facebook;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.Engine;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /**
     * Registers a minimal PackageInfo with the shadow package manager, holding just the package
     * name on it and on its ApplicationInfo, so the app's later lookups of installed packages find
     * it; the tests use it to plant the package names whose presence should end the game.
     */
    static void install(Activity a, String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(a.getPackageManager()).installPackage(pi);
    }

    /**
     * Returns whatever dialog ShadowAlertDialog recorded last; if this press showed none, that is
     * an older dialog or null, so a test that must prove no alert appeared resets the shadow
     * first.
     */
    static AlertDialog pressBack(Activity a) {
        a.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startShowsTheGameAndTellsTheEngine() throws Exception {
        EpicHeartsActivity a = Host.launch().get();
        GofManager gm = GofManager.getInstance();
        ViewGroup content = a.findViewById(android.R.id.content);
        // The GL surface must sit one level down: the first child of the content view is a
        // container, and the surface is that container's first child.
        assertSame(gm.GetGLSurface(), ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        // Only byte counts are compared, so this checks that the bundled font was copied whole
        // into the files directory, not that the bytes match.
        assertEquals(new File("res/raw/fttcustom.otf").length(), new File(a.getFilesDir(), "fttcustom.otf").length());
        assertTrue(gm.GetFileBridge() != null && gm.GetAudioBridge() != null && gm.GetFontBridge() != null && gm.GetDeviceBridge() != null);
        // An exact list, so launch must make these three engine calls, in this order and no
        // others; the sharing tests skip these three entries with subList(3, ...).
        assertEquals(Arrays.asList("InitJNI", "CacheJNI", "setStoreKitEvent 0"), Engine.calls);
    }

    @Test
    public void backAsksToQuitAndOkFinishes() throws Exception {
        EpicHeartsActivity a = Host.launch().get();
        AlertDialog d = pressBack(a);
        assertEquals("Confirm", shadowOf(d).getTitle());
        assertEquals("Would you like to end the game?", shadowOf(d).getMessage());
        // Pressing the positive button must put the activity into finishing.
        Host.click(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelOrDismissKeepsTheGame() throws Exception {
        EpicHeartsActivity a = Host.launch().get();
        // The negative button must leave xxxQuitOnSysAlertOK false.
        Host.click(pressBack(a), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(GofManager.getInstance().xxxQuitOnSysAlertOK);
        // dismiss() closes a second alert through neither button; after idling, the flag must
        // still be false and the activity still running.
        pressBack(a).dismiss();
        Host.idle();
        assertFalse(GofManager.getInstance().xxxQuitOnSysAlertOK);
        assertFalse(a.isFinishing());
    }

    @Test
    public void aBackListenerThatConsumesBackStopsTheQuitAlert() throws Exception {
        EpicHeartsActivity a = Host.launch().get();
        // A listener that returns true claims the back press, so the activity must neither show
        // the quit alert nor set the quit flag.
        Tar.tar().setBackListener(() -> true);
        // Clears earlier dialogs from the shadow, so the null below proves this press showed no
        // alert, rather than seeing none only because an old one was not replaced.
        ShadowAlertDialog.reset();
        a.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(GofManager.getInstance().xxxQuitOnSysAlertOK);
    }

    @Test
    public void pauseSuspendsTheEngineAndACheatAppEndsTheGame() throws Exception {
        ActivityController<EpicHeartsActivity> c = Host.launch();
        c.pause();
        // Waits before reading Engine.calls so that calls arriving after pause() returns are
        // counted; containsAll ignores order and any other entries.
        Thread.sleep(200);
        assertTrue(Engine.calls.containsAll(Arrays.asList("DestroyGLResourcesOnPause", "OnPause", "SuspendJNI")));
        assertFalse(c.get().isFinishing());
        // The package is planted while paused, so the check that finishes the activity has to run
        // at resume; the second launch plants it before pausing and shows that pause runs the
        // check too.
        install(c.get(), "com.cih.gamecih");
        c.resume();
        assertTrue(c.get().isFinishing());

        c = Host.launch();
        install(c.get(), "com.cih.gamecih");
        c.pause();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void aPauseOfTheAppsOwnMakingSkipsTheCheckUntilTheNextResume() throws Exception {
        ActivityController<EpicHeartsActivity> c = Host.launch();
        install(c.get(), "cn.luomao.gamekiller");
        // Starting a VIEW activity from inside the game and then pausing must not finish it, even
        // with the listed package present; the pause after the next resume must finish it.
        c.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://bbs.example/")));
        c.pause();
        assertFalse(c.get().isFinishing());
        c.resume().pause();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void engineRequestsAreAnsweredOverTheHackList() throws Exception {
        EpicHeartsActivity a = Host.launch().get();
        GofManager gm = GofManager.getInstance();
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = "org.example.memhack";
        // One running process is reported; checkMemoryHack looks at running process names and
        // gives 0 until that name is added with addMemoryHack, then 1.
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        assertEquals(0, gm.checkMemoryHack());
        gm.addMemoryHack("org.example.memhack");
        assertEquals(1, gm.checkMemoryHack());
        // hasMemoryHack looks at installed packages. Names added before any reset still leave the
        // planted package found (1). After a reset, a single added name that doesn't match gives
        // 0, while a reset with nothing added finds the package again (1).
        install(a, "com.cih.gamecih");
        assertEquals(1, gm.hasMemoryHack());
        gm.resetMemoryHack();
        gm.addMemoryHack("org.example.other");
        assertEquals(0, gm.hasMemoryHack());
        gm.resetMemoryHack();
        assertEquals(1, gm.hasMemoryHack());
    }

    @Test
    public void storePageAndUrlsOpenViewIntents() throws Exception {
        EpicHeartsActivity a = Host.launch().get();
        // goAppStore must start a VIEW intent whose data is a market details URI with the package
        // as id; openUrl must pass the URL through unchanged as data.
        GofManager.getInstance().goAppStore("com.example.game");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.example.game", i.getDataString());
        GofManager.getInstance().openUrl("http://bbs.example/notice");
        assertEquals("http://bbs.example/notice", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSecondLaunchFinishesItselfAndLeavesTheFirstRunning() throws Exception {
        ActivityController<EpicHeartsActivity> first = Host.launch();
        GofManager gm = GofManager.getInstance();
        Tar tar = Tar.tar();
        // The second instance is only created, never resumed, and must finish itself during
        // creation. The first keeps running, GofManager keeps the same instance, and InitJNI is
        // still recorded once.
        ActivityController<EpicHeartsActivity> second = Robolectric.buildActivity(EpicHeartsActivity.class).create();
        assertTrue(second.get().isFinishing());
        assertFalse(first.get().isFinishing());
        assertSame(gm, GofManager.getInstance());
        assertEquals(1, Collections.frequency(Engine.calls, "InitJNI"));
        // Destroying the duplicate must not kill the process, unlike destroying the game itself in
        // destroyStopsTheEngineOnceAndEndsTheProcess; the first activity then pauses and resumes
        // normally with the same Tar singleton.
        second.destroy();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        first.pause().resume();
        assertFalse(first.get().isFinishing());
        assertSame(tar, Tar.tar());
    }

    @Test
    public void aTurnOfTheScreenKeepsTheGame() throws Exception {
        ActivityController<EpicHeartsActivity> c = Host.launch();
        EpicHeartsActivity a = c.get();
        Host.surface(800, 480);
        Configuration landscape = new Configuration(a.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Swapping width and height in dp makes the new configuration look like the same screen
        // turned sideways.
        landscape.screenWidthDp = a.getResources().getConfiguration().screenHeightDp;
        landscape.screenHeightDp = a.getResources().getConfiguration().screenWidthDp;
        // Robolectric's controller recreates the activity on a configuration change unless the
        // activity is set to handle that change itself. Getting the same instance back therefore
        // shows the game handles rotation in place, and the missing 'run ended' entry shows the
        // engine run did not stop.
        c.configurationChange(landscape);
        assertSame(a, c.get());
        assertFalse(a.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(Engine.calls.contains("run ended"));
    }

    @Test
    public void destroyStopsTheEngineOnceAndEndsTheProcess() throws Exception {
        ActivityController<EpicHeartsActivity> c = Host.launch();
        Host.surface(800, 480);
        Thread.sleep(100);
        Tar tar = Tar.tar();
        // onDestroyBefore is called again by hand after the full pause, stop and destroy sequence;
        // exactly one 'run ended' entry means the engine run ends once however often it is
        // reached, and the process must then be killed.
        c.pause().stop().destroy();
        tar.onDestroyBefore();
        Thread.sleep(100);
        assertEquals(1, Collections.frequency(Engine.calls, "run ended"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void activityResultsGoToTheirHandlerThenToFacebook() throws Exception {
        EpicHeartsActivity a = Host.launch().get();
        // A one-element array lets the lambda write the result code back to the test.
        int[] got = new int[1];
        Tar.tar().addActivityResultHandler(7, (req, res, data) -> got[0] = res);
        Intent pick = new Intent(Intent.ACTION_PICK);
        // Request code 7 has a registered handler, so the result with code 3 must reach it.
        a.startActivityForResult(pick, 7);
        shadowOf(a).receiveResult(pick, 3, null);
        assertEquals(3, got[0]);
        // Request code 8 has no handler, and the first call must leave the handler for 7
        // untouched. Once a fresh Facebook client is placed in gFacebook, the same call must reach
        // its authorizeCallback, which in the stub records the codes.
        Tar.tar().onActivityResultAfter(8, 4, null);
        Tar.gFacebook = new Facebook("app");
        Tar.tar().onActivityResultAfter(8, 5, null);
        assertEquals(3, got[0]);
        assertEquals(8, Tar.gFacebook.lastRequestCode);
        assertEquals(5, Tar.gFacebook.lastResultCode);
    }
}
