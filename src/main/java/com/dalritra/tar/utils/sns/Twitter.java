/*
 * Holds one tweet flow for a native peer: the typed credentials, a broker shared by the login and
 * posting forms, and the root view the forms are stacked onto. showPostingWindow__OnMainThread is
 * the entry point. It restores a saved id and token if none is held, then opens the login or
 * posting form on the UI thread. The forms call back into saveUsernameAndPassword,
 * revealPostingWindow, forgetIdPw and close. close removes every view above the root's first child
 * and calls the native Close.
 */
package com.dalritra.tar.utils.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalritra.gof2d.GofManager;
import com.dalritra.tar.R;
import com.dalritra.tar.Tar;

public class Twitter {

	String 				twid;
	String 				twpw;
	int 		peer;
	TwitterBroker 		broker;
	FrameLayout	root;
	
	public Twitter(int peer_)
	{
		peer = peer_;
		broker = new TwitterBroker();
		// The forms are added to the root of the GL surface's view tree. Child 0 is kept, and
		// every view above it belongs to this flow.
		root = (FrameLayout) GofManager.getInstance().GetGLSurface().getRootView();
	}

	/** The password is not kept: the access token that it bought is kept in its place. */
	public void saveUsernameAndPassword()
	{
		SharedPreferences sp = Tar.a().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("tar-twid", twid);
		editor.putString("tar-twtoken", TwitterBroker.twAuthToken);
		editor.putString("tar-twsecret", TwitterBroker.twAuthTokenSecret);
		editor.remove("tar-twpw");
		editor.commit();
	}

	public void forgetIdPw()
	{
		SharedPreferences sp = Tar.a().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("tar-twid");
		editor.remove("tar-twpw");
		editor.remove("tar-twtoken");
		editor.remove("tar-twsecret");
		editor.commit();
	}
	
	public void showPostingWindow__OnMainThread()
	{
		// The token and secret are static on the broker class, so a token obtained earlier in the
		// process skips both the preferences and the login form.
		if (TwitterBroker.twAuthToken == null) {
			SharedPreferences sp = Tar.a().getPreferences(Context.MODE_PRIVATE);
			twid = sp.getString("tar-twid", null);
			TwitterBroker.twAuthToken = sp.getString("tar-twtoken", null);
			TwitterBroker.twAuthTokenSecret = sp.getString("tar-twsecret", null);
			// The secret is not checked; only a missing id or token sends the user to log in.
			if (twid == null || TwitterBroker.twAuthToken == null) {
				Tar.a().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoginWindow();
					}});
				return;
			}
		}
		Tar.a().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPostingWindow();
			}});
	}

	public void revealPostingWindow()
	{
		// Searches from the top down to index 1. If a posting form already lies below the login
		// form, only the views above it are dropped, e.g. children [gl, posting, login] become
		// [gl, posting].
		for (int i = root.getChildCount() - 1; i > 0; i--) {
			View view = root.getChildAt(i);
			if (view.getId() == R.id.twpostingviewcontroller__view) {
				removeAllViewsStartingAt(i + 1);
				return;
			}
		}
		// Otherwise every flow view is removed and a new posting form is built. It now finds a
		// token, so it requests nothing.
		removeAllViewsStartingAt(1);
		showPostingWindow();
	}

	private void showPostingWindow()
	{
		TwPostingViewController pvc = new TwPostingViewController(this);
		root.addView(pvc.view);
		SetPlaceholder(pvc.tweetTv);
	}
	private native void SetPlaceholder(TextView tweetTv);
	
	private void removeAllViewsStartingAt(int index)
	{
		// Removing from the end keeps the remaining indices valid. An index at or past the child
		// count removes nothing.
		for (int i = root.getChildCount() - 1; i >= index; i--) {
			root.removeViewAt(i);
		}
	}
	
	public void showLoginWindow()
	{
		TwLoginViewController lvc = new TwLoginViewController(this);
		root.addView(lvc.view);
	}

	public void close()
	{
		Tar.tar().unsetBackListener();
		Close();
		removeAllViewsStartingAt(1);
	}
	private native void Close();
	
}
