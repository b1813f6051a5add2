/*
 * Holds the engine's shared audio services: the vibrator, the audio manager, one SoundPool and the
 * file bridge used to look up bundled resources. Audio data is made through the newFor* factories,
 * each tagging the data with a clip type and loading it as that back end needs, and createClip
 * then picks the clip class from that tag. SoundPool clips call back into getSoundPool and
 * EmulateEndCallBackAfter, so the pool built in the constructor must still exist while they play;
 * after destory getSoundPool returns null.
 */
package com.dalritra.gof2d.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.dalritra.gof2d.GofManager;
import com.dalritra.gof2d.file.GofFileBridge;

public class GofAudioBridge {
	private AudioManager mAudioManager;
	private SoundPool soundPool;
	private Context mContext;
	private Vibrator mVibrator;
	private GofFileBridge mFileBridge;

    static final int eMD_STREAM_BUFFER = 0;
    static final int eMD_STREAM_FILE_BUFFER = 1;
    static final int eMD_STREAM_FILE = 2;
    static final int eMD_STREAM_HTTP = 3;
    
    // SoundPool 最大支持数
    static final int mSoundPoolMaxChannel = 16;

	public GofAudioBridge(GofManager in_mgr) {
		mContext = in_mgr.GetActivity();
		
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mFileBridge = in_mgr.GetFileBridge();
		
        // Up to 16 streams can sound at once, shared by every SoundPool clip, on the music stream.
        soundPool = new SoundPool(mSoundPoolMaxChannel, AudioManager.STREAM_MUSIC, 0);
	}
	
	/**
	 * The shared pool is released first, so any data or clip that later calls getSoundPool gets
	 * null.
	 */
	public void destory(){
		soundPool.release();
		soundPool = null;
		mAudioManager.unloadSoundEffects();
	}
	
	/**
	 * 播放振动
	 * @param in_time
	 */
	public void playVib(int in_time){
		// in_time is the vibration length in milliseconds.
		mVibrator.vibrate(in_time);
	}
	
	
	/**
	 * 停止震动
	 */
	public void stopVib(){
		mVibrator.cancel();
	}
	
	/**
	 * 返回文件资源ID
	 */
	public int getResId(String in_filename){
		return mFileBridge.getResId(in_filename);
	}
	
	public SoundPool getSoundPool(){
		return soundPool;
	}
	

	//////////////////// new audio data ////////////////////
	public GofAudioData newForSoundPool(String srcPath, int runtime)
	{
		// prepareForSoundPool loads the file now; a soundPoolId left at 0 is treated as a failed
		// load and null is returned instead of the data.
		GofAudioData gad = new GofAudioData(GofAudioClip.CLIP_TYPE_SOUND_POOL, srcPath);
		gad.prepareForSoundPool(runtime);
		
		// check
		if (gad.soundPoolId == 0)
		{
			gad = null;
		}
		
		return gad;
	}
	
	public GofAudioData newForAudioTrack(String srcPath)
	{
		// The whole file is read and its WAV chunks parsed now; on a read failure the data is
		// still returned, with rawData null, so playClip gives -1.
		GofAudioData gad = new GofAudioData(GofAudioClip.CLIP_TYPE_AUDIO_TRACK, srcPath);
		gad.prepareForAudioTrack();
		
		return gad;
	}
	
	public GofAudioData newForMediaPlayer(String srcPath)
	{
		// Nothing is loaded here; the clip's own MediaPlayer opens srcPath when the clip is made.
		GofAudioData gad = new GofAudioData(GofAudioClip.CLIP_TYPE_MEDIA_PLAYER, srcPath);
		
		return gad;
	}
	
	// audio clip
    public GofAudioClip createClip(GofAudioData data, int peer) {
    	GofAudioClip clip;
    	// peer becomes the clip's native pointer for end notifications; an unknown type yields
    	// null, as the assert only stops when assertions are on.
    	switch (data.type)
    	{
    	case GofAudioClip.CLIP_TYPE_MEDIA_PLAYER:
    		clip = new GofAudioClipMediaPlayer(data, peer);
    		break;
    		
    	case GofAudioClip.CLIP_TYPE_SOUND_POOL:
    		clip = new GofAudioClipSoundPool(data, peer);
    		break;
    		
    	case GofAudioClip.CLIP_TYPE_AUDIO_TRACK:
    		clip = new GofAudioClipAudioTrack(data, peer);
    		break;
    		
    	default:
    		assert(false); // should not be here
    		clip = null;
    		break;
    	}
    	
		return clip;
	}
	
	// emulate the end callback for non-looping SoundPool clips
	public void EmulateEndCallBackAfter(GofAudioClipSoundPool gacsp, int runtime)
	{
		// Only the clip's native pointer crosses to native code, with the runtime given when the
		// data was loaded.
		EmulateEndCallBackAfterImpl(gacsp.mCQueueObjPtr, runtime);
	}
	
	private native void EmulateEndCallBackAfterImpl(int in_ptr, int runtime);
    /**
     * Called by a SoundPool clip's stopClip to report the end itself.
     */
    public native void EndCallBack(int in_ptr);
}
