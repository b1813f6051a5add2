/*
 * Robolectric tests for the sharing wrappers FbWrapper, KakaoWrapper, MyWebVC and MyABChooser,
 * each run in an activity freshly launched by the @Before method. They check what each wrapper
 * reports to the engine through Engine.calls, which intents it starts, and what it adds to or
 * removes from the window. Assertions on Engine.calls.subList(3, ...) skip the three entries that
 * launch itself records, so only what the wrapper under test produced is compared.
 */
package com.dalritra.tar.utils.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalritra.gof2d.GofManager;
import com.dalritra.tar.Tar;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Contacts;
import stubs.Engine;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SnsTest {
    /**
     * The activity launched before each test; started intents, delivered results and the window
     * are read through it and its shadow.
     */
    Activity a;

    @Before
    public void launch() throws Exception {
        a = Host.launch().get();
    }

    /**
     * Looks only at the decor view's direct children and gives null when no WebView is among them;
     * the web test uses that null to check that closing removed the page.
     */
    WebView webView() {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof WebView)
                return (WebView) decor.getChildAt(i);
        return null;
    }

    @Test
    public void facebookFeedPostGivesThePostIdAndEndsOnce() {
        // The Facebook stub completes its feed dialog at once, with a post id made of the app id,
        // an underscore and a running count. The expected entry therefore shows the app id the
        // wrapper passes and that this is the first feed post the stub served, all before
        // showPostingWindow__OnMainThread returns.
        FbWrapper fb = new FbWrapper(3);
        assertNotNull(Tar.gFacebook);
        fb.showPostingWindow__OnMainThread();
        assertEquals(Arrays.asList("ShowPostingWindow", "Form__SetPostId YOUR_FACEBOOK_APP_ID_1", "Fb.Callback"),
                Engine.calls.subList(3, Engine.calls.size()));
        // A window focus change after the post must not fire the callback a second time.
        GofManager.getInstance().GetGLSurface().onWindowFocusChanged(true);
        assertEquals(1, Collections.frequency(Engine.calls, "Fb.Callback"));
        // release() must drop the global Facebook client.
        fb.release();
        assertNull(Tar.gFacebook);
    }

    @Test
    public void kakaoLinkIsOfferedOnlyWithKakaoTalkInstalled() {
        KakaoWrapper kakao = new KakaoWrapper(4);
        // With no installed app to take the link, the check is false. The KakaoLink stub queries
        // activities with MATCH_DEFAULT_ONLY, so the filter registered below needs
        // CATEGORY_DEFAULT as well as ACTION_VIEW and the kakaolink scheme.
        assertFalse(kakao.checkKakaoAvailable("http://bbs.example/", "Play with me"));
        ComponentName talk = new ComponentName("com.kakao.talk", "com.kakao.talk.activity.SplashActivity");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(talk);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("kakaolink");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(talk, f);
        assertTrue(kakao.checkKakaoAvailable("http://bbs.example/", "Play with me"));
        // getQueryParameter decodes the link's parameters, so message and URL must come back
        // unchanged after the stub's URL encoding; appid carries the app's package name.
        kakao.posting__ToKakao();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("Play with me", i.getData().getQueryParameter("msg"));
        assertEquals("http://bbs.example/", i.getData().getQueryParameter("url"));
        assertEquals("com.dalritra.tar", i.getData().getQueryParameter("appid"));
    }

    @Test
    public void webPageLoadsAskedLinksAndBackWalksThenCloses() {
        // Both engine settings are in place before launch: the first URL to load, and the rule for
        // which URLs stay in the web view.
        Engine.initialUrl = "http://bbs.example/notice";
        Engine.allowUrl = url -> url.startsWith("http://bbs.example/");
        MyWebVC web = new MyWebVC(8);
        web.launch__OnMainThread();
        WebView wv = webView();
        assertEquals("http://bbs.example/notice", shadowOf(wv).getLastLoadedUrl());
        // shouldOverrideUrlLoading returns false so the WebView loads an allowed URL itself, and
        // true so it takes over a URL outside the allowed prefix.
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://bbs.example/event"));
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://elsewhere.example/"));
        // Two history entries give the page somewhere to go back to, so the first back press must
        // call goBack rather than close.
        shadowOf(wv).pushEntryToHistory("http://bbs.example/notice");
        shadowOf(wv).pushEntryToHistory("http://bbs.example/event");
        a.onBackPressed();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        // With nothing left to go back to, back removes the WebView from the window and reports
        // Web.Close; a further back then reaches the game's own quit alert.
        a.onBackPressed();
        assertNull(webView());
        assertTrue(Engine.calls.contains("Web.Close"));
        a.onBackPressed();
        assertEquals("Would you like to end the game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Launching again must build a new WebView, not reuse the old one.
        web.launch__OnMainThread();
        assertNotSame(wv, webView());
    }

    @Test
    public void contactChooserGivesTheFirstMobileNumber() {
        Contacts.install();
        Contacts.add("Kim", "02-555-0100");
        // Lee has three numbers and the expected one is the second, so the chooser must pass over
        // the first number given.
        android.net.Uri lee = Contacts.add("Lee", "031-555-0101", "010-5555-0102", "011-5555-0103");
        new MyABChooser(9).launch__OnMainThread();
        // The chooser asks for a contact with ACTION_PICK on the contacts URI, and the result
        // carries the chosen contact's URI as data.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(lee));
        assertEquals(Arrays.asList("SetContactInfo Lee 010-5555-0102", "AB.Close"), Engine.calls.subList(3, Engine.calls.size()));
    }

    @Test
    public void noMobileNumberACancelledPickOrARefusedQueryGivesOnlyClose() {
        Contacts.install();
        android.net.Uri kim = Contacts.add("Kim", "02-555-0100");
        MyABChooser chooser = new MyABChooser(9);
        chooser.launch__OnMainThread();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(kim));
        chooser.launch__OnMainThread();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        chooser.launch__OnMainThread();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(kim));
        assertEquals(Arrays.asList("AB.Close", "AB.Close", "AB.Close"), Engine.calls.subList(3, Engine.calls.size()));
    }
}
