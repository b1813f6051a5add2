/*
 * Links a host app to an ad-promotion service. The constructor records device and app parameters,
 * native methods turn them into request URLs, and getHttp fetches each URL synchronously on the
 * calling thread. RegisterPpi fills strEvents with event ids, requestEndReward reports one event
 * and drops it on success, and initBennerWeb loads a banner page. initFootButton must run before
 * initBennerWeb and showPopCancel, since it sets the WebView and activity they use. GetDesEnc
 * encrypts a string under a key from native code.
 */
package com.dalritra.adPromotion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@TargetApi(Build.VERSION_CODES.FROYO)
public class _adPromotionAct
{

	/**
	 * Loads the native library when the class is initialized, before any instance exists, so the
	 * native methods below can be bound.
	 */
	static
	{
		System.loadLibrary("adPromotion");
	}

	public String mAppId, mDevModel, mOsVer, mTssn, mCountryCode, mUserStore, mDeviceToken;
	private Activity mthis;
	private String[] USR_COUNTRY = {"KR", "JP", "CN", "HK", "VT", "IN", "NZ", "NA"};
	private String[] USR_STORE = {"APPLE_STORE", "T_STORE", "OZ_STORE", "OLLEH_STORE"};
	public static int count = 0;

	private WebView mWeb;
	private FrameLayout mFramlay;
	private Context mContext;

	public _adPromotionAct(String UsrPackageID, String Tssn, String DevModel, String OsVer, String CountryCode,
			int UsrStore, String DevToken)
	{
		mAppId = UsrPackageID;
		mDevModel = DevModel;
		mOsVer = OsVer;
		mTssn = Tssn;
		mCountryCode = CountryCode;

		// An out-of-range index such as -1 or 4 gives an empty store name instead of an exception;
		// index 1 gives T_STORE.
		if (UsrStore >= 0 && USR_STORE.length > UsrStore)
		{
			mUserStore = USR_STORE[UsrStore];
		} else
		{
			mUserStore = "";
		}

		mDeviceToken = DevToken;
	}

	/**
	 * Pending event ids, filled by RegisterPpi and shrunk by requestEndReward; ids are not checked
	 * for duplicates, so a repeated registration appends them again.
	 */
	public ArrayList<String> strEvents = new ArrayList<String>();
	private MotionEvent mEvent;

	/**
	 * Sends the registration URL and splits the reply on spaces. A reply "ErrorCode:2 x:a,b" adds
	 * a and b to strEvents and returns true; any other reply returns false only when its first
	 * token is "ErrorCode:-3" or "-3", the value getHttp gives on failure.
	 */
	public boolean RegisterPpi()
	{
		String _Url = getPPIREG(mDevModel, mOsVer, mCountryCode, mTssn, mDeviceToken,
				mAppId, mUserStore);
		String _UrlBuffs[] = getHttp(_Url).split(" ");
		if (_UrlBuffs.length > 1)
		{
			if (_UrlBuffs[0].equals("ErrorCode:2"))
			{
				// Keeps the text after the first colon of the second token; with no colon indexOf
				// gives -1, so the whole token is used.
				String[] arrEvent = _UrlBuffs[1].substring(_UrlBuffs[1].indexOf(":") + 1).split(",");

				for (int i = 0; i < arrEvent.length; i++)
				{
					strEvents.add(arrEvent[i]);
				}
				return true;
			}
		}
		return !(_UrlBuffs[0].equals("ErrorCode:-3") || _UrlBuffs[0].equals("-3"));
	}

	/**
	 * Returns false without loading when the native call yields "0"; mAppId is passed both as app
	 * id and as package id.
	 */
	public boolean initBennerWeb()
	{
		String _Url = getBennerUrlPPI(mDevModel, mOsVer, mCountryCode, mTssn, mDeviceToken,
				mAppId, mUserStore, mAppId);
		if ("0".equals(_Url))
			return false;
		mWeb.loadUrl(_Url);
		return true;
	}

	/**
	 * Reports completion of one event. A reply of "1" shows a popup and keeps the event, "-3"
	 * keeps it too, and any other reply removes it; the raw reply is returned in every case.
	 */
	public String requestEndReward(String _EventId)
	{
		// call native for parameter string.
		String _result = getPPIITEM(mDevModel, mOsVer, mCountryCode, mTssn, mDeviceToken,
				mAppId, mUserStore, _EventId);

		_result = getHttp(_result);
		if ( _result.equals("1") )
		{
			showPopCancel("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u07bf\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.");
		} else if (!_result.equals("-3"))
		{
			// remove(Object) drops only the first matching id and does nothing if the id is
			// absent.
			strEvents.remove(_EventId);
		}
		return _result;
	}

