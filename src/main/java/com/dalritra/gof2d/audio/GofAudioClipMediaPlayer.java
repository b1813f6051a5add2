package com.dalritra.gof2d.audio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

import com.dalritra.gof2d.GofManager;

import java.io.File;

public class GofAudioClipMediaPlayer extends GofAudioClip implements MediaPlayer.OnCompletionListener {
	
	
	MediaPlayer mp;
	
	public GofAudioClipMediaPlayer(GofAudioData data, int in_cqueue) {
		super(data, in_cqueue);

		GofManager gm = GofManager.getInstance();
		GofAudioBridge audioBridge = gm.GetAudioBridge();
		Activity activity = gm.GetActivity();

		// A nonzero id means a packaged resource. Otherwise the path is relative to the app files
		// dir, e.g. "a.mp3" gives filesDir + "/a.mp3".
		int resID = audioBridge.getResId(data.srcPath); // assets / raw
		if (resID != 0)
			mp = MediaPlayer.create(activity, resID);
		else // files
			mp = MediaPlayer.create(
					activity,
					Uri.fromFile(new File(String.format("%s/%s", activity
							.getFilesDir().getAbsolutePath(), data.srcPath))));

		// create returns null on failure. Every method then does nothing and playClip returns -1.
		if (mp != null) {
			mp.setOnCompletionListener(this);
		}
	}

	@Override
	public void releaseClip() {
		
		if (mp != null) {
			if (mp.isPlaying()) {
				stopClip();
			}
			mp.release();
			mp = null;
		}
	}

	// return -1 means error
	@Override
	public int playClip(int loopCnt) {
		
		int result = -1;
		if (mp != null) {
			setLoopCount(loopCnt);
			mp.start();
			result = 0;
		}
		
		return result;
	}

	@Override
	public void stopClip() {
		
		if (mp != null && isPlaying()) {
			mp.stop();
			// A stopped player is prepared again, so resume or replay starts it from the top.
			try {
				mp.prepare();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void pauseClip() {
		
		if (mp != null) {
			if (mp.isLooping()) {
				// only pause
				// use start to resume
				mp.pause();
			} else {
				// use stop
				stopClip();
			}
		}
	}

	@Override
	public void resumeClip() {
		
		if (mp != null) {
			mp.start();
		}
	}
	

	public boolean isPlaying() {
		
		return mp != null ? mp.isPlaying() : false;
	}
	
	@Override
	public void setVolume(int in_vol) { // 0-100
		
		if (mp != null) {
			int t_vol = in_vol;
			// Negatives clamp to 0; values above 100 pass through unchanged.
			if (in_vol <= 0)
				t_vol = 0;
			
			float vol = (float)t_vol/100.0f;
			mp.setVolume(vol, vol);
		}
	}
	
	//////////////////// end callback ////////////////////
	@Override
	public void onCompletion(MediaPlayer in_mp) {

		// A count of 0 means endless and never notifies. A count of n notifies native code on the
		// nth completion.
		if (play_loop_max > 0) {
			play_loop_current++;
			if (play_loop_max == play_loop_current) {
				stopClip();
				//--notify c++ side
				audioPlaybackEnded(mCQueueObjPtr);
			} else {
				mp.start();
			}
		}
	}
	
	/**
	 * set loop count <br>
	 * count = 1, once <br>
	 * count > 1, more times <br>
	 * count = 0, loop forever <br>
	 * count < 0, error
	 * 
	 * @param in_count
	 */
	public void setLoopCount(int in_count) {
		
		if (mp != null) {
			// Only a count of 0 turns looping on; onCompletion starts each further play of a count n.
			if (in_count != 0){
				mp.setLooping(false);
			}else{
				
			    mp.setLooping(true);
			}
		}
		
		play_loop_max = in_count;
		play_loop_current = 0;
	}
	
}
