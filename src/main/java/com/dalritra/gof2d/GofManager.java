/*
 * A singleton that builds the GL view and the file, audio, font and device bridges, wires up the
 * JNI layer, and ties the native game loop to the Android lifecycle. The renderer calls
 * glViewCreated, which starts a thread running the native run method for the first surface and
 * wakes it for later ones. suspend, resume and stop change threadState under appLock; both the
 * lock and the state are exposed through getters. Touches arrive on the UI thread into a fixed
 * queue guarded by eventLock and are drained by procTouch. It also shows system alerts, opens URLs
 * and forwards memory hack and store requests to an optional host listener.
 */
package com.dalritra.gof2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.widget.LinearLayout;

import com.dalritra.gof2d.GLView.MyGLSurfaceView;
import com.dalritra.gof2d.audio.GofAudioBridge;
import com.dalritra.gof2d.device.GofDeviceBridge;
import com.dalritra.gof2d.file.GofFileBridge;
import com.dalritra.gof2d.font.GofFontBridge;

public class GofManager implements Runnable, DialogInterface.OnClickListener {
	/*------------------------------------------------------------------------------------------------------------
	 * singleton pattern
	 ------------------------------------------------------------------------------------------------------------*/
	private static GofManager gof_instance = null;
	/**
	 * Only the first call constructs the instance; later calls return it and ignore their
	 * arguments, including a different activity.
	 */
	public static GofManager createInstacne(Activity in_atctivity, IFunterLibRequestListener in_flrl, String inPackageName){
		if(gof_instance == null){
			gof_instance = new GofManager(in_atctivity, in_flrl, inPackageName);
		}
		
		return gof_instance;
	}
	
	/**
	 * Destroys the audio bridge and drops the instance so a later createInstacne builds a fresh
	 * one; ReleaseJNI runs even when there was no instance.
	 */
	public static void releaseInstance(){
		if(gof_instance != null){
			gof_instance.mediaBridge.destory();
			gof_instance = null;
		}

		ReleaseJNI();
	}
	
	public static GofManager getInstance(){
		return gof_instance;
	}

	/**
	 * InitJNI runs before the view and bridges are built, and CacheJNI runs only after all of them
	 * are assigned.
	 */
	protected GofManager(Activity in_activity, IFunterLibRequestListener in_flrl, String inPackageName){
		gof_activity = in_activity;
		gof_request = in_flrl;
		mPackageName = inPackageName;
		InitJNI();
		
		/*....................................................
		 * init all bridges
		 ....................................................*/
		myGLView = new MyGLSurfaceView(gof_activity, this);
		fileBridge = new GofFileBridge(this);
		mediaBridge = new GofAudioBridge(this);
		fontBridge = new GofFontBridge(gof_activity);
		deviceBridge = new GofDeviceBridge(gof_activity);

		CacheJNI();		
	}
	
	public void initBridges(LinearLayout inRootLayout, int inW, int inH){
		// inW and inH go straight into LinearLayout.LayoutParams, so they may be pixel sizes or
		// its MATCH_PARENT or WRAP_CONTENT constants.
		myGLView.setLayoutParams(new LinearLayout.LayoutParams(inW, inH));
		inRootLayout.addView(myGLView);
	}

	/*------------------------------------------------------------------------------------------------------------
	 * Application variables
	 ------------------------------------------------------------------------------------------------------------*/
	private Activity gof_activity = null;
	private IFunterLibRequestListener gof_request = null;
	private String mPackageName;
	
	/*------------------------------------------------------------------------------------------------------------
	 * Application methods
	 ------------------------------------------------------------------------------------------------------------*/
	public Activity GetActivity(){
		return gof_activity;
	}
		
	public String getMainPackageName(){
		return mPackageName;
	}
	
	/*------------------------------------------------------------------------------------------------------------
	 * Bridges
	 ------------------------------------------------------------------------------------------------------------*/
	private GofFileBridge fileBridge;
	private GofAudioBridge mediaBridge;
	private GofFontBridge fontBridge;
	private MyGLSurfaceView myGLView;
	private GofDeviceBridge deviceBridge;

	/*..........................................................................
	 * Bridges' getters
	 ..........................................................................*/
	public MyGLSurfaceView GetGLSurface(){
		return myGLView;
	}
	
	public GLSurfaceView.Renderer GetGLRenderer(){
		if(myGLView == null){
			return null;
		}else{
			return myGLView.GetRenderer();
		}
	}
	
	public GofFileBridge GetFileBridge(){
		return fileBridge;
	}
	
	public GofAudioBridge GetAudioBridge(){
		return mediaBridge;
	}
	
	public GofFontBridge GetFontBridge(){
		return fontBridge;
	}
	
