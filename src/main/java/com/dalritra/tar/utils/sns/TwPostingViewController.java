/*
 * Shows the tweet compose form and posts its text as a status update through the broker shared by
 * the given Twitter object. If no access token is held when it is built, it first authenticates
 * again with the id and password held by Twitter, and falls back to the login window if that
 * fails. A tweet puts the typed text between a prefix and postfix that native code supplies for
 * the peer, then URL-encodes and posts it. requestDone then passes the returned post id to native
 * code and closes, or offers a retry alert. The broker's state field tells requestDone and onClick
 * which request just ended.
 */
package com.dalritra.tar.utils.sns;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalritra.tar.IBackListener;
import com.dalritra.tar.R;
import com.dalritra.tar.Tar;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class TwPostingViewController implements TwitterBroker.IListener, DialogInterface.OnClickListener
{
	View					view;
	public TextView 		tweetTv;
	private boolean			busy;
	private ProgressDialog	dlg;
	Twitter			twitter;
	
	public TwPostingViewController(Twitter 			twitter_)
	{
		twitter = twitter_;
		view = LayoutInflater.from(Tar.a()).inflate(R.layout.twpostingviewcontroller, null);
		Util.fixEclairFrameLayout(view);
		view.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		view.findViewById(R.id.tweetButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tweet();
			}
		});
		tweetTv = view.findViewById(R.id.tweetTv);
		xxxViewWillAppear();
		final Tar tar = Tar.tar();
		tar.setBackListener(new IBackListener() {
			@Override
			public boolean processBack() {
				if (dlg == null) {
					twitter.close(); 
				}
				tar.unsetBackListener();
				return true;
			}});
	}
	
	/**
	 * Runs during construction. When a token is already held, nothing is requested and the form
	 * waits for input.
	 */
	private void xxxViewWillAppear()
	{
		if (TwitterBroker.twAuthToken == null) {
			assert twitter.twid != null;
			assert twitter.twpw != null;
			twitter.broker.fetchXAuthAccessTokenForUsername__password__delegate(twitter.twid, twitter.twpw, this);
		}
	}

	private void tweet() 
	{
		if (!busy) {
			busy = true;
			StringBuilder msg = new StringBuilder();
			// The native call fills these buffers with bytes that are decoded as UTF-8. An empty
			// buffer adds nothing to the message.
			ByteArrayOutputStream prefix = new ByteArrayOutputStream();
			ByteArrayOutputStream postfix = new ByteArrayOutputStream();
			GetPrefixAndPostfix(twitter.peer, prefix, postfix);
			if (prefix.size() > 0) {
				msg.append(Util.utf8string(prefix.toByteArray()));
			}
			CharSequence text = tweetTv.getText();
			if (text != null) {
				msg.append(text);
			}
			if (postfix.size() > 0) {
				msg.append(Util.utf8string(postfix.toByteArray()));
			}
			// The whole message is form-encoded once and sent as the single status field, e.g.
			// prefix "A " and text "b&c" become status=A+b%26c.
			String smsg = Util.urlencode(msg.toString());
			twitter.broker.request__method__body__delegate(Util.newURI("http://api.twitter.com/1/statuses/update.json"), "POST", Util.utf8bytes(String.format("status=%s", smsg)), this);
		}
	}

	private native void GetPrefixAndPostfix(int peer, ByteArrayOutputStream prefix, ByteArrayOutputStream postfix);

	private void goBack()
	{
		if (!busy) {
			busy = true;
			twitter.close();
		}
	}

	//////////////////////////////////////////////////////////////////
	// ActitivityIndicator
	
	private void showActivityIndicator(boolean sw)
	{
		if (sw) {
			assert dlg == null;
			dlg = new ProgressDialog(Tar.a());
			dlg.setCancelable(false);
			dlg.show();
		} else { 
			assert dlg != null;
			dlg.cancel();
			dlg = null;
			busy = false;
		}
	}

	//////////////////////////////////////////////////////////////////
	// TwitterBroker.IListener
	
	@Override
	public void requestStarted() {
		showActivityIndicator(true);
	}
	
	@Override
	public void requestDone() {
		showActivityIndicator(false);
		// state tells which request just ended: the authentication started in the constructor, or
		// the status update started by tweet().
		switch(twitter.broker.state) {
		case TwitterBroker.eTW_AUTHENTICATING:
			if (TwitterBroker.twAuthToken == null) {
				// A failed authentication stacks the login form on top of this one.
				twitter.showLoginWindow();
			}
			break;
		case TwitterBroker.eTW_UPDATING: {
			Object result = twitter.broker.result;
			if (result != null) {
				Object postid = null;
				// The broker stores whatever JSONTokener parsed. A bare string is taken as the id
				// itself and an object is searched for id_str. Any other shape records nothing but
				// still closes the flow.
				if (result instanceof String) {
					postid = result;
				} else if (result instanceof JSONObject) {
					postid = Util.jsonget((JSONObject)result, "id_str");
				}
				if (postid != null && postid instanceof String) {
					SetPostId(twitter.peer, (String)postid);
				}
				twitter.close();
			} else {
				// A token lost here, for example cleared on a 401, also wipes the stored id, token
				// and secret, so the next run asks the user to log in.
				if (TwitterBroker.twAuthToken == null)
					twitter.forgetIdPw();
				Tar.showAlertView__cancel__ok__title__delegate("Failed to Tweet. Try Again?", "Cancel Tweet", "Retry", null, this, null);
			}
		} break;
		default:
			assert false;
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// In this class only a failed update shows an alert with this class as its delegate, so
		// the authenticating case does nothing.
		switch(twitter.broker.state) {
		case TwitterBroker.eTW_AUTHENTICATING:
			break;
		case TwitterBroker.eTW_UPDATING:
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Retry sends the current form text again. busy was cleared when the progress
				// dialog closed, so tweet() goes ahead.
				tweet();
				break;
			default:
				twitter.close();
				break;
			}
			break;
		default:
			assert false;
		}
	}
	
	private native void SetPostId(int peer, String postId);
	
}
