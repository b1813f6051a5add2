/*
 * The host's part where the device acts, for tests and the launcher under Robolectric: a fresh
 * process for each launch, and the GL thread's calls with a GL10 stand-in that records them.
 */
package stubs;

import android.app.AlertDialog;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.dalritra.adPromotion.adPromotionAct;
import com.dalritra.anenepichearts.EpicHeartsActivity;
import com.dalritra.gof2d.GofManager;
import com.dalritra.tar.SimpleBackgroundNet;
import com.dalritra.tar.Tar;
import com.dalritra.tar.utils.FttHackChecker;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class Host {
    /** The GL calls made on the stand-in, e.g. "glViewport [0, 0, 800, 480]". */
    public static final List<String> glCalls = new CopyOnWriteArrayList<>();

    public static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                glCalls.add(method.getName() + " " + Arrays.toString(args));
                return null;
            });

    /**
     * What a new process gives: the statics that outlive an activity cleared (on a phone,
     * Tar.onDestroyAfter ends the process), and an earlier game loop stopped.
     */
    public static void newProcess() throws InterruptedException {
        GofManager old = GofManager.getInstance();
        if (old != null) {
            Thread loop = ReflectionHelpers.getField(old, "xxx_game_thread");
            old.stop();
            if (loop != null)
                loop.join(1000);
        }
        ReflectionHelpers.setStaticField(GofManager.class, "gof_instance", null);
        ReflectionHelpers.setStaticField(Tar.class, "tar", null);
        ReflectionHelpers.setStaticField(Tar.class, "onCreateCalledHowManyTimes", 0);
        ReflectionHelpers.setStaticField(adPromotionAct.class, "m_instOfPromotionAct", null);
        ReflectionHelpers.<java.util.List<?>>getStaticField(adPromotionAct.class, "RewardEventList").clear();
        ReflectionHelpers.setStaticField(SimpleBackgroundNet.class, "__inst", null);
        ReflectionHelpers.setStaticField(com.dalritra.tar.utils.sns.TwitterBroker.class, "twAuthToken", null);
        FttHackChecker.resetHackPrograms();
        Tar.gFacebook = null;
        Engine.reset();
        glCalls.clear();
    }

    /** Launches the game in a new process through create, start and resume. */
    public static ActivityController<EpicHeartsActivity> launch() throws InterruptedException {
        newProcess();
        return Robolectric.buildActivity(EpicHeartsActivity.class).setup();
    }

    /** Runs what is posted to the main thread. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses one of a dialog's buttons, whose click the dialog hands on through the main thread. */
    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Waits up to five seconds for what another thread does, running the main looper meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        if (!done.getAsBoolean())
            throw new AssertionError("timed out; engine calls: " + Engine.calls);
    }

    /** The GL thread's part: surface created, then changed to w by h. */
    public static GLSurfaceView.Renderer surface(int w, int h) {
        GLSurfaceView.Renderer r = GofManager.getInstance().GetGLRenderer();
        r.onSurfaceCreated(gl, null);
        r.onSurfaceChanged(gl, w, h);
        return r;
    }
}