	public GofDeviceBridge GetDeviceBridge(){
		return deviceBridge;
	}
	
	/* ------------------------------------------------------------------------------------------------------------
	 * Requests forwarded to the host listener
	 * ------------------------------------------------------------------------------------------------------------ */
    public void resetMemoryHack(){
		if(gof_request != null){
			gof_request.resetMemoryHack();
		}
    }

    public void addMemoryHack(String hn){
		if(gof_request != null){
			gof_request.addMemoryHack(hn);
		}
    }

    /**
     * Without a host listener this returns 0, and so does hasMemoryHack.
     */
    public int checkMemoryHack(){
		if(gof_request != null){
			return gof_request.checkMemoryHack(gof_activity);
		}
		
		return 0;
    }

    public int hasMemoryHack(){
		if(gof_request != null){
			return gof_request.hasMemoryHack(gof_activity);
		}
		
		return 0;
    }

    /* ------------------------------------------------------------------------------------------------------------
	 * game loop thread
	 * ------------------------------------------------------------------------------------------------------------ */
	private Object appLock = new Object();
	/**
	 * Written under appLock by glViewCreated, suspend and stop; resume reads it without the lock.
	 */
	private int threadState;
	private static final int THREAD_INITING	= 0;
    private static final int THREAD_RUNNING	= 1;
    private static final int THREAD_PAUSED	= 2;
    private static final int THREAD_BEING_KILLED = 3;

    /*..........................................................................
	 * private methods
	 ..........................................................................*/
	private Thread xxx_game_thread;
	private native void InitJNI();
	private native void CacheJNI();
	private static native void ReleaseJNI();
	private native void SetNeedHookForRun(boolean flag);
	private native void GLViewCreated(int width, int height);
	private native void EventHandleClet(int evt, int x, int y);
	private native void DestroyGLResourcesOnPause();
	public native void SimulateKeyPress(int key_code);

	private native void ApplyWaitingKeyPressIfAny();
	private native void SuspendJNI();
	
	private String sysAlertUrl;
	private int sysAlertType;
	private AlertDialog alert; 
	public boolean xxxQuitOnSysAlertOK;
	
	public static final int dSYSTEM_ALERT_TYPE_NONE = 0;
	public static final int dSYSTEM_ALERT_TYPE_OK = 1;
	public static final int dSYSTEM_ALERT_TYPE_OKCANCEL = 2;
	
	/*..........................................................................
	 * public methods
	 ..........................................................................*/
	
	public Object getAppLock(){
		return appLock;
	}
	
	public int getThreadState(){
		return threadState;
	}
	
    /* ----------------------------------------------------------------------------
     * Start game loop
     * ---------------------------------------------------------------------------- */
    public void glViewCreated(int w, int h) {
        // The native size report happens on the GL thread before the loop is started or woken.
        GLViewCreated(w, h);

        synchronized (appLock) {
            threadState = THREAD_RUNNING;
            // The first surface starts the thread. After suspend and resume, the new surface finds
            // the thread still there, so notifyAll wakes any waiter on appLock with the state now
            // RUNNING.
            if (xxx_game_thread == null) {
            	MyLog.k("[GofManager]creating game loop thread");
                xxx_game_thread = new Thread(this, "game loop");
                xxx_game_thread.start();
            } else {
                appLock.notifyAll();
            }
        }
    }
    
    public void suspend() {
    	MyLog.k("[GofManager]==========SUSPEND!!================");

        // release GL resources on the GL thread
        myGLView.queueEvent(new Runnable() {
            public void run() {
            	DestroyGLResourcesOnPause();
            }
        });
        
        myGLView.onPause();
        SuspendJNI();
       
        synchronized (appLock) {
            threadState = THREAD_PAUSED;
        }
    }
    
    public void resume() {
        // Acts only after suspend; in the initial or killed state it does nothing. The loop is
        // woken later, when the resumed surface reaches glViewCreated.
        if (threadState == THREAD_PAUSED){
        	MyLog.k("[GofManager]==========RESUME!!================");
        	myGLView.onResume();
        }
    }

    public void stop() {
    	MyLog.k("[GofManager]==========STOP!!================");

    	synchronized (appLock) {
            // notifyAll lets a waiter see THREAD_BEING_KILLED; the thread reference is then
            // dropped without a join, so stop does not wait for the loop to end.
            threadState = THREAD_BEING_KILLED;
            appLock.notifyAll();
        }

        xxx_game_thread = null;
    }

    public void requestQuit(){
    	gof_activity.finish();
    }

	/* ------------------------------------------------------------------------------------------------------------
	 * TouchEvent
	 * ------------------------------------------------------------------------------------------------------------ */
	private int[] events = new int[16 * 3];
	private int eventCount = 0;
	private Object eventLock = new Object();

