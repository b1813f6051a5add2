/*
 * A renderer that runs on the GL thread, clears the color buffer and calls native render for each
 * frame. It reports each new surface size to GofManager.glViewCreated only once. onSurfaceCreated
 * resets the remembered size and the once-flag. onSurfaceChanged clears the flag when the size
 * differs, then sets the viewport and skips the report on repeats. While the keyguard restricts
 * input, it only calls XXXUnblockRenderingThread and leaves the flag unset, so the next unlocked
 * call reports the size.
 */
package com.dalritra.gof2d.GLView;

import android.app.KeyguardManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.dalritra.gof2d.GofManager;
import com.dalritra.gof2d.MyLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MyRenderer implements GLSurfaceView.Renderer {
	private GofManager gofManager;
	/**
	 * True once glViewCreated has run for the current xxx_w by xxx_h.
	 */
	private boolean xxx_onSurfaceChanged_called = false;
	private int xxx_w;
	private int xxx_h;
	private KeyguardManager km;
	
    public MyRenderer(GofManager in_mgr) {
    	gofManager = in_mgr;
    	km = (KeyguardManager)gofManager.GetActivity().getSystemService(Context.KEYGUARD_SERVICE);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	MyLog.k("[MyRenderer]Java-onSurfaceCreated");

        xxx_h = 0;
        xxx_w = 0;
        xxx_onSurfaceChanged_called = false;
    }
    
    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	MyLog.k("[MyRenderer]Java-onSurfaceChanged this = " + this + " W = " + w + " H = "+ h);

        // A change from 1080x1920 to 1920x1080 clears the flag so the rotated size is reported;
        // the same size arriving again keeps the flag set.
        if ((xxx_w != w) || (xxx_h != h)) {
            // probably a layout's change...
            xxx_onSurfaceChanged_called = false;
        }
        xxx_w = w;
        xxx_h = h;

        if (km.inKeyguardRestrictedInputMode()){
        	//Check if phone is locked, we can't do any thing while locked, must wait until it is unlocked
        	Log.d("[MyRenderer]", "attempt to start/resume while the screen is locked==> delayed");
        	XXXUnblockRenderingThread();
        }else{
        	gl.glViewport(0, 0, w, h);
	        // The viewport is set before this check, so a repeated call still applies the size to
	        // GL.
	        if (xxx_onSurfaceChanged_called) {
	        	MyLog.k("[MyRenderer]onSurfaceChanged called again, ignoring");
	            return;
	        }
	        xxx_onSurfaceChanged_called = true;
	        gofManager.glViewCreated(w, h);
        }
    }
    
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        render();
    }
    
    private native void render();
    private native void XXXUnblockRenderingThread();
}
