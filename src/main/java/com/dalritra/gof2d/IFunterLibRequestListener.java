/*
 * Host callbacks that GofManager forwards to; with no listener, calls are skipped and the int
 * methods yield 0.
 */
package com.dalritra.gof2d;

import android.content.Context;

public interface IFunterLibRequestListener {
    public void resetMemoryHack();
    public void addMemoryHack(String hn);
    public int checkMemoryHack(Context inContext);
    public int hasMemoryHack(Context inContext);
    public void goAppStore(String inAid);
}