    public void setTouch(int evt, int x, int y) {
    	synchronized (eventLock) {
            // A full queue drops all 16 pending events, so a 17th event before a drain leaves
            // eventCount at 1 with only that event kept.
            if (eventCount >= 16) {
            	MyLog.k("[GofManager]event===> OVERFLOW!!!");
                eventCount = 0;
            }
            // Event k occupies indices 3k to 3k+2; the fifth event (count 4) fills 12 to 14.
            int i = eventCount++ * 3;

            events[i + 0] = evt;
            events[i + 1] = x;
            events[i + 2] = y;
        }
    }
    
    /**
     * Delivers queued events to native code in arrival order while holding eventLock, so setTouch
     * on the UI thread blocks until the drain ends; the pending key press is applied afterwards,
     * outside the lock.
     */
    public void procTouch() {
    	synchronized (eventLock) {
            for (int i = 0; i < eventCount; ++i) {
            	int idx = i * 3;
            	int evt = events[idx + 0];
            	int x = events[idx + 1];
            	int y = events[idx + 2];
                EventHandleClet(evt, x, y);
            }

            eventCount = 0;
        }
    	
    	ApplyWaitingKeyPressIfAny();
    }
    
    /* ------------------------------------------------------------------------------------------------------------
	 * Open Url
	 * ------------------------------------------------------------------------------------------------------------ */
    public void openUrl(String _url) {
    	// If no installed app handles the intent, startActivity throws ActivityNotFoundException.
    	Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(_url));  
    	gof_activity.startActivity(i);
    }

    public void goAppStore(String _aid){
    	if(gof_request != null){
			gof_request.goAppStore(_aid);
		}
    }

    /* ------------------------------------------------------------------------------------------------------------
	 * System alert
	 * ------------------------------------------------------------------------------------------------------------ */
    public void showSystemAlert__withTitle__withMsg__withUrl(int alert_type, String alert_title, String alert_str, String alert_url) {
    	// The hook is cleared first and set to true only once a dialog will really be shown; type
    	// NONE returns with it false and no URL kept.
    	SetNeedHookForRun(false);
    	alert = null;
		sysAlertType = alert_type;
		sysAlertUrl = alert_url;
		
		if (alert_type == dSYSTEM_ALERT_TYPE_OK) {
			alert = new AlertDialog.Builder(gof_activity).create();
			alert.setTitle(alert_title);
			alert.setMessage(alert_str);
			// Both button types route back to this object's onClick.
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", this);
		}else if (alert_type == dSYSTEM_ALERT_TYPE_OKCANCEL) {
			alert = new AlertDialog.Builder(gof_activity).create();
			alert.setTitle(alert_title);
			alert.setMessage(alert_str);
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", this);
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", this);
		}else { //dSYSTEM_ALERT_TYPE_NONE
			sysAlertUrl = null;
			return;
		}
		
		SetNeedHookForRun(true);
		alert.show();
		// The dismiss listener treats closing without a button as Cancel; onClick removes it
		// before acting, so a button press that also dismisses the dialog is handled once.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {   
            public void onDismiss(DialogInterface d) {     
                // dismissing without a button counts as cancel
                onClick(alert, DialogInterface.BUTTON_NEGATIVE);  
            }   
        });
	}

  	@Override
  	public void onClick(DialogInterface dialog, int whichButton) {
		// Clearing alert below makes any second call for the same dialog do nothing.
		if(alert != null){
	  		alert.setOnDismissListener(null);
		  	alert = null;
		  	
		  	SetNeedHookForRun(false);
		  	
		  	// For OK/Cancel alerts, anything but OK clears the quit flag and URL and stops. An
		  	// OK-only alert closed with the back key arrives as NEGATIVE and still opens its URL.
		  	if (sysAlertType == dSYSTEM_ALERT_TYPE_OKCANCEL) {
	            if (whichButton != DialogInterface.BUTTON_POSITIVE) {
	            	xxxQuitOnSysAlertOK = false;
	            	sysAlertUrl = null;
	        		return;
	        	}          
	        }
		  	
		  	if (sysAlertUrl != null) {
		  		openUrl(sysAlertUrl);
		  		sysAlertUrl = null;
		  	}
		  		  	
		  	// When this public flag is true, an accepted alert finishes the activity after any URL
		  	// has been opened.
		  	if (xxxQuitOnSysAlertOK) {
		  		requestQuit();
		  	}
		}
  	}
    /* ------------------------------------------------------------------------------------------------------------
	 *  Game Main Loop
	 * ------------------------------------------------------------------------------------------------------------ */
    @Override
	public native void run();
}
