/*
 * Int constants shared across the engine: results for where a file was found, and touch event
 * codes. The touch codes 1, 2 and 4 are distinct bits and NONE is 0; MyGLSurfaceView assigns
 * exactly one per queued event.
 */
package com.dalritra.gof2d;

public class GofDefine {
	/*--------------------------------------------------------------------------------------------------------
	 * File type
	 --------------------------------------------------------------------------------------------------------*/
	public static final int J_FILE_NOT_FOUND			= -1;
	public static final int J_FILE_IN_BUNDLE			= 1;
	public static final int J_FILE_IN_DOCUMENT			= 2;
	
	/*--------------------------------------------------------------------------------------------------------
	 * Touch event
	 --------------------------------------------------------------------------------------------------------*/
	public static final int _TOUCH_EVT_NONE				= 0;
	public static final int _TOUCH_EVT_PRESSED			= 1;
	public static final int _TOUCH_EVT_RELEASED			= 2;
	public static final int _TOUCH_EVT_MOVED			= 4;	
}
