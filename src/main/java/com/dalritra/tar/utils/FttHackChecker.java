/*
 * Detects listed packages on the device. The list is static and shared by the whole process: both
 * checks fill it with built-in names when it is empty, and callers may clear it or add their own
 * names. hasMemoryHack asks the PackageManager whether each listed package is installed, while
 * checkMemoryHack looks only among running process names and the top activities of running tasks.
 */
package com.dalritra.tar.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dalritra.gof2d.MyLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FttHackChecker {

	private static ArrayList<String> hackPacks = new ArrayList<String>();

	/**
	 * After a reset, the next check reloads the built-in names unless some were added first. For
	 * example, reset then one add gives size 1, so only that name is checked.
	 */
	public static void resetHackPrograms() {
		hackPacks.clear();
	}

	public static void addHackPrograms(String packageNames)
	{
		hackPacks.add(packageNames);
	}

	private static void initHackProg() {
		hackPacks.add("com.cih.gamecih");
		hackPacks.add("com.cih.gamecih2");
		hackPacks.add("com.cih.game_cih");
		 
		hackPacks.add("cn.luomao.gamekiller");
		hackPacks.add("cn.maocai.gamekiller");
	}

	/**
	 * Returns true at the first listed package the PackageManager knows. For a missing package
	 * getApplicationInfo throws, and that counts as not found.
	 */
	public static boolean hasMemoryHack(Context context)
	{
		if (hackPacks.size() < 1)
			initHackProg();

		PackageManager pm = context.getPackageManager();
		boolean result = false;
		for (int i = 0; i < hackPacks.size(); i++)
		{
			try 
			{
				pm.getApplicationInfo(hackPacks.get(i), PackageManager.GET_META_DATA);
				result = true;
				break;
			}
			catch (Exception e) 
			{
				continue;
			}
		}
		return result;
	}

	/**
	 * Returns 1 on a match and 0 otherwise. Only the first 100 running tasks are inspected.
	 */
	public static int checkMemoryHack(Context context)
	{
		if (hackPacks.size() < 1)
			initHackProg();

		int result = 0;
		HashSet<String> pkgs = new HashSet<String>();
	    ActivityManager am = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> rs = am.getRunningAppProcesses();  
	    for (ActivityManager.RunningAppProcessInfo r: rs)  
	    	pkgs.add(r.processName);

	    List<ActivityManager.RunningTaskInfo> rtis = am.getRunningTasks(100);
	    for (ActivityManager.RunningTaskInfo rti : rtis) {
	    	pkgs.add(rti.topActivity.getPackageName());
	    }

	    for ( int j = 0; j < hackPacks.size(); j++ ) 
	    {
	    	MyLog.k("---->Hack list  " + j + "  : " + hackPacks.get(j));
	    	if( pkgs.contains( hackPacks.get(j) ) )
	    	{
	    		MyLog.k("--->Hack detected : " + hackPacks.get(j) );
	    		result = 1;
	    		break;
	    	}
	    }
        return result;
	}

}
