/*
 * Builds a KakaoLink for a URL and message and opens it. checkKakaoAvailable keeps the link only
 * when it reports itself available, and posting__ToKakao starts that stored link's intent, so it
 * relies on an earlier check that returned true.
 */
package com.dalritra.tar.utils.sns;

import com.dalritra.tar.Tar;
import com.dalritra.tar.TarConst;
import com.kakao.talk.KakaoLink;

import java.io.UnsupportedEncodingException;

public class KakaoWrapper {

    KakaoLink kakaoLink = null;
    int peer;

    public KakaoWrapper(int peer) {
        this.peer = peer;
    }

    public boolean checkKakaoAvailable(String url, String message) {
        try {
            kakaoLink = new KakaoLink(
                            Tar.a(),
                            url,
                            TarConst.AppPackageId,
                            TarConst.APP_VER,
                            message,
                            "UTF-8"
                        );
            if (!kakaoLink.isAvailable())
                kakaoLink = null;
        } catch (UnsupportedEncodingException e) {
            kakaoLink = null;
        }
        return kakaoLink != null;
    }

    public void posting__ToKakao() {
        Tar.a().startActivity(kakaoLink.getIntent());
    }

}
