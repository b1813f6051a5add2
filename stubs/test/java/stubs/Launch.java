/*
 * Launcher: starts the game as Android would (EpicHeartsActivity through create, start and
 * resume) in the Robolectric host, plays the GL thread's part once and prints what the app
 * (its Log output) and the engine's stand-in did. Run: mvn -q test -Dtest=Launch
 */
package stubs;

import android.opengl.GLSurfaceView;

import com.dalritra.anenepichearts.EpicHeartsActivity;
import com.dalritra.gof2d.GofManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<EpicHeartsActivity> game = Host.launch();
        EpicHeartsActivity a = game.get();
        GLSurfaceView.Renderer r = Host.surface(800, 480);
        for (int i = 0; i < 3; i++)
            r.onDrawFrame(Host.gl);
        Thread.sleep(100);
        File font = new File(a.getFilesDir(), "fttcustom.otf");
        System.out.println("[host] content view: " + a.findViewById(android.R.id.content));
        System.out.println("[host] GL view: " + GofManager.getInstance().GetGLSurface());
        System.out.println("[host] " + font + " (" + font.length() + " bytes)");
        System.out.println("[host] GL calls: " + Host.glCalls);
        game.pause().stop().destroy();
        System.out.println("[host] game ended; engine calls: " + Engine.calls);
    }
}
