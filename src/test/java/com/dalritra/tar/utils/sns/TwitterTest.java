/*
 * Robolectric tests of the Twitter posting flow. The Twitter wrapper shows a login view, signs in
 * against a TwitterServer started in @Before, then shows a posting view whose text reaches the
 * server between Engine.tweetPrefix and Engine.tweetPostfix and whose post id goes to the engine.
 * The access token is held in TwitterBroker.twAuthToken and in the activity's preferences under
 * tar-twtoken, and the tests null the static so the code must use what is stored. Network work
 * finishes after a click returns, so the tests wait with Host.await for the view or alert that
 * follows, and a last test checks OAuthCore.header on fixed inputs.
 */
package com.dalritra.tar.utils.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalritra.tar.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Engine;
import stubs.Host;
import stubs.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    Activity a;

    @Before
    public void launch() throws Exception {
        a = Host.launch().get();
        // The password holds + and &, which change meaning in a query or form body unless escaped,
        // so a successful sign-in shows they are escaped when sent.
        TwitterServer.start("gamer", "a+b&c");
        Engine.tweetPrefix = "[Epic Hearts] ";
        Engine.tweetPostfix = " #epichearts";
    }

    /**
     * Polls until the latest alert shows exactly this message, then returns that dialog;
     * String.valueOf turns the CharSequence, or a null, into a string for the comparison.
     */
    static AlertDialog awaitAlert(String message) throws InterruptedException {
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Searches the whole window from the decor view, so a view is found wherever it was added, and
     * the result is null once the view is removed.
     */
    View window(int id) {
        return a.getWindow().getDecorView().findViewById(id);
    }

    void signIn(String id, String pw) {
        ((TextView) window(R.id.twIdTf)).setText(id);
        ((TextView) window(R.id.twPwTf)).setText(pw);
        window(R.id.signInButton).performClick();
    }

    @Test
    public void loginThenTweetGivesThePostIdToTheEngine() throws Exception {
        new Twitter(5).showPostingWindow__OnMainThread();
        assertNotNull(window(R.id.twloginviewcontroller__view));
        signIn("gamer", "a+b&c");
        Host.await(() -> window(R.id.twpostingviewcontroller__view) != null);
        assertNull(window(R.id.twloginviewcontroller__view));
        // After sign-in the password must not be stored, and the stored token must equal the one
        // held in memory.
        assertNull(a.getPreferences(Context.MODE_PRIVATE).getString("tar-twpw", null));
        assertEquals(TwitterBroker.twAuthToken, a.getPreferences(Context.MODE_PRIVATE).getString("tar-twtoken", null));
        // The tweet text comes from Engine.placeholder; the & checks that the status is escaped on
        // its way to the server.
        Engine.placeholder.setText("Level 30 & beyond");
        window(R.id.tweetButton).performClick();
        Host.await(() -> Engine.calls.contains("Twitter.Close"));
        assertEquals(Collections.singletonList("[Epic Hearts] Level 30 & beyond #epichearts"), TwitterServer.statuses);
        // The engine gets SetPostId with the wrapper's number 5 and a numeric post id from the
        // server.
        assertTrue(Engine.calls.stream().anyMatch(c -> c.matches("SetPostId 5 1\\d+")));
        assertNull(window(R.id.twpostingviewcontroller__view));
        // Once the posting view is gone, back reaches the game's quit alert, and Twitter.Close has
        // been reported only once.
        a.onBackPressed();
        assertEquals("Would you like to end the game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, Collections.frequency(Engine.calls, "Twitter.Close"));
    }

    @Test
    public void aWrongPasswordAsksToRetryAndAnEmptyFieldSendsNothing() throws Exception {
        Twitter tw = new Twitter(6);
        tw.showPostingWindow__OnMainThread();
        // An empty password sends nothing, so after idling no alert exists.
        signIn("gamer", "");
        Host.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        signIn("gamer", "wrong");
        AlertDialog d = awaitAlert("Failed to login. Retry?");
        // The positive button on the retry alert keeps the login view up for another attempt.
        Host.click(d, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(window(R.id.twloginviewcontroller__view));
        signIn("gamer", "wrong");
        // The second failure shows an alert with the same message as d, so waiting for a different
        // dialog first stops awaitAlert from matching the old one; the negative button then closes
        // the login view and reports Twitter.Close.
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        Host.click(awaitAlert("Failed to login. Retry?"), AlertDialog.BUTTON_NEGATIVE);
        assertNull(window(R.id.twloginviewcontroller__view));
        assertTrue(Engine.calls.contains("Twitter.Close"));
    }

    @Test
    public void aSavedTokenPostsWithoutTheLoginAndA401BringsTheLoginBack() throws Exception {
        new Twitter(7).showPostingWindow__OnMainThread();
        signIn("gamer", "a+b&c");
        Host.await(() -> window(R.id.twpostingviewcontroller__view) != null);
        a.onBackPressed();
        assertNull(window(R.id.twpostingviewcontroller__view));

        // With the static token cleared, the token must come from preferences. The tweet posts
        // without a login, making this the first status on the server and the second
        // Twitter.Close.
        TwitterBroker.twAuthToken = null;
        new Twitter(7).showPostingWindow__OnMainThread();
        window(R.id.tweetButton).performClick();
        Host.await(() -> Collections.frequency(Engine.calls, "Twitter.Close") == 2);
        assertEquals(1, TwitterServer.statuses.size());

        TwitterBroker.twAuthToken = null;
        // A stored token that the server refuses makes the tweet fail with a retry alert; after
        // the negative button, the next posting window opens on the login view again.
        a.getPreferences(Context.MODE_PRIVATE).edit().putString("tar-twtoken", "revoked").commit();
        new Twitter(7).showPostingWindow__OnMainThread();
        window(R.id.tweetButton).performClick();
        Host.click(awaitAlert("Failed to Tweet. Try Again?"), AlertDialog.BUTTON_NEGATIVE);
        new Twitter(7).showPostingWindow__OnMainThread();
        assertNotNull(window(R.id.twloginviewcontroller__view));
    }

    @Test
    public void oauthHeaderMatchesTheSpecsExample() {
        // OAuth Core 1.0, appendix A.5: a GET of photos.example.net with its keys, nonce and time.
        String h = OAuthCore.header(Util.newURI("http://photos.example.net/photos?file=vacation.jpg&size=original"), "GET", null,
                "dpf43f3p2l4k3l03", "kd94hf93k423kf44", "nnpp935s01sl7vtp", "pfkkdhi9sl3r4s00", "kllo9940pd9333jh", "1191242096");
        // Nonce and timestamp are passed in, so the header is fixed and can be compared whole,
        // including the percent-encoded signature.
        assertEquals("OAuth oauth_consumer_key=\"dpf43f3p2l4k3l03\", oauth_nonce=\"kllo9940pd9333jh\", oauth_signature_method=\"HMAC-SHA1\", "
                + "oauth_timestamp=\"1191242096\", oauth_token=\"nnpp935s01sl7vtp\", oauth_version=\"1.0\", "
                + "oauth_signature=\"tR3%2BTy81lMeYAr%2FFid0kMTYa%2FWM%3D\"", h);
        // With an empty token and secret, as in the access-token request, the header must leave
        // out oauth_token.
        assertFalse(OAuthCore.header(Util.newURI("https://api.twitter.com/oauth/access_token"), "POST",
                Util.utf8bytes("x_auth_mode=client_auth"), "k", "s", "", "").contains("oauth_token"));
    }
}
