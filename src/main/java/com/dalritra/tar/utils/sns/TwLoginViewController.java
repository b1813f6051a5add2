/*
 * Shows a sign-in form and trades the typed id and password for an access token through the broker
 * of the given Twitter object. The constructor inflates the layout, wires the back and sign-in
 * buttons, and installs a back-key listener. The broker then calls requestStarted and requestDone
 * around the request, and these show and dismiss a progress dialog and clear the busy flag. On
 * success the id and token are saved and the posting window is revealed; on failure an alert
 * offers to retry or give up.
 */
package com.dalritra.tar.utils.sns;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalritra.tar.IBackListener;
import com.dalritra.tar.R;
import com.dalritra.tar.Tar;

public class TwLoginViewController implements TwitterBroker.IListener, DialogInterface.OnClickListener
{
	View		view;
	EditText	twIdTf;
	EditText	twPwTf;
	private ProgressDialog	dlg;
	private boolean		busy;
	Twitter 				twitter;

	public TwLoginViewController(Twitter twitter_)
	{
		twitter = twitter_;
		view = LayoutInflater.from(Tar.a()).inflate(R.layout.twloginviewcontroller, null);
		Util.fixEclairFrameLayout(view);
		view.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		view.findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signIn();
			}
		});
		twIdTf = view.findViewById(R.id.twIdTf);
		twPwTf = view.findViewById(R.id.twPwTf);
		final Tar tar = Tar.tar();
		tar.setBackListener(new IBackListener() {
			@Override
			public boolean processBack() {
				// The back key closes the whole flow only while no request is in flight. Either
				// way the listener is removed and the key is consumed.
				if (dlg == null) {
					twitter.close(); 
				}
				tar.unsetBackListener();
				return true;
			}});
	}

	private void signIn()
	{
		// busy blocks a second request until showActivityIndicator(false) clears it. An empty id
		// or password sends nothing and leaves busy false.
		if (!busy) {
			twitter.twid = twIdTf.getText().toString();
			twitter.twpw = twPwTf.getText().toString();
			if (twitter.twid.length() > 0 && twitter.twpw.length() > 0) {
				busy = true;
				twitter.broker.fetchXAuthAccessTokenForUsername__password__delegate(twitter.twid, twitter.twpw, this);
			}
		}
	}

	private void goBack()
	{
		if (!busy) {
			// busy is set and never cleared here, so a repeated tap cannot close the flow twice.
			busy = true;
			twitter.close();
		}
	}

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
			// Dismissing the dialog is the only place in this class that clears busy, so the user
			// can sign in again after a failure.
			busy = false;
		}
	}

	@Override
	public void requestStarted() {
		showActivityIndicator(true);
	}

	@Override
	public void requestDone() {
		showActivityIndicator(false);
		assert twitter.broker.state == TwitterBroker.eTW_AUTHENTICATING;
		// A failed authentication nulls twAuthToken in the broker, while success overwrites it
		// from the reply, so a non-null token means this sign-in worked.
		if (TwitterBroker.twAuthToken != null) {
			twitter.saveUsernameAndPassword();
			twitter.revealPostingWindow();
		} else {
			Tar.showAlertView__cancel__ok__title__delegate("Failed to login. Retry?", "Cancel Tweet", "Retry login", "Tweeter", this, null);
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which) {
		// Retry keeps the form open so the user can edit and sign in again; Cancel, or any other
		// button, ends the flow.
		case DialogInterface.BUTTON_POSITIVE:
			break;
		default:
			twitter.close();
			break;
		}
	}
}
