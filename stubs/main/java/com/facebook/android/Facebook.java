/*
 * Stand-in for the Facebook Android SDK's Facebook client (a sign-in and social service, not
 * rebuilt here). Only the members the game calls: the feed dialog completes at once with a made-up
 * post id, and authorizeCallback keeps what it was handed.
 */
package com.facebook.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

    public interface DialogListener {
        public void onComplete(Bundle values);
        public void onFacebookError(FacebookError e);
        public void onError(DialogError e);
        public void onCancel();
    }

    private static int posts = 0;
    private final String appId;

    public int lastRequestCode;
    public int lastResultCode;
    public Intent lastData;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        Bundle values = new Bundle();
        values.putString("post_id", appId + "_" + (++posts));
        listener.onComplete(values);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
        lastResultCode = resultCode;
        lastData = data;
    }
}
