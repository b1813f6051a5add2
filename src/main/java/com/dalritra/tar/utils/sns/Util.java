/*
 * Static helpers for the tweet flow: UTF-8 conversion, URL encoding and decoding, query-string and
 * JSON parsing, URI and HMAC-SHA1 construction, and a layout adjustment for one old API level.
 * When a standard charset, algorithm or parse fails, the helpers return an empty, null or
 * zero-length value instead of throwing.
 */
package com.dalritra.tar.utils.sns;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Util
{
	private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

	/**
	 * Never instantiated; the assert flags any attempt when assertions are on.
	 */
	private Util()
	{
		assert false;
	}

	public static HashMap<String, String> ab_parseURLQueryString(String s)
	{
		if (s == null) {
			// Null is treated as empty, which yields an empty map.
			s = "";
		}
		
		HashMap<String, String> dict = new HashMap<String, String>();
		// Pairs without exactly one '=' are dropped, e.g. a=1&b&c=x=y&d= yields only a -> 1. A
		// later duplicate key overwrites an earlier one.
		String[] pairs = s.split("&");
		for (String p : pairs) {
			String[] e = p.split("=");
			if (e.length == 2) {
				String k = e[0];
				String v = Util.urldecode(e[1]);
				if (k != null && v != null) {
					dict.put(k, v);
				}
			}
		}
		return dict;
	}

	public static String utf8string(byte[] ba)
	{
		String s;
		try {
			s = new String(ba, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			assert false : e.getMessage();
			s = "";
		}
		return s;
	}

	public static byte[] utf8bytes(String s)
	{
		byte[] a;
		try {
			a = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			assert false : e.getMessage();
			a = new byte[0];
		}
		return a;
	}
	
	public static URI newURI(String s)
	{
		URI uri;
		try {
			uri = new URI(s);
		} catch (URISyntaxException e) {
			assert false : e.getMessage();
			uri = null;
		}
		return uri;
	}
	
	public static Mac Sha1Mac(String key)
	{
		Mac mac = null;
		try {
			mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
			mac.init(new SecretKeySpec(utf8bytes(key), HMAC_SHA1_ALGORITHM));
		} catch (Exception e) {
			// Should be success on Android
			assert false;
			mac = null;
		}
		return mac;
	}
	
	public static Object jsonobject(String string)
	{
		Object obj = null;
		try {
			// nextValue returns whichever JSON value comes first, so the result may be an object,
			// array, string, number or boolean. Input that cannot be parsed gives null.
			obj = new JSONTokener(string).nextValue();
		} catch (JSONException e) {
		}
		return obj;
	}
	
	public static String urlencode(String s)
	{
		String encoded = null;
		try {
			// Form encoding turns spaces into + and percent-escapes reserved characters as UTF-8,
			// e.g. a&b becomes a%26b.
			encoded = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return encoded;
	}

	public static String urldecode(String encoded)
	{
		String decoded = null;
		try {
			decoded = URLDecoder.decode(encoded, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return decoded;
	}
	
	public static Object jsonget(JSONObject jso, String f) 
	{
		Object obj = null;
		try {
			// A missing key gives null rather than an exception.
			obj = jso.get(f);
		} catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * On API level 7, doubles the left margin of the horizontally centered children of a FrameLayout.
	 */
	public static void fixEclairFrameLayout(View v)
	{
		if ( Build.VERSION.SDK_INT != Build.VERSION_CODES.ECLAIR_MR1
				|| !(v instanceof FrameLayout) ) {
			return;
		}
		FrameLayout	fl = (FrameLayout) v;
		int cnt = fl.getChildCount();
		for (int i = 0; i < cnt; i++) {
			View vv = fl.getChildAt(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vv.getLayoutParams();
			// Only children whose gravity is exactly CENTER_HORIZONTAL change; a combined gravity
			// such as CENTER_HORIZONTAL|TOP fails the equality test.
			if (lp.gravity == Gravity.CENTER_HORIZONTAL) {
				lp.leftMargin *= 2;
			}
		}
		fl.requestLayout();
	}
	
}
