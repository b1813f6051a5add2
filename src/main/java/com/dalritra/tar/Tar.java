/*
 * Tar is a helper that the game activity holds and calls around each of its lifecycle callbacks,
 * through the xxxBefore and xxxAfter hooks. onCreateAfter builds the GofManager, copies the font
 * file, shows the GL surface and asks the activity, through IAP, to start its store. A static
 * count of onCreateAfter calls makes any extra activity instance finish itself in create, start
 * and resume. Pause and resume run the hack check only when the pause did not come from the app's
 * own startActivity calls. Back presses and activity results go to registered listeners first,
 * then fall back to a quit alert and to the Facebook SDK.
 */
package com.dalritra.tar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.android.Facebook;
import com.dalritra.gof2d.GofManager;
import com.dalritra.gof2d.IFunterLibRequestListener;
import com.dalritra.gof2d.MyLog;
import com.dalritra.tar.utils.FttHackChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class Tar
{
    /**
     * Set in onCreateAfter and cleared in onDestroyBefore. onPauseBefore, onResumeAfter and
     * onBackPressed dereference it, so they rely on onCreateAfter having built it.
     */
    public GofManager mGofMgr = null;

    /**
     * Handed to GofManager.createInstacne in onCreateAfter, so it must be assigned before that
     * call.
     */
    public IFunterLibRequestListener mLibRequestListener;

    /**
     * Returns the activity held by the GofManager singleton, not the activity field, so static
     * helpers can use it only after onCreateAfter has created the manager.
     */
    public static Activity a()
    {
        return GofManager.getInstance().GetActivity();
    }

    /**
     * Holds the first Tar constructed. Wrappers such as MyABChooser and MyWebVC reach it through
     * tar() to register handlers.
     */
    private static Tar tar;
    public static Tar tar() { return tar; }


    /**
     * OK and Cancel share one delegate, which tells them apart by its which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE). A null title leaves the dialog untitled, a null cancel
     * shows only OK, and dCancel handles dismissal without a button.
     */
    public static void showAlertView__cancel__ok__title__delegate(String text, String cancel, String ok,
            String title, DialogInterface.OnClickListener delegate, DialogInterface.OnCancelListener dCancel) {
        AlertDialog dlg = new AlertDialog.Builder(Tar.a()).create();

        if (title != null)
            dlg.setTitle(title);

        dlg.setMessage(text);
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, ok, delegate);
        if (cancel != null)
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, delegate);

        if (dCancel != null)
            dlg.setOnCancelListener(dCancel);

        dlg.show();
    }

    private Activity activity;

    public static Facebook gFacebook;

    public Tar(Activity activity)
    {
        // Only one Tar is expected. A second one, whose activity finishes itself in onCreateAfter,
        // leaves tar() on the running one.
        assert(Tar.tar == null);
        if (Tar.tar == null)
            Tar.tar = this;
        this.activity = activity;
    }

    /**
     * The count is static, so it is shared by every Tar in the process. onCreateAfter raises it
     * and onDestroyAfter lowers it. For example, the first activity makes it 1; a second one
     * created alongside makes it 2 and finishes itself, and its destroy brings the count back to
     * 1.
     */
    private static int onCreateCalledHowManyTimes = 0;

    public void onCreateAfter(Bundle savedInstanceState)
    {
        // The pre-increment makes the first call see 1 and take the else branch. Any later live
        // instance sees 2 or more.
        if (++onCreateCalledHowManyTimes > 1)
            activity.finish();
        else
        {
            MyLog.enable(true);

            Log.d("----> GofActivity", "Java-onCreate");
            mGofMgr =
                GofManager.createInstacne(
                    activity,
                    mLibRequestListener,
                    activity.getClass().getPackage().getName()
                );
            mGofMgr.GetFileBridge().isUseAssetFilePngExtension = false;
            // The target is inside getFilesDir(), which is app-private and needs no storage
            // permission.
            String ft_path = String.format("%s/%s", activity.getFilesDir().getAbsolutePath(), "fttcustom.otf");
            File fd = new File(ft_path);
            // The font resource is copied into app-private storage when the file is missing or
            // under 1024 bytes, so a short copy is rewritten on the next launch. Write failures
            // are ignored; the descriptor and the file are closed either way.
            if ( ! fd.exists() || fd.length() < 1024)
            {
                try
                {
                    FileOutputStream fout = new FileOutputStream(ft_path);
                    try {
                        AssetFileDescriptor lAFD = activity.getResources().openRawResourceFd(R.raw.fttcustom);
                        // The buffer is sized to the whole resource length reported by the
                        // descriptor.
                        byte[] lBuf = new byte[(int)lAFD.getLength()];
                        try {
                            lAFD.createInputStream().read(lBuf);
                        } catch (IOException e) {
                            // Null marks a failed read, so nothing is written. The file that
                            // FileOutputStream already created is then left empty, which the size
                            // check catches on the next launch.
                            lBuf = null;
                        } finally {
                            lAFD.close();
                        }
                        if (lBuf != null)
                        {
                            fout.write(lBuf);
                        }
                    } finally {
                        fout.close();
                    }
                }
                catch (IOException e) {	}
            }
            // The full-size frame holds only the GL surface, which becomes the whole content view.
            FrameLayout l = new FrameLayout(activity);
            l.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            l.addView(mGofMgr.GetGLSurface());
            activity.setContentView(l);

            ((IAP)activity).initIapStore();
        }
    }

    public void onStartBefore()
    {
        Log.d("----> GofActivity", ">>>>>>>Java-onStart");
        // The screen is kept on while the activity is started; the flag is added again on each
        // start.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onStartAfter()
    {
        // Extra instances finish here as well as in onCreateAfter and onResumeAfter.
        if (onCreateCalledHowManyTimes > 1)
            activity.finish();
    }

    /**
     * Set by the two startActivity hooks and cleared at the end of onResumeAfter. While it is
     * true, onPauseAfter neither checks nor marks paused, so returning from the app's own
     * activity, such as the contact picker, skips the resume check too.
     */
    private boolean pauseInitiatedByMyself;

    public void startActivityBefore(Intent intent)
    {
        Log.d("Activity", "startActivity");
        pauseInitiatedByMyself = true;
    }

    public void startActivityForResultBefore(Intent intent, int requestCode)
    {
        Log.d("Activity", "startActivityForResult");
        pauseInitiatedByMyself = true;
    }

    /**
     * Set only by an outside pause. onResumeAfter checks again and clears it.
     */
    private boolean paused;

    public void onPauseBefore()
    {
        Log.d("----> GofActivity", ">>>>>>>Java-onPause");
        // The engine is suspended before the pause goes on; onResumeAfter resumes it.
        mGofMgr.suspend();
    }

    public void onPauseAfter()
    {
        if ( ! pauseInitiatedByMyself)
        {
            // If a listed package is installed, the activity finishes and paused stays false.
            if (FttHackChecker.hasMemoryHack(this.activity))
            {
                activity.finish();
                return;
            }
            paused = true;
        }
    }

    public void onResumeBefore()
    {
        Log.d("----> GofActivity", ">>>>>>>Java-onResume");
    }

    public void onResumeAfter()
    {
        if (onCreateCalledHowManyTimes > 1)
            activity.finish();
        else
        {
            // The engine resumes first; the hack check then runs only after an outside pause.
            mGofMgr.resume();
            if (paused)
            {
                if (FttHackChecker.hasMemoryHack(this.activity))
                {
                    activity.finish();
                    return;
                }
                paused = false;
            }
            // Reset so that the next pause not started by the app is checked again.
            pauseInitiatedByMyself = false;
        }
    }

    public void onStopBefore()
    {
        Log.d("----> GofActivity", ">>>>>>>Java-onStop");
    }

    public void onRestartBefore()
    {
        Log.d("----> GofActivity", ">>>>>>>Java-onRestart");
    }

    public void onDestroyBefore()
    {
        Log.d("----> GofActivity", ">>>>>>>Java-onDestroy");
        // A second instance never builds a manager because its onCreateAfter only finishes, so the
        // field is null here.
        if (mGofMgr != null)
        {
            mGofMgr.stop();
            mGofMgr = null;
        }
    }

    public void onDestroyAfter()
    {
        // A second instance, which finished itself in onCreateAfter, only takes back its count.
        // The last one ends the process, so static state such as onCreateCalledHowManyTimes and
        // the native engine start fresh on the next launch.
        if (--onCreateCalledHowManyTimes == 0)
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The activity given to the constructor must implement this, or the cast in onCreateAfter
     * throws ClassCastException.
     */
    public interface IAP {
        public void initIapStore();
    }

    /**
     * Only one listener is held at a time; setting a new one replaces the old one. MyWebVC sets it
     * while its web view is shown.
     */
    private IBackListener backListener;

    public void setBackListener(IBackListener backListener) {
        this.backListener = backListener;
    }

    public void unsetBackListener() {
        this.backListener = null;
    }

    public void onBackPressed()
    {
        // A listener that returns true consumes the press. Otherwise xxxQuitOnSysAlertOK is set on
        // the manager before the OK/Cancel confirmation alert is shown.
        if (backListener == null || ! backListener.processBack()) {
            mGofMgr.xxxQuitOnSysAlertOK = true;
            mGofMgr.showSystemAlert__withTitle__withMsg__withUrl(GofManager.dSYSTEM_ALERT_TYPE_OKCANCEL, "Confirm", "Would you like to end the game?", null);
        }
    }

	/**
	 * Handlers are keyed by request code, and put replaces any handler already stored under the
	 * same code. MyABChooser removes its own handler when its result arrives.
	 */
	private HashMap<Integer, IActivityResultHandler> activityResultHandlers = new HashMap<Integer, IActivityResultHandler>();
    public void addActivityResultHandler(int requestCode, IActivityResultHandler handler) {
		activityResultHandlers.put(requestCode, handler);
	}
    public void removeActivityResultHandler(int requestCode) {
    	activityResultHandlers.remove(requestCode);
    }
	/**
	 * A result goes to the handler for its code. Without one, it goes to the Facebook SDK when a
	 * FbWrapper has created gFacebook; otherwise it is dropped.
	 */
	public void onActivityResultAfter(int requestCode, int resultCode, Intent data) {
		IActivityResultHandler handler = activityResultHandlers.get(requestCode);
		if (handler != null)
			handler.handleActivityResult(requestCode, resultCode, data);
		else if (gFacebook != null)
			gFacebook.authorizeCallback(requestCode, resultCode, data);
	}


    /**
     * These are implemented in native code and throw UnsatisfiedLinkError if called before their
     * implementation is loaded.
     */
    public native String XXXGetjAppID__DeviceBridgeIsntInitializedYet();
    public native void setStoreKitEvent(int eventStatus);
    public native void setStoreKitEventWithMsg(int eventStatus,String jsonMsg);
}
