/*
 * Streams a WAV file's PCM data chunk from memory through an AudioTrack on a worker thread, one
 * write per pass. playClip sets looping_count, the thread lowers it after each write and calls
 * endCallback when it reaches zero or a write throws. stopClip ends the loop by setting the count
 * to -1 and marks the end as forced, so native code is not told. pauseClip stops playback; only an
 * endless clip is remembered in backup_looping and started again by resumeClip.
 */
package com.dalritra.gof2d.audio;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.dalritra.gof2d.MyLog;

public class GofAudioClipAudioTrack extends GofAudioClip implements AudioTrack.OnPlaybackPositionUpdateListener {
	
	/**
	 * Marks an endless loop: the worker does not decrement the count while it holds this value.
	 */
	static final int LOOPING_MAX = 99999;
	
	AudioTrack mAudioTrack;
	boolean isForceEnd=false;
	boolean bPlaying=false;
	boolean bReleased=false;
	
	/**
	 * Read by the worker thread and set by stopClip from the caller's thread.
	 */
	volatile int looping_count = 0;
	/**
	 * Holds LOOPING_MAX only between pauseClip and resumeClip of an endless clip.
	 */
	int backup_looping=0;

	public GofAudioClipAudioTrack(GofAudioData data, int in_callBackPtr) {
		super(data, in_callBackPtr);
		// A file that could not be read has no format to open a track with.
		if (data.rawData == null)
			return;
		
		// Sample rate, channel mask and encoding come from the fmt chunk parsed in GofAudioData.
		int minBufferSize = AudioTrack.getMinBufferSize(data.audioSampleRate,
				data.audioChannel, data.audioBits);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				data.audioSampleRate,
				data.audioChannel,
				data.audioBits, minBufferSize, AudioTrack.MODE_STREAM);

		mAudioTrack.setPlaybackPositionUpdateListener(this);
	}

	@Override
	public void releaseClip() {
		
		// A track that endCallback has not released yet is released here; bReleased stops
		// endCallback from releasing it again.
		if (!bReleased && mAudioTrack != null)
			mAudioTrack.release();
		mAudioTrack=null;
		bReleased=true;
	}

	@Override
	public int playClip(int loop_cnt) {

		if (null == data.rawData) {
			return -1;
		} else {
			isForceEnd=false;
			bPlaying=true;
			bReleased=false;
			
			MyLog.k("[GofAudioClipAudioTrack]playClip:"+loop_cnt);
			looping_count = loop_cnt;
			// A count of 0 or less loops until stopClip; e.g. 3 writes the data chunk three times.
			if (loop_cnt <= 0) {
				looping_count = LOOPING_MAX;
			}
			new Thread() {
				public void run() {
					if (mAudioTrack != null) {
						while (looping_count > 0) // Thread
						{
							try {
								mAudioTrack.play();
								// In stream mode the write blocks until the bytes are queued, so
								// one iteration is one pass.
								mAudioTrack.write(data.rawData,
										data.wavStartOffset, data.wavDataLen);
								
								if (LOOPING_MAX != looping_count)
									looping_count--;

							} catch (Exception e) {
								
								// Any failure ends the loop, and endCallback still runs.
								looping_count = -1;
							}
						}
					}
					endCallback();
				}
			}.start();
		}

		return 0;
	}

	
	public void endCallback(){
		// A paused endless clip skips release and the report, so resumeClip can play it again.
		if(backup_looping==LOOPING_MAX)
			return;
		MyLog.k("[GofAudioClipAudioTrack]endCallback");
		
		if(!bReleased)
			mAudioTrack.release();
		
		bReleased=true;
		bPlaying=false;
		
		// Only a natural end or a failed write reaches native code.
		if(!isForceEnd)
			audioPlaybackEnded(mCQueueObjPtr);
	}
	
	@Override
	public void stopClip() {
		if (isPlaying()) {
			MyLog.k("[GofAudioClipAudioTrack]stopClip");
			
			isForceEnd=true;		
			looping_count = -1;
			try{
			    mAudioTrack.stop();
			}catch(Exception e){
				
			}
           
			bPlaying=false;
		}
	}
	
	@Override
	public void pauseClip() {
		
		MyLog.k("[GofAudioClipAudioTrack]pauseClip");
		// An endless clip is kept for resumeClip; any other clip is stopped and ended for good.
		if(looping_count==LOOPING_MAX){
			backup_looping=looping_count;
		}
		stopClip();
		
		if(backup_looping!=LOOPING_MAX)
			endCallback();
	}

	@Override
	public void resumeClip() {
		
		if(backup_looping==LOOPING_MAX){
			playClip(0);
		}
		backup_looping=0;
	}

	@Override
	public boolean isPlaying() {
		
		return bPlaying;
	}

	@Override
	public void setVolume(int in_vol) {
        // Scales 0-100 to 0.0-1.0; e.g. 50 gives 0.5 on both channels.
        float vol = (float)in_vol/100.0f;
		mAudioTrack.setStereoVolume(vol, vol);
	}
	
	@Override
	public void onMarkerReached(AudioTrack in_track) {
		
		MyLog.k("[GofAudioClipAudioTrack]onMarkerReached");
		// do nothing
	}

	@Override
	public void onPeriodicNotification(AudioTrack in_track) {
		
		MyLog.k("[GofAudioClipAudioTrack]onPeriodicNotification");
		// do nothing
	}


}
