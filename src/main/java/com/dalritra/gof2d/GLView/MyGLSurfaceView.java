/*
 * A GLSurfaceView that installs a MyRenderer built on the same GofManager and turns each touch
 * action into a GofDefine code queued through GofManager.setTouch. It forwards window focus
 * changes to an optional listener. It swallows key events without acting on them. On pause, the
 * superclass pauses the GL thread before the native OnPause hook runs.
 */
package com.dalritra.gof2d.GLView;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalritra.gof2d.GofDefine;
import com.dalritra.gof2d.GofManager;
import com.dalritra.gof2d.IMyWindowFocusChangeListener;
import com.dalritra.gof2d.MyLog;

public class MyGLSurfaceView extends GLSurfaceView {
	GofManager gofManager;
	Context myContext;
	MyRenderer mRenderer;
	IMyWindowFocusChangeListener myWindowFocusChangeListener;
	
	public MyGLSurfaceView(Context context, GofManager in_mgr) {
		super(context);
		/*....................................................
		 * prepair java fields
		 ....................................................*/
		gofManager = in_mgr;
		myContext = context;
		
		/*....................................................
		 * attach GL render
		 ....................................................*/
        MyLog.k("[MyGLSurfaceView]Java-Create");    
        mRenderer = new MyRenderer(in_mgr);
        // setRenderer may be called only once per view and starts its GL thread, so the renderer
        // exists before GofManager.initBridges adds the view to a layout.
        setRenderer(mRenderer);
	}
	
	public void setMyWindowFocusChangeListener(IMyWindowFocusChangeListener windowFocusChangeListener){
		myWindowFocusChangeListener = windowFocusChangeListener;
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		// The listener is optional; without one, focus changes reach only the superclass.
		if(myWindowFocusChangeListener != null){
			myWindowFocusChangeListener.onMyWindowFocusChanged(hasWindowFocus);
		}
    }

	@Override
    public boolean onTouchEvent(final MotionEvent event) {
		int event_action = GofDefine._TOUCH_EVT_NONE;
		
		// getAction() is not masked, so pointer actions of extra fingers carry index bits and land
		// in the default branch: they are consumed but never queued.
		switch (event.getAction()) {
			case android.view.MotionEvent.ACTION_DOWN:{
				event_action = GofDefine._TOUCH_EVT_PRESSED;
			}
			break;
			
			case android.view.MotionEvent.ACTION_UP:
			// Cancel counts as a release, so a gesture taken away by the system still ends the
			// pressed state.
			case android.view.MotionEvent.ACTION_CANCEL:{
				event_action = GofDefine._TOUCH_EVT_RELEASED;
			}
			break;
			
			case android.view.MotionEvent.ACTION_MOVE:{
				event_action = GofDefine._TOUCH_EVT_MOVED;
			}
			break;
			
			default:
			return true;
		}

		// Coordinates are truncated to whole view pixels; the event is only queued here and
		// reaches native code later, when procTouch runs.
		gofManager.setTouch(event_action, (int)event.getX(), (int)event.getY());
		
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){		
		// Every key press is reported as handled without any action, and onKeyUp does the same.
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){	
		return true;
	}
	
    public Renderer GetRenderer(){
    	return mRenderer;
    }
    
    public Context GetContext(){
    	return myContext;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The native hook runs only after super.onPause has asked the GL thread to pause.
        OnPause();
    }

    private native void OnPause();
}