	/**
	 * Implemented in the loaded native library; each returned string is used by its caller as a
	 * URL.
	 */
	public native String getPPIREG(String devModel, String osVer, String countryCode, String tssn,
			String deviceToken, String appId, String userStore);

	public native String getPPIITEM(String devModel, String osVer, String countryCode, String tssn,
			String deviceToken, String appId, String userStore, String eventId);

	public native String getBennerUrlPPI(String devModel, String osVer, String countryCode,
			String tssn, String deviceToken, String appId, String userStore, String pkgId);

	/**
	 * Supplies the key text for GetDesEnc, whose bytes in the default charset become the DES key.
	 */
	public native String getKey(int rangeIdx);


	/**
	 * Blocking GET with a new client per call; returns the whole body as a string, or "-3" if any
	 * exception is thrown.
	 */
	public String getHttp(String _Url)
	{
		String _result = "-3";
		try
		{
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(_Url);
			HttpResponse responseGet = client.execute(get);
			HttpEntity resEntityGet = responseGet.getEntity();
			if (responseGet != null)
			{
				_result = EntityUtils.toString(resEntityGet);
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return _result;
	}

	/**
	 * Sizes the frame to _width by _height and stacks a WebView plus two image buttons in it: the
	 * left one toggles the WebView, the right one hides it.
	 */
	public void initFootButton(Activity _act, Context context, FrameLayout rl, int _width,
			int _height, int _ImgId, int _closeImg)
	{
		mthis = _act;
		mContext = context;
		mFramlay = rl;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(_width, _height);
		rl.setLayoutParams(params);

		mWeb = new WebView(context);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.setScrollbarFadingEnabled(true);
		mWeb.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mthis.startActivity(it);
				return true;
			}
		});

		rl.addView(mWeb);

		// Open & Close img button
		ImageView btn = new ImageView(context);
		btn.setImageResource(_ImgId);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The WebView starts visible, so the first tap hides it.
				if (mWeb.getVisibility() == View.INVISIBLE)
				{
					mWeb.setVisibility(View.VISIBLE);
				} else
				{
					mWeb.setVisibility(View.INVISIBLE);
				}
			}
		});

		ImageView ivClose = new ImageView(context);
		ivClose.setImageResource(_closeImg);
		ivClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mWeb.setVisibility(View.INVISIBLE);
			}
		});

		FrameLayout.LayoutParams params_open =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
		params_open.gravity = Gravity.LEFT;

		rl.addView(btn, params_open);

		FrameLayout.LayoutParams params_close =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
		params_close.gravity = Gravity.RIGHT;

		rl.addView(ivClose, params_close);
	}

	/**
	 * Encrypts the input with DES in ECB mode and PKCS5 padding, then Base64-encodes it. If an
	 * algorithm, padding or block exception is caught, the empty string is encoded and returned
	 * instead.
	 */
	public String GetDesEnc(int _rangeIdx, String _inBuff)
	{
		String _result = "";
		try
		{
			// set Key
			String _key = getKey(_rangeIdx);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// set key
			Key key = new SecretKeySpec(_key.getBytes(), "DES");

			try
			{
				cipher.init(Cipher.ENCRYPT_MODE, key);
			} catch (InvalidKeyException e)
			{
				e.printStackTrace();
			}
			// get byte[] enc and Base64 Encoding
			_result =
					Base64.encodeToString(cipher.doFinal(_inBuff.getBytes()),
							Base64.DEFAULT);

		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		} catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		} catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
		} catch (BadPaddingException e)
		{
			e.printStackTrace();
		}
		// Base64.DEFAULT inserts line breaks, so they are stripped before URL-encoding; "ab+/="
		// becomes "ab%2B%2F%3D".
		return URLEncoder.encode(_result.replace("\n", ""));
	}

	/**
	 * Both buttons have empty handlers, so either one just dismisses the dialog; mthis comes from
	 * initFootButton.
	 */
	public void showPopCancel(String msg)
	{
		new AlertDialog.Builder(mthis).setMessage(msg)
				.setPositiveButton("\ufffd\ufffd", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).setNegativeButton("\ufffd\u01b4\u03ff\ufffd", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).show();
	}
}
