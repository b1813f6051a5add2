/*
 * Locates engine files either in the app's private files directory or packaged inside the APK, and
 * reports existence, size and the byte offset of packaged entries within the APK file named by
 * getApkPath. Packaged lookups try the asset manager first and fall back to a raw resource whose
 * id getResId builds from the file name; both report -1 when nothing is found. isExistFile and
 * getFileSize choose between the two locations with a bit mask, checking the files directory
 * before the APK. Resources are captured in the constructor, so the GofManager activity must
 * already exist.
 */
package com.dalritra.gof2d.file;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.StatFs;

import com.dalritra.gof2d.GofDefine;
import com.dalritra.gof2d.GofManager;
import com.dalritra.gof2d.MyLog;

import java.io.File;
import java.io.IOException;

public class GofFileBridge {
	GofManager		mGofMgr;
	public GofFileBridge(GofManager	inMgr) {
		mGofMgr = inMgr;
		resources = mGofMgr.GetActivity().getResources();
	}
	
	/**
	 * When true, ".png" is appended to every asset name before lookup, so packaged files are
	 * stored under that extra extension.
	 */
	public	boolean isUseAssetFilePngExtension = true;
	
	/**********************************************************************************************************************
	 * Package 값 추출 
		 : 패키지에 포함된 파악들에 대한 정보를 가져오기 위해서는 패키지 이름을 알아야 한다.	 
	 ***********************************************************************************************************************/
    public String getApkPath()	{
    	// Stays null if the package manager does not know the main package name.
    	String	apk_path= null;
    	
        PackageManager packMgr = mGofMgr.GetActivity().getPackageManager();
        try {
        	ApplicationInfo appInfo = packMgr.getApplicationInfo(mGofMgr.getMainPackageName(),0);
    		apk_path	 = appInfo.sourceDir;
        } catch (NameNotFoundException e) {
        }
		return apk_path;
    }

	public	int		getApkFileOffseet(String	file_name) {
		int	offset	= -1;
		
    	if (isUseAssetFilePngExtension)	{
    		file_name	+= ".png";
    	}
    	
		AssetManager 	assetMgr = mGofMgr.GetActivity().getAssets();
		try {
			AssetFileDescriptor	assFD	= assetMgr.openFd(file_name);
			if (assFD != null) {
				// The start offset is a position inside the APK file itself, meant to be used
				// together with the path from getApkPath.
				offset		= (int)assFD.getStartOffset();
				assFD.close();
				
			}
		}catch(IOException ex) {
			MyLog.k("[GofDeviceBridge]getApkFileOffseet Failed!! ="+file_name);
		}	
		
		// The raw fallback gets the name with .png already added, which is harmless because
		// getResId cuts at the first dot: font.dat becomes font.dat.png and then the resource name
		// font.
		if (offset == -1) {
			offset	= getApkFileOffseet__raw(file_name);
		}
		return	offset;
	}
	
	public	int		getApkFileLength(String	file_name)	{
    	int	length 	= -1;
		
    	if (isUseAssetFilePngExtension)	{
    		file_name	+= ".png";
    	}

    	AssetManager 	assetMgr 	= mGofMgr.GetActivity().getAssets();
		try {
			AssetFileDescriptor	assFD	= assetMgr.openFd(file_name);
			if (assFD != null) {
				length	= (int)assFD.getLength();
				assFD.close();
			}
		}catch(IOException ex) {
			MyLog.k("[GofDeviceBridge]getApkFileLength Failed!!!"+file_name);
		}	
		
		if (length == -1) {
			length	= getApkFileLength__raw(file_name);
		}
		return	length;
	}
	
	Resources	resources;
	/**
	 * Only reached after the asset lookup fails; a resource id of 0 means there is no such raw
	 * resource, and the offset stays -1.
	 */
	private	int		getApkFileOffseet__raw(String	file_name) {
		int	offset	= -1;
		
		int	res_id	= this.getResId(file_name);
		if (res_id != 0) {
			try {
				AssetFileDescriptor	assFD	= resources.openRawResourceFd(res_id);
				if (assFD != null) {
					offset		= (int)assFD.getStartOffset();
					assFD.close();
				}
			}catch(IOException ex) {
				MyLog.k("[GofDeviceBridge]getApkFileOffseet__raw Failed!! ="+file_name);
			}
		}
	
		return	offset;
	}
	
