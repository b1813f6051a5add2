package com.dalritra.gof2d.audio;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.SoundPool;

import com.dalritra.gof2d.GofManager;
import com.dalritra.gof2d.MyLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decoded source for one clip type. clone is the shallow Object.clone, so the copy shares rawData.
 */
public class GofAudioData implements Cloneable {
	
	
	// wav chunk id
	static final int WAV_CHUCK_ID_LEN = 4;
	static final int WAV_CHUCK_SIZE_LEN = 4;
	static final String WAV_CHUNK_ID_RIFF = "RIFF";
	static final String WAV_CHUNK_ID_FMT = "fmt ";
	static final String WAV_CHUNK_ID_DATA = "data";
    
    static final int WAV_CHUNK_HEADER = 0;
    static final int WAV_CHUNK_FMT = 1;
    static final int WAV_CHUNK_DATA = 2;
    static final int WAV_CHUNK_OTHER = 3;
	
	// clip type
	public int type;
	// for sound pool
	public int soundPoolId;
	// source file path
	public String srcPath;
	// for audio track
	public byte rawData[];
	public int audioChannel;
	public int audioFormat;
	public int audioSampleRate;
	public int audioBits;
	public int wavStartOffset;
	public int wavDataLen;
	
	// for SoundPool
	public int runtime;
	/**
	 * GofManager must already hold an audio bridge when this object is built.
	 */
	GofAudioBridge gab = GofManager.getInstance().GetAudioBridge();

	GofAudioData(int type, String srcPath)
	{
		this.type = type; 
		this.srcPath = srcPath;
	}

