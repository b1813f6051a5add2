/*
 * Stand-in for the game's native engine (libgof2d) and the adPromotion native library, which are
 * not in this repository. Each nested class is a Robolectric shadow (listed in
 * robolectric.properties) answering the `native` methods of one app class plainly: it records
 * every call in Engine.calls (and prints it), keeps what it was handed, and answers with the
 * values a run sets here. GofManager's run() is the game loop.
 */
package stubs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dalritra.adPromotion._adPromotionAct;
import com.dalritra.adPromotion.adPromotionAct;
import com.dalritra.gof2d.GLView.MyGLSurfaceView;
import com.dalritra.gof2d.GofManager;
import com.dalritra.gof2d.audio.GofAudioBridge;
import com.dalritra.gof2d.gofview.cAndroid_textView;
import com.dalritra.tar.SimpleBackgroundNet;
import com.dalritra.tar.Tar;
import com.dalritra.tar.utils.sns.FbWrapper;
import com.dalritra.tar.utils.sns.MyABChooser;
import com.dalritra.tar.utils.sns.MyWebVC;
import com.dalritra.tar.utils.sns.TwPostingViewController;
import com.dalritra.tar.utils.sns.Twitter;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Most shadows only log through got(), into calls and standard output, and return nothing; the
 * text-field, tweet, web and ad ones return the statics set here, which reset() restores between
 * runs. The ad shadows build GET URLs on AD_SERVER through url(), which takes alternating
 * name/value pairs and URL-encodes each value (a null becomes "null"); they keep only the fields
 * AdServer reads, and the older calls send the token as dev. SimulateKeyPress holds a single key
 * in pendingKey, so a second press before ApplyWaitingKeyPressIfAny replaces the first. run()
 * checks the thread state under the app lock about every 16 ms and calls procTouch outside it.
 */
public class Engine {
    /** Every call the engine got, in order, e.g. "GLViewCreated 800 480". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** What a run sets: the text field's byte limit, the tweet's prefix and postfix, the web page. */
    public static int maxTextBytes = 128;
    public static String tweetPrefix = "", tweetPostfix = "";
    public static String initialUrl = "about:blank";
    public static Predicate<String> allowUrl = url -> true;
    /** What the engine was handed. */
    public static TextView placeholder;
    public static Integer pendingKey;
    /** Where the ad URLs point, and the DES key getKey gives. */
    public static final String AD_SERVER = "http://bbs.example/ppi/";
    public static final String DES_KEY = "StandIn8";

    public static void reset() {
        calls.clear();
        maxTextBytes = 128;
        tweetPrefix = tweetPostfix = "";
        initialUrl = "about:blank";
        allowUrl = url -> true;
        placeholder = null;
        pendingKey = null;
    }

    static void got(String call) {
        calls.add(call);
        System.out.println("[engine] " + call);
    }

