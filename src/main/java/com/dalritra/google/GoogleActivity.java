/*
 * Wraps every lifecycle callback in the Tar object built in onCreate: Before hooks run ahead of
 * the super call and After hooks run after it, so Tar sees each transition on both sides. tar is
 * created only in onCreate, so every later callback and request method depends on onCreate having
 * run first. The store, memory-check and app-store methods are thin adapters. They turn the
 * engine's calls into TarConst values, FttHackChecker calls or an Intent, and add no state of
 * their own.
 */
package com.dalritra.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalritra.gof2d.IFunterLibRequestListener;
import com.dalritra.tar.Tar;
import com.dalritra.tar.TarConst;
import com.dalritra.tar.utils.FttHackChecker;

/**
 * The game's activity: it loads the engine, calls each Tar hook from the matching lifecycle
 * method, and answers the engine's requests that GofManager forwards.
 */
public class GoogleActivity extends Activity implements Tar.IAP, IFunterLibRequestListener {

    static {
        // Runs once, when the class is initialized and before any instance exists, so the native
        // code is in memory before onCreate builds Tar; a load failure surfaces as an error at
        // class initialization.
        System.loadLibrary("gof2d");
    }

    /**
     * Null until onCreate assigns it; protected so subclasses can reach the same instance.
     */
    protected Tar tar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tar = new Tar(this);
        // Assigned before onCreateAfter, so the listener is already set whenever that hook or
        // anything it starts runs.
        tar.mLibRequestListener = this;
        tar.onCreateAfter(savedInstanceState);
    }

    @Override
    protected void onStart() {
        tar.onStartBefore();
        super.onStart();
        tar.onStartAfter();
    }

    @Override
    protected void onResume() {
        tar.onResumeBefore();
        super.onResume();
        tar.onResumeAfter();
    }

    @Override
    protected void onPause() {
        tar.onPauseBefore();
        super.onPause();
        tar.onPauseAfter();
    }

    @Override
    protected void onStop() {
        // onStop and onRestart have only a Before hook; nothing of Tar runs after their super
        // calls.
        tar.onStopBefore();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        tar.onRestartBefore();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        tar.onDestroyBefore();
        super.onDestroy();
        tar.onDestroyAfter();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch made through this activity passes here first, goAppStore's included,
        // because it calls the overridden startActivity.
        tar.startActivityBefore(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        tar.startActivityForResultBefore(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Here super runs first and Tar gets only an After hook with the same three values.
        super.onActivityResult(requestCode, resultCode, data);
        tar.onActivityResultAfter(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Activity's default back handling does not run from
        // here; what Back does is left to tar.onBackPressed.
        tar.onBackPressed();
    }

    /** No store is wired in: the engine is told the store is idle. */
    public void initIapStore() {
        tar.setStoreKitEvent(TarConst.STORE_NONE);
    }

    public void resetMemoryHack() {
        FttHackChecker.resetHackPrograms();
    }

    public void addMemoryHack(String hn) {
        FttHackChecker.addHackPrograms(hn);
    }

    public int checkMemoryHack(Context inContext) {
        return FttHackChecker.checkMemoryHack(inContext);
    }

    public int hasMemoryHack(Context inContext) {
        // Turns the checker's boolean into the 1 or 0 the int return needs.
        return FttHackChecker.hasMemoryHack(inContext) ? 1 : 0;
    }

    public void goAppStore(String inAid) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + inAid)));
    }
}