	@Override
	public Object clone() {
		
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			
			assert(false);
		}
		return o;
	}

	void prepareForSoundPool(int runtime)
	{
		assert(type == GofAudioClip.CLIP_TYPE_SOUND_POOL);
		
		GofManager gm = GofManager.getInstance();
		Activity activity = gm.GetActivity();
		
		this.runtime = runtime;
		SoundPool soundPool = gab.getSoundPool();
		
		assert(!srcPath.equals("none.mp3"));
		
        int resId = gab.getResId(srcPath);
        // Resource first, otherwise a file under the files dir, with priority 1. Load is
        // asynchronous, and a return of 0 means failure.
        soundPoolId = resId != 0 ? soundPool.load(activity, resId, 1) :
        	soundPool.load(String.format("%s/%s", 
        			activity.getFilesDir().getAbsolutePath(),
					srcPath), 1);
	}
	
	void prepareForAudioTrack()
	{
		assert(type == GofAudioClip.CLIP_TYPE_AUDIO_TRACK);
		
		GofManager gm = GofManager.getInstance();
		GofAudioBridge audioBridge = gm.GetAudioBridge();
		Activity activity = gm.GetActivity();
		
		int resID = audioBridge.getResId(srcPath);	// assets / raw
		InputStream ins;
		try {
			if (resID != 0)
				ins = activity.getResources().openRawResource(resID);
			else // files
				ins = new FileInputStream(String.format("%s/%s", 
						activity.getFilesDir().getAbsolutePath(),
						srcPath));
			
			
			// The whole file is held in memory, and the header is parsed from this array.
			rawData = new byte[ins.available()];
			ins.read(rawData);
			
		} catch (Exception e) {
			// On any open or read failure rawData is null, so the clip's playClip gives -1, and
			// parsing is skipped; offset and length stay 0.
			rawData = null;
			
			return;
		}
		
		try {
			ins.close();
		} catch (Exception e) {
			
		}
		
		// decode
		// - get wav info (rate. channel)
		// - get pcm raw data (from wav data chunk)
		// The chunks are read through the whole file, so a data chunk after long metadata is found.
		ByteBuffer byteBuffer = ByteBuffer.wrap(rawData);
		// WAV header fields are little-endian.
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.rewind();		
		
		int t_curRead = 0;
		boolean isNext = true;
		int chunk_size , chunk_type ;
		// Each chunk is a 4-byte id and then a 4-byte size; t_curRead points at the size field
		// while the chunk is handled.
		while (isNext && byteBuffer.remaining() >= WAV_CHUCK_ID_LEN + WAV_CHUCK_SIZE_LEN) {
			// RIFF chunk id
			byte[] t_id = new byte[WAV_CHUCK_ID_LEN];
			byteBuffer.get(t_id, 0, WAV_CHUCK_ID_LEN);
			String str = new String(t_id);
			if (str.compareTo(WAV_CHUNK_ID_RIFF) == 0) {
				chunk_type=WAV_CHUNK_HEADER;
			} else if (str.compareTo(WAV_CHUNK_ID_FMT) == 0) {
				chunk_type=WAV_CHUNK_FMT;
			}else if (str.compareTo(WAV_CHUNK_ID_DATA) == 0) {
				chunk_type=WAV_CHUNK_DATA;
			}else{
				chunk_type=WAV_CHUNK_OTHER;
			}		
				
			
			
			// size
			t_curRead +=WAV_CHUCK_ID_LEN;
			byteBuffer.position(t_curRead);
			chunk_size = byteBuffer.getInt();
			switch(chunk_type){
			case WAV_CHUNK_HEADER:
				  // dont care ...
				t_curRead +=8;//skip wavlabel len
				
				byteBuffer.position(t_curRead);
				break;
			case WAV_CHUNK_FMT:
			{
				audioFormat = byteBuffer.getShort();
				MyLog.k("WAV format = " + audioFormat);

				int nChannelCode = byteBuffer.getShort();
				// Channel or bit codes other than those listed leave the field unchanged.
				if (nChannelCode == 1)
				{
					audioChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
				}
				else if (nChannelCode == 2)
				{
					audioChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
				}
				MyLog.k("[GofAudioData]WAV channel = " + nChannelCode);

				audioSampleRate = byteBuffer.getInt();
				MyLog.k("[GofAudioData]WAV rate = " + audioSampleRate);

				// Skips byte rate (4) and block align (2) to reach bits per sample.
				byteBuffer.position(byteBuffer.position() + 6);
				int nBitNum = byteBuffer.getShort();

				if (nBitNum == 8)
				{
					audioBits = AudioFormat.ENCODING_PCM_8BIT;
				}
				else if (nBitNum == 16)
				{
					audioBits = AudioFormat.ENCODING_PCM_16BIT;
				}
				MyLog.k("[GofAudioData]WAV bits = " + nBitNum);
				
				// Jumps to the next chunk id: an fmt chunk at 12 with size 16 gives 4+12+16+4 =
				// 36.
				t_curRead += chunk_size+WAV_CHUCK_ID_LEN ;
				byteBuffer.position(t_curRead);
				break;
			}
			case WAV_CHUNK_DATA:
			{
				// data
				this.wavStartOffset = byteBuffer.position()  ;
				this.wavDataLen =  chunk_size;
				MyLog.k("[GofAudioData]WAV data offset = " + this.wavStartOffset);
				MyLog.k("[GofAudioData]WAV data Length = " + this.wavDataLen);
				isNext = false;// finish
				break;
			}
			case WAV_CHUNK_OTHER:
			{
				// Unknown chunks are skipped the same way; the loop stops at a data chunk or the end.
				t_curRead += chunk_size+WAV_CHUCK_ID_LEN ;
				byteBuffer.position(t_curRead);
				break;
			}
			default:
				 break;
		    }
		}//end while
		// Without a data chunk there is nothing to play, as with a file that could not be read.
		if (isNext)
			rawData = null;
		
		
		
	}
	
	public void release() {
		
		// soundPoolId is reset to 0, so a second call only clears rawData again.
		if (soundPoolId != 0) {
			gab.getSoundPool().unload(soundPoolId);
			soundPoolId = 0;
		}
		
		rawData = null;
	}
}
