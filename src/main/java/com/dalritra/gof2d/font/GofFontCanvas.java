/*
 * Renders single glyphs into an 8-bit alpha bitmap using the Paint of its GofFontBridge and hands
 * the pixels back as a byte array. drawChar positions text by the top of its cell, getBitmapBuffer
 * copies the result out, and cleanUp drops the bitmap, canvas and paint.
 */
package com.dalritra.gof2d.font;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;

import com.dalritra.gof2d.MyLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class GofFontCanvas {
	Activity	gof_activity;
	
    private Canvas 		mCanvas;
    private Paint 		mPaint;
    private Bitmap 		mBitmap = null;
    private char[] 		chs		= new char[1];
    int					yOff;
    
    
    GofFontBridge		mBridge;
    public GofFontCanvas(int in_w, int in_h, GofFontBridge in_bridge) {
    	mBitmap		= Bitmap.createBitmap(in_w, in_h, Bitmap.Config.ALPHA_8);	
    	if (mBitmap == null) {
    		MyLog.k("[GofFontCanvas]createBitmap  Failed");
    	}else{
    		mCanvas	= new Canvas(mBitmap);
    		if (mCanvas == null) {
        		MyLog.k("[GofFontCanvas]create Canvas  Failed");
    		}
    		mBridge	= in_bridge;
    		mPaint	= mBridge.getPaint();
    		// Computed once from the Paint's size at creation; later setFontSize calls on the
    		// bridge do not move it.
    		yOff	= (int)(-mPaint.ascent());
    		
    		MyLog.k("[GofFontCanvas]create Success!! yOff="+yOff);
    	}
    }

    
    public	void				cleanUp()	{
    	mBitmap	= null;
    	mCanvas	= null;
    	mPaint	= null;
    }
    
    
    public void drawChar(int in_x, int in_y, char ch) {
    	// Skips drawing after cleanUp or when bitmap creation failed, since both leave the paint
    	// null.
    	if (mPaint == null) return;

        chs[0] = ch;
        // Adding yOff turns the cell's top edge into the baseline that drawText expects, e.g. an
        // ascent of -13 and a y of 0 draw at baseline 13.
        mCanvas.drawText(chs, 0, 1, in_x, yOff+in_y, mPaint);
    }
    
	public void save(int index) {
		FileOutputStream fos = null;
		try {
			MyLog.k("[GofFontCanvas]saveBitmap!!" + index +":sdcard @ "+Environment.getExternalStorageDirectory().toString());

			// Writes to an flfoo folder on external storage with the index padded to two digits,
			// e.g. 3 becomes 03.png.
			fos = new FileOutputStream( String.format("%s/flfoo/%02d.png",  Environment.getExternalStorageDirectory().toString() , index) );
			Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), false).compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}		
	}	
    
    
    public byte[] getBitmapBuffer() {
    	int		bw		= mBitmap.getWidth();
    	int		bh		= mBitmap.getHeight();    	
    	int		bRow	= mBitmap.getRowBytes();
    	if ((bw <= 0) || (bh <= 0)) {
        	MyLog.k("[GofFontCanvas]mBitmap ERROR Size = 0 ");
        	return	null;
    	}
    	
		// Sized as rows times row stride, so any row padding is included, and with ALPHA_8 each
		// pixel is one byte; rewind keeps the copy starting at position 0.
		ByteBuffer b_buffer = ByteBuffer.allocate(bh*bRow);
		b_buffer.rewind();
		mBitmap.copyPixelsToBuffer(b_buffer);
		return	b_buffer.array();
	}
    
    public void	setActivity(Activity in_activity)	{
    	gof_activity	= in_activity;
    	
    }
}
