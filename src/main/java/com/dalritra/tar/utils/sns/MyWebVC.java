/*
 * Shows a web page chosen by native code in a full-size WebView placed over the window's root
 * FrameLayout. Native code supplies the first URL, decides for each link whether it may load, and
 * is told through Close when the view goes away. While the view is shown, a back listener on Tar
 * walks back through the page history and closes the view once no history remains. The WebView is
 * built on the UI thread when wv is null, and close drops it so the next launch builds a new one.
 */
package com.dalritra.tar.utils.sns;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dalritra.gof2d.GofManager;
import com.dalritra.tar.IBackListener;
import com.dalritra.tar.Tar;

public class MyWebVC {

    public MyWebVC(int peer) {
        this.peer = peer;
        // The GL surface's root view is cast to FrameLayout, so the surface must already be
        // attached to a window when this runs.
        root = (FrameLayout) GofManager.getInstance().GetGLSurface().getRootView();
    }

    //---------------------------------------------------------------
    int peer;
    FrameLayout root;
    WebView wv;

    public void launch__OnMainThread() {
        final Activity activity = Tar.a();
        final Tar tar = Tar.tar();
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                if (wv == null) {
                    wv = new WebView(activity);

                    wv.getSettings().setJavaScriptEnabled(true);
                    wv.requestFocus(View.FOCUS_DOWN);
                    // Focus is requested on press and release so page inputs can take keyboard
                    // focus. Returning false leaves the touch to the WebView's own handling.
                    wv.setOnTouchListener(new View.OnTouchListener() {
                        @Override public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_UP:
                                    if ( ! v.hasFocus())
                                        v.requestFocus();
                                    break;
                            }
                            return false;
                        }
                    });
                    wv.setWebViewClient(new WebViewClient() {
                        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // ShouldStartLoad returning true lets the WebView load the URL; false
                            // makes this return true, which cancels the load.
                            return ! ShouldStartLoad(url);
                        }
                    });
                    wv.setWebChromeClient(new WebChromeClient() {
                        // Returning false in all three handlers leaves JavaScript dialogs to the
                        // WebView's default behaviour.
                        @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                            return false;
                        }
                        @Override public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                            return false;
                        }
                        @Override public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                            return false;
                        }
                    });

                    tar.setBackListener(new IBackListener() {
                        @Override public boolean processBack() {
                            if (wv.canGoBack())
                                wv.goBack();
                            else {
                                close();
                                tar.unsetBackListener();
                            }
                            // Back is always consumed, so Tar's quit alert is not shown while the
                            // page is open.
                            return true;
                        }
                    });

                    wv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }

                // Added last, so it is drawn above the GL surface.
                root.addView(wv);
                wv.loadUrl(GetInitialURL());
            }
        });
    }

    /**
     * Steps run in order: the back listener is unset, native code is told, and the view is
     * removed. Views are touched here, so this must run on the UI thread, as it does when called
     * from the back listener.
     */
    public void close() {
        Tar.tar().unsetBackListener();

        Close();

        root.removeView(wv);
        wv = null;
    }

    private native String GetInitialURL();
    private native boolean ShouldStartLoad(String url);
    private native void Close();

}
