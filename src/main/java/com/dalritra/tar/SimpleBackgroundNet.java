/*
 * Runs one of two device registration requests on a background thread and reports the outcome to
 * native code. Both static entry points store o_result, call InitSimpleNetResult and start a
 * worker only when __inst is null, returning false otherwise. sendDeviceLogCB sends a GET request
 * carrying the device id, model, SDK, country, ssn, hex token and app id; sendDevicePPILogCB
 * passes similar values to adPromotionAct and calls RegisterPPI. Each worker clears __inst, then
 * passes 1 for success or 2 for failure to WriteBackSimpleNetResult.
 */
package com.dalritra.tar;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalritra.adPromotion.MyLog;
import com.dalritra.adPromotion.adPromotionAct;
import com.dalritra.gof2d.GofManager;

import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SimpleBackgroundNet {
	
	/**
	 * Overwritten from o_result on every call, before InitSimpleNetResult, even when the call is
	 * rejected.
	 */
	private static int __simpleNetResult;
		
	/**
	 * Acts as the busy flag: non-null from the start of a request until its worker finishes.
	 */
	private static SimpleBackgroundNet __inst = null;
	public static adPromotionAct adPromotion;
	public static boolean sendDeviceLog(final int ssn,final byte[] tok_bytes,int o_result) {
				
		__simpleNetResult = o_result;
		InitSimpleNetResult();
		
		boolean result;
		if(__inst == null) {
			__inst = new SimpleBackgroundNet();
			
			final byte[] tb;
			// A null token becomes 32 zero bytes, which the worker renders as 64 '0' characters.
			if(tok_bytes == null) {
				tb = new byte[32];
			} else {
				tb = tok_bytes;
			}
				
			new Thread() {
				public void run() {					
					__inst.sendDeviceLogCB(ssn, tb);
				}
			}.start();
			
			result = true;
		}
		else {
			result = false;
		}
		
		return result;
	}
	public static boolean sendDevicePPILog(final int store, final int ssn,final byte[] tok_bytes,int o_result) {
		
		__simpleNetResult = o_result;
		InitSimpleNetResult();
		
		boolean result;
		if(__inst == null) {
			__inst = new SimpleBackgroundNet();
			
			MyLog.enable(true);
			
			final byte[] tb;
			if(tok_bytes == null) {
				tb = new byte[32];
			} else {
				tb = tok_bytes;
			}
				
			new Thread() {
				public void run() {					
					__inst.sendDevicePPILogCB(store, ssn, tb);
					
				}
			}.start();
			
			result = true;
		}
		else {
			result = false;
		}
		
		return result;
	}
	private void sendDeviceLogCB(int ssn,byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		
				
		for(int i = 0;i < bytes.length; ++i) {
			// Two lowercase hex digits per byte; the mask stops sign extension, so (byte)-1 gives
			// "ff".
			sb.append(String.format("%02x",bytes[i] & 0xff));
		}
		
		/**
		 * /ppi/setppi.aspx?
		 * type=0
		 * &userDeviceID 			-> device id
		 * &userDeviceModel 		-> device model
		 * &userOSVersion 			-> SDK version
		 * &userCountry 				-> country of the default locale
		 * &TSSN							-> ssn
		 * &userDeviceToken			-> token bytes as hex
		 * &userBundleID 			-> app id
		 */		
		String registerURL = 
				String.format("https://bbs.example/ppi/setppi.aspx?" +
					"type=0" + 
					"&userDeviceID=%s&userDeviceModel=%s&userOSVersion=%s&userCountry=%s" +
					"&TSSN=%d" +
					"&userDeviceToken=%s" + 
					"&userBundleID=%s", 
				((TelephonyManager) Tar.a().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(), 
				URLEncoder.encode(android.os.Build.MODEL != null ? android.os.Build.MODEL : "Unknown Model"), 
				URLEncoder.encode(android.os.Build.VERSION.SDK != null ? android.os.Build.VERSION.SDK : "0"),
				Locale.getDefault().getCountry(),
				ssn,
				sb,
				GofManager.getInstance().GetDeviceBridge().getjAppID()
				);
		
		// Any exception gives 2; the response status is not inspected, so any completed request
		// counts as 1.
		int _result;
		try 
		{
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet getHttp = new HttpGet(registerURL);
			
			client.execute(getHttp);
			client.getConnectionManager().shutdown();
			
			_result = 1;//success
		}
		catch (Exception e) {
			_result = 2;//failure
			
		}
		
		// Cleared before the write-back so a new request can start as soon as native code is
		// notified.
		__inst = null;
		
		//write result back to native
		WriteBackSimpleNetResult(_result);				
	}
	private void sendDevicePPILogCB(int store, int TSSN, byte[] bytes) {	
		StringBuilder sb = new StringBuilder();				
		for(int i = 0;i < bytes.length; ++i) {
			sb.append(String.format("%02x",bytes[i] & 0xff));
		}	
		
		String deviceID, PackageName, Tssn, DeviceToken, lang;
		TelephonyManager tm = (TelephonyManager) Tar.a().getSystemService(Context.TELEPHONY_SERVICE);
		deviceID = tm.getDeviceId();
		PackageName = Tar.a().getPackageName();
		Tssn = Integer.toString(TSSN);
		DeviceToken = sb.toString();
		lang = Locale.getDefault().getLanguage();
				
		// The instance is kept in the public adPromotion field; "5" is passed through as is.
		adPromotion = adPromotionAct.GetInstance(Tar.a(), deviceID, DeviceToken, PackageName, Tssn, lang, "5");
		
		Log.d("PackageName =======>>>>>>", PackageName);
		Log.d("Tssn =======>>>>>>", Tssn);
		Log.d("DeviceToken =======>>>>>>", DeviceToken);
		
		int _result;
		
		try {
			adPromotionAct.RegisterPPI();
			_result = 1;//success
			Log.d("result ======>>>>>>>" , "success");
		}
		catch (Exception e) {
			_result = 2;//failure
			Log.d("result ======>>>>>>>" , "failed");
			
		}
		
		// Same release as in sendDeviceLogCB, again ahead of the write-back.
		__inst = null;
		
		//write result back to native
		WriteBackSimpleNetResult(_result);
	}
	
	/**
	 * Called on each entry-point call, before any worker starts.
	 */
	private static native void InitSimpleNetResult();
	private static native void WriteBackSimpleNetResult(int result);
}
