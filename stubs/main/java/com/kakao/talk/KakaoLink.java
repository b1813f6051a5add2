/*
 * Small working replacement for KakaoTalk's KakaoLink (outside code that can't be had here),
 * written from its callers: it builds the VIEW intent that KakaoTalk opens and tells whether an
 * installed app takes it.
 */
package com.kakao.talk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class KakaoLink {
    private final Context context;
    private final Intent intent;

    public KakaoLink(Context context, String url, String appId, String appVer, String message, String encoding)
            throws UnsupportedEncodingException {
        this.context = context;
        String uri = "kakaolink://sendurl?msg=" + URLEncoder.encode(message, encoding)
                + "&url=" + URLEncoder.encode(url, encoding)
                + "&appid=" + URLEncoder.encode(appId, encoding)
                + "&appver=" + URLEncoder.encode(appVer, encoding);
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    public boolean isAvailable() {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public Intent getIntent() {
        return intent;
    }
}
