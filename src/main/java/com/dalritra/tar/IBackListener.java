/*
 * Contract for a back-press handler returning a boolean.
 */
package com.dalritra.tar;

public interface IBackListener {
	public boolean processBack();
}
