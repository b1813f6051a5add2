/*
 * Bridges native code to the Facebook SDK feed dialog. The constructor creates the shared
 * Tar.gFacebook, which Tar.onActivityResultAfter also uses, and release clears it. Every way the
 * dialog can end (completion, error, cancel or the window regaining focus) goes through callback0,
 * which drops the focus listener and calls native Callback; completion first passes the post id.
 */
package com.dalritra.tar.utils.sns;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dalritra.gof2d.GofManager;
import com.dalritra.gof2d.IMyWindowFocusChangeListener;
import com.dalritra.tar.Tar;

public class FbWrapper implements Facebook.DialogListener {

    int peer;

    public FbWrapper(int peer) {
        this.peer = peer;
        Tar.gFacebook = new Facebook(fbAppId);
    }

    public void release() {
        Tar.gFacebook = null;
    }

    static final private String fbAppId = "YOUR_FACEBOOK_APP_ID";

    private void showFeedDialogImpl(Bundle bundle) {
        // The focus listener covers the case where the window gets focus back without a dialog
        // callback. Whichever path reaches callback0 first clears the listener.
        GofManager.getInstance().GetGLSurface().setMyWindowFocusChangeListener(new IMyWindowFocusChangeListener() {
            @Override public void onMyWindowFocusChanged(boolean hasWindowFocus) {
                if (hasWindowFocus)
                    callback0();
            }
        });

        Tar.gFacebook.dialog(Tar.a(), "feed", bundle, this);
    }

    public void showPostingWindow__OnMainThread() {
        // ShowPostingWindow is called on the UI thread, where the dialog code must run.
        Tar.a().runOnUiThread(new Runnable() {
            @Override public void run() {
                ShowPostingWindow();
            }
        });
    }

    @Override public void onComplete(Bundle values) {
        // Bundle.getString yields null when the result has no post_id.
        Form__SetPostId(values.getString("post_id"));
        callback0();
    }

    private void callback0() {
        GofManager.getInstance().GetGLSurface().setMyWindowFocusChangeListener(null);
        Callback();
    }

    @Override public void onFacebookError(FacebookError e) {
        callback0();
    }

    @Override public void onError(DialogError e) {
        callback0();
    }

    @Override public void onCancel() {
        callback0();
    }

    private native void ShowPostingWindow();

    private native void Form__SetPostId(String strPostId);

    private native void Callback();
}
