/*
 * Int constants for virtual key codes plus a shared offset for key values; the class has no state
 * or methods.
 */
package com.dalritra.gof2d;

/* Virtual key codes */
public class GofKey {
	/*--------------------------------------------------------------------------------------------------------
	 * key vaule offset
	 --------------------------------------------------------------------------------------------------------*/
	public static final int KEYVAULE_OFFSET = 32;
	
	public static final int AVK_MENU 		= 17;
    public static final int AVK_CLR			= 26;
}
