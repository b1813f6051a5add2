/*
 * Reads phone identity and network state for the engine: phone number, device id, model and SDK
 * string, each replaced by a fixed fallback when the platform returns null, plus a bit-mask
 * network status. The TelephonyManager is fetched once in the constructor and shared by the number
 * and id getters. getNetEnv instead looks up connectivity through the GofManager activity on each
 * call. An app id string is also kept here for later retrieval.
 */
package com.dalritra.gof2d.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalritra.gof2d.GofManager;
import com.dalritra.gof2d.MyLog;

public class GofDeviceBridge {
	/**
	 * Bit flags combined by getNetEnv; READY is set together with exactly one of AIR or WIFI.
	 */
	public final static int 	NET_ENV_NONE 	= 0;
	public final static int  	NET_ENV_READY	= 1;
	public final static int  	NET_ENV_AIR  	= 2;
	public final static int  	NET_ENV_WIFI 	= 4;	
	TelephonyManager 	teleMgr;

	public GofDeviceBridge(Context context) {
		teleMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (teleMgr == null) {
			MyLog.k("[GofDeviceBridge]TelephonyManager Getting Fail!!");
		}
	}
	
	public String	getPhoneNumber() {
		String	telNum = teleMgr.getLine1Number();
		if (telNum == null) {
			telNum = "01012345678";
		}else if (telNum.length() > 0 && telNum.charAt(0) == '+') {
			telNum = "0" + telNum.substring(3);
		}
		MyLog.k("[GofDeviceBridge]getPhoneNumber="+telNum);
		return telNum;
	}
	
	public String	getEsnNumber() {
		String	esn		= teleMgr.getDeviceId();
		if (esn == null) {
			esn	= "NotFoundEsnNumber";
		}
		MyLog.k("[GofDeviceBridge]getEsnNumber="+esn);
		return esn;
	} 

	public String	getModelName()	{
		String	model	= Build.MODEL;
		if (model == null) {
			model	= "Unknown Model";
		}
		MyLog.k("[GofDeviceBridge]getModelName="+model);
		return model;
	}	
	
	public String	getOSVersion() {
		String	version_sdk = Build.VERSION.SDK;
		if (version_sdk == null) {
			version_sdk="0";
		}
		MyLog.k("[GofDeviceBridge]getOSVersion_CODE="+version_sdk);
		return version_sdk;
	}
	
	public int	getNetEnv() {
		int	t_env	= NET_ENV_NONE;
	    ConnectivityManager cm = (ConnectivityManager)GofManager.getInstance().GetActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifi_ni		= cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    boolean		isWifiConn	= wifi_ni != null && wifi_ni.isConnected();    
	    NetworkInfo air_ni		= cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    boolean		isAirConn	= air_ni != null && air_ni.isConnected();
	    // Wifi wins when both are up: both connected gives 1|4 = 5, mobile only gives 1|2 = 3, and
	    // neither gives 0.
	    if (isWifiConn || isAirConn)	{
	    	t_env	|= NET_ENV_READY;
	    	if (isWifiConn)	{
	    		t_env	|= NET_ENV_WIFI;
	    	}else{
	    		t_env	|= NET_ENV_AIR;
	    	}
	    }
	    return t_env;
	}
	
	String	currentAppID = "";
	public	void	setjAppID(String _id)	{	currentAppID = _id;    }	
	public	String	getjAppID()	 {	return currentAppID;		}
}