    static String url(String page, String... nameValues) {
        StringBuilder sb = new StringBuilder(AD_SERVER).append(page);
        for (int i = 0; i < nameValues.length; i += 2)
            sb.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=')
              .append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), StandardCharsets.UTF_8));
        return sb.toString();
    }

    @Implements(GofManager.class)
    public static class ShadowGofManager {
        @RealObject GofManager gm;

        @Implementation protected void InitJNI() { got("InitJNI"); }
        @Implementation protected void CacheJNI() { got("CacheJNI"); }
        @Implementation protected static void ReleaseJNI() { got("ReleaseJNI"); }
        @Implementation protected void SetNeedHookForRun(boolean flag) { got("SetNeedHookForRun " + flag); }
        @Implementation protected void GLViewCreated(int width, int height) { got("GLViewCreated " + width + " " + height); }
        @Implementation protected void EventHandleClet(int evt, int x, int y) { got("EventHandleClet " + evt + " " + x + " " + y); }
        @Implementation protected void DestroyGLResourcesOnPause() { got("DestroyGLResourcesOnPause"); }
        @Implementation protected void SuspendJNI() { got("SuspendJNI"); }
        @Implementation public void SimulateKeyPress(int key) { got("SimulateKeyPress " + key); pendingKey = key; }

        @Implementation protected void ApplyWaitingKeyPressIfAny() {
            if (pendingKey != null) {
                got("key applied " + pendingKey);
                pendingKey = null;
            }
        }

        /** The game loop: waits while paused, takes the touches each pass, ends when killed. */
        @Implementation public void run() {
            got("run");
            Object lock = gm.getAppLock();
            try {
                while (true) {
                    synchronized (lock) {
                        while (gm.getThreadState() == 2)
                            lock.wait();
                        if (gm.getThreadState() == 3)
                            break;
                        lock.wait(16);
                    }
                    gm.procTouch();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            got("run ended");
        }
    }

    @Implements(MyGLSurfaceView.class)
    public static class ShadowMyGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {
        @Implementation protected void OnPause() { got("OnPause"); }
    }

    @Implements(className = "com.dalritra.gof2d.GLView.MyRenderer")
    public static class ShadowMyRenderer {
        @Implementation protected void render() { got("render"); }
        @Implementation protected void XXXUnblockRenderingThread() { got("XXXUnblockRenderingThread"); }
    }

    @Implements(Tar.class)
    public static class ShadowTar {
        @Implementation public String XXXGetjAppID__DeviceBridgeIsntInitializedYet() { return ""; }
        @Implementation public void setStoreKitEvent(int status) { got("setStoreKitEvent " + status); }
        @Implementation public void setStoreKitEventWithMsg(int status, String json) { got("setStoreKitEventWithMsg " + status + " " + json); }
    }

    @Implements(GofAudioBridge.class)
    public static class ShadowGofAudioBridge {
        /** Tells of the clip's end once runtime ms have passed on the main looper. */
        @Implementation protected void EmulateEndCallBackAfterImpl(int ptr, int runtime) {
            got("EmulateEndCallBackAfterImpl " + ptr + " " + runtime);
            new Handler(Looper.getMainLooper()).postDelayed(() -> got("clip ended " + ptr), runtime);
        }
        @Implementation public void EndCallBack(int ptr) { got("EndCallBack " + ptr); }
    }

    @Implements(className = "com.dalritra.gof2d.audio.GofAudioClip")
    public static class ShadowGofAudioClip {
        @Implementation protected void audioPlaybackEnded(int peer) { got("audioPlaybackEnded " + peer); }
    }

    @Implements(cAndroid_textView.class)
    public static class ShadowTextView {
        @Implementation protected int TF_GetMaxLen() { return maxTextBytes; }
        @Implementation protected void TF_SetState(int state) { got("TF_SetState " + state); }
        @Implementation protected void TF_keyboardIsDismissedSoRegardUrselfAsDisabled() { got("TF_keyboardIsDismissed"); }
    }

    @Implements(Twitter.class)
    public static class ShadowTwitter {
        @Implementation protected void SetPlaceholder(TextView tv) { got("SetPlaceholder"); placeholder = tv; }
        @Implementation protected void Close() { got("Twitter.Close"); }
    }

    @Implements(TwPostingViewController.class)
    public static class ShadowTwPostingViewController {
        @Implementation protected void GetPrefixAndPostfix(int peer, ByteArrayOutputStream prefix, ByteArrayOutputStream postfix) {
            prefix.writeBytes(tweetPrefix.getBytes(StandardCharsets.UTF_8));
            postfix.writeBytes(tweetPostfix.getBytes(StandardCharsets.UTF_8));
        }
        @Implementation protected void SetPostId(int peer, String postId) { got("SetPostId " + peer + " " + postId); }
    }

    @Implements(FbWrapper.class)
    public static class ShadowFbWrapper {
        @RealObject FbWrapper fb;

        /** Hands the feed dialog the feed fields, as the engine does through JNI. */
        @Implementation protected void ShowPostingWindow() {
            got("ShowPostingWindow");
            Bundle feed = new Bundle();
            feed.putString("name", "Epic Hearts");
            feed.putString("caption", "A new record");
            feed.putString("link", "http://bbs.example/");
            ReflectionHelpers.callInstanceMethod(fb, "showFeedDialogImpl", ClassParameter.from(Bundle.class, feed));
        }
        @Implementation protected void Form__SetPostId(String postId) { got("Form__SetPostId " + postId); }
        @Implementation protected void Callback() { got("Fb.Callback"); }
    }

    @Implements(MyWebVC.class)
    public static class ShadowMyWebVC {
        @Implementation protected String GetInitialURL() { return initialUrl; }
        @Implementation protected boolean ShouldStartLoad(String url) { got("ShouldStartLoad " + url); return allowUrl.test(url); }
        @Implementation protected void Close() { got("Web.Close"); }
    }

    @Implements(MyABChooser.class)
    public static class ShadowMyABChooser {
        @Implementation protected void Close() { got("AB.Close"); }
        @Implementation protected void SetContactInfo(String name, String phoneno) { got("SetContactInfo " + name + " " + phoneno); }
    }

    @Implements(SimpleBackgroundNet.class)
    public static class ShadowSimpleBackgroundNet {
        @Implementation protected static void InitSimpleNetResult() { got("InitSimpleNetResult"); }
        @Implementation protected static void WriteBackSimpleNetResult(int result) { got("WriteBackSimpleNetResult " + result); }
    }

    /** The adPromotion library: builds the ad server's URLs from its arguments and gives the key. */
    @Implements(adPromotionAct.class)
    public static class ShadowAdPromotionAct {
        @Implementation protected String getPPIREG(String dev, String model, String os, String country, String tssn, String token, String app, String store) {
            return url("ppireg.aspx", "dev", dev, "model", model, "os", os, "country", country, "tssn", tssn, "token", token, "app", app, "store", store);
        }
        @Implementation protected String getBennerUrlPPI(String dev, String model, String os, String country, String tssn, String app, String store) {
            return url("banner.aspx", "dev", dev, "app", app, "store", store);
        }
        @Implementation protected String getPPIREWARDLIST(String dev, String tssn, String country, String app, String store, String timekey) {
            return url("rewardlist.aspx", "dev", dev, "app", app, "timekey", timekey);
        }
        @Implementation protected String getPPIITEM(String dev, String model, String os, String country, String tssn, String token, String app, String store, String event) {
            return url("ppiitem.aspx", "dev", dev, "app", app, "event", event);
        }
        @Implementation protected String getIsPlayedApp(String dev, String bundle) {
            return url("isplayed.aspx", "dev", dev, "app", bundle);
        }
        @Implementation protected String getKey(int rangeIdx) { return DES_KEY; }
    }

    /** The older adPromotion calls: the device is known by its token there. */
    @Implements(_adPromotionAct.class)
    public static class Shadow_adPromotionAct {
        @Implementation public String getPPIREG(String model, String os, String country, String tssn, String token, String app, String store) {
            return url("ppireg.aspx", "dev", token, "model", model, "os", os, "country", country, "tssn", tssn, "app", app, "store", store);
        }
        @Implementation public String getPPIITEM(String model, String os, String country, String tssn, String token, String app, String store, String event) {
            return url("ppiitem.aspx", "dev", token, "app", app, "event", event);
        }
        @Implementation public String getBennerUrlPPI(String model, String os, String country, String tssn, String token, String app, String store, String pkg) {
            return url("banner.aspx", "dev", token, "app", pkg, "store", store);
        }
        @Implementation public String getKey(int rangeIdx) { return DES_KEY; }
    }
}
