/*
 * Receives the window focus changes that MyGLSurfaceView forwards after its superclass handles
 * them.
 */
package com.dalritra.gof2d;

public interface IMyWindowFocusChangeListener {
	public void onMyWindowFocusChanged(boolean hasWindowFocus);
}
