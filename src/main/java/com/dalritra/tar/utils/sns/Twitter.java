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
		root = (FrameLayout) GofManager.getInstance().GetGLSurface().getRootView();
	}

	public void saveUsernameAndPassword()
	{
		SharedPreferences sp = Tar.a().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("tar-twid", twid);
		editor.putString("tar-twpw", twpw);
		editor.commit();
	}

	public void forgetIdPw()
	{
		SharedPreferences sp = Tar.a().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("tar-twid");
		editor.remove("tar-twpw");
		editor.commit();
	}
	
	public void showPostingWindow__OnMainThread()
	{
		if (TwitterBroker.twAuthToken == null) {
			SharedPreferences sp = Tar.a().getPreferences(Context.MODE_PRIVATE);
			twid = sp.getString("tar-twid", null);
			twpw = sp.getString("tar-twpw", null);
			if (twid == null || twpw == null) {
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
		for (int i = root.getChildCount() - 1; i > 0; i--) {
			View view = root.getChildAt(i);
			if (view.getId() == R.id.twpostingviewcontroller__view) {
				removeAllViewsStartingAt(i + 1);
				return;
			}
		}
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