	private	int		getApkFileLength__raw(String	file_name)	{
		int	length	= -1;

		int	res_id	= this.getResId(file_name);
		if (res_id != 0) {
			try {
				AssetFileDescriptor	assFD	= resources.openRawResourceFd(res_id);
				if (assFD != null) {
				length		= (int)assFD.getLength();
					assFD.close();
				}
			}catch(IOException ex) {
				MyLog.k("[GofDeviceBridge]getApkFileLength__raw Failed!! ="+file_name);
			}
		}
			    	
		return	length;
	}    
    
	/**********************************************************************************************************************
	 * DOCUMENTS 값 추출 
	 ***********************************************************************************************************************/
    public String getDocumentsPath()	{
		return	mGofMgr.GetActivity().getFilesDir().getAbsolutePath();
    }

    
	/**
	 * target is a bit mask: 0x2 checks the files directory and 0x1 the APK. The files directory is
	 * checked first, so a copy there shadows the packaged one. Returns J_FILE_IN_DOCUMENT,
	 * J_FILE_IN_BUNDLE or J_FILE_NOT_FOUND.
	 */
	public int	isExistFile(String f_name, int target) {
		// 먼저 Documents 폴더를 찾아본다 .
		if ( (target & 0x2) != 0 ) {
			File f	= new File(String.format("%s/%s",getDocumentsPath(),f_name));
			if (f.exists()) {
				return GofDefine.J_FILE_IN_DOCUMENT;
			}
		}
		
		// 그다음 Apk File 을 찾아본다 .
		if ((target & 0x1) != 0) {
			int	offset	= this.getApkFileOffseet(f_name);
			if (offset >= 0) {
				return	GofDefine.J_FILE_IN_BUNDLE;
			}
		}	
		
		return GofDefine.J_FILE_NOT_FOUND;		
	}    
    
    
	public int	getFileSize(String f_name, int target) {
		// 먼저 Documents 폴더를 찾아본다 .
		if ( (target & 0x2) != 0 ) {
			File f	= new File(String.format("%s/%s",getDocumentsPath(),f_name));
			if (f.exists()) {
				// A file in the files directory is measured directly and shadows any packaged copy
				// of the same name.
				return (int)f.length();
			}
		}
		
		// 그다음 Apk File 을 찾아본다 .
		if ((target & 0x1) != 0) {
			// Returns the packaged length directly, -1 included, so the closing return is only
			// reached when the APK bit is clear.
			return	this.getApkFileLength(f_name);
		}	
		
		return -1;
	}
	    
	
	public	int getFreeSpace()	{
		StatFs 	sf = new StatFs(getDocumentsPath());
		// Available bytes are free blocks times block size, e.g. 1000 × 4096 = 4,096,000, capped at Integer.MAX_VALUE.
		return	(int) Math.min((long) sf.getAvailableBlocks() * sf.getBlockSize(), Integer.MAX_VALUE);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// raw 파일에 대한 Reference 값을 얻는다 
	///////////////////////////////////////////////////////////////////////////////////////
	public	int		getResId(String	in_filename)	{
		if (in_filename == null) {
			return 0;
		}

		// Everything from the first dot on is dropped and the rest is lowercased, since raw
		// resource names carry no extension; a name starting with a dot keeps its full text.
		int	dot_idx		= in_filename.indexOf(".");
		String id_name	= (dot_idx > 0) ? in_filename.substring(0 , dot_idx) : in_filename;

		String typeName	= "raw";
		id_name	= id_name.toLowerCase();
		
		String	resPath	= String.format("%s:%s/%s", mGofMgr.getMainPackageName(), typeName, id_name);
		
		// Builds package:raw/name, e.g. pkg:raw/font, and getIdentifier returns 0 when no such
		// resource exists.
		return resources.getIdentifier(resPath, null, null);
	}	
}
