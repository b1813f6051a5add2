/*
 * Holds the single Paint used to measure and render text, built from the default typeface or from
 * a font file in the app's files directory, and keeps the ascender and descender for its current
 * size. createFontFace must run before setFontSize or any measuring call, because those read the
 * Paint it creates. The bridge also owns at most one GofFontCanvas, which draws with this same
 * Paint, so later size changes affect that canvas's drawing.
 */
package com.dalritra.gof2d.font;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dalritra.gof2d.MyLog;

import java.io.File;

public class GofFontBridge {
	static	final	int defualtBufferSize	= 256;
	static	final	int defualtSize		= 14;

	Activity	gof_activity;
	public GofFontBridge(Activity	in_activity) {
		gof_activity	= in_activity;
		mFontSize		= defualtSize;	
	}

	int 				mAscender	;
	int 				mDescender	;	
	
	
	int mFontSize;
	private	void	initPaint(Typeface tf) {
		mPaint = new Paint();
		MyLog.k("[GofFontBridge]initPaint:textSize="+mFontSize);
		mPaint.setTypeface(tf);
		mPaint.setTextSize(mFontSize);
		mPaint.setAlpha(255);
		mPaint.setAntiAlias(true);
	}
	
	Paint 		mPaint 		= null;
	public	void	createFontFace(int	_ftsize)	{
		initPaint(null);
    	setFontSize(_ftsize);
	}
	
	public	void	createFontFace(String	_ftname, int _ftsize) {
    	String	_ftpath	= String.format("%s/%s",gof_activity.getFilesDir().getAbsolutePath(), _ftname);
    	// A missing font file falls back to the default typeface rather than failing.
    	if (new File(_ftpath).exists()) {
    		initPaint( android.graphics.Typeface.createFromFile(_ftpath)  );
    	}else{
			initPaint(null);
    	}
    	setFontSize(_ftsize);
	}
	
	public	void	setFontSize(int	in_size)	{
		mFontSize	= in_size;
		MyLog.k("[GofFontBridge]setFontSize:textSize="+mFontSize);
		mPaint.setTextSize(mFontSize);
		Paint.FontMetricsInt metrics 	= mPaint.getFontMetricsInt();
		// Ascent is negative above the baseline, so both values are stored as positive pixel
		// counts, e.g. an ascent of -13 and a descent of 4 give 13 and 4.
		mAscender		= -metrics.ascent;
		mDescender		= metrics.descent;
	}
	
	public	Paint	getPaint()	{		return	mPaint;				}	
	public 	int 	getFontSize() 	{ 		return mFontSize; 		}
	public 	int 	getFontHeight()	{ 		return (int)(-mPaint.ascent() + mPaint.descent());				}
	public 	int 	getFontAsceder() 	{ 		return mAscender; 	}
	public 	int 	getFontDescender() 	{ 		return mDescender; 	}
	public 	int 	getFontWidth() 		{ 		return 0;			}
	
	public	int		getStringWidth(final char[] in_array, int in_len)	{
		return	(int) mPaint.measureText(in_array, 0, in_len);
	}

	GofFontCanvas 	mWorkingCanvas	= null;
	public	GofFontCanvas	createWorkingCanvas(int w, int h) {
		// Creating a new canvas first drops the reference to the previous one.
		destroyWorkingCanvas();
		mWorkingCanvas	= new GofFontCanvas(w,h, this);
		if (mWorkingCanvas != null) {
			mWorkingCanvas.setActivity(gof_activity);
		}
		return	mWorkingCanvas;
	}
	
	int		t_idx	= 0;
	public	void	destroyWorkingCanvas()	{
		if (mWorkingCanvas != null) {
			t_idx++;
			mWorkingCanvas	= null;
		}
	}
	
	public	void	destroyWorkingCanvas(int in_idx)	{
		if (mWorkingCanvas != null) {
			t_idx++;
			mWorkingCanvas	= null;
		}
	}
}
