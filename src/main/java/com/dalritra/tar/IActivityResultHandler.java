/*
 * Callback contract for passing an activity result to a handler.
 */
package com.dalritra.tar;

import android.content.Intent;

public interface IActivityResultHandler {
	public void handleActivityResult(int requestCode, int resultCode, Intent data);
}
