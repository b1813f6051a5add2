/*
 * Plays data already loaded into the bridge's shared SoundPool, which reports no end of play. For
 * a finite count playClip asks native code, through the bridge, to emulate the end after
 * data.runtime; an endless clip keeps its stream id so stopClip, pauseClip and resumeClip can act
 * on it, and stopClip reports the end itself.
 */
package com.dalritra.gof2d.audio;

import com.dalritra.gof2d.GofManager;

public class GofAudioClipSoundPool extends GofAudioClip {
	
	int streamID;
	int sidForSetVolume;
	GofAudioBridge audioBridge = GofManager.getInstance().GetAudioBridge(); 
	
	public GofAudioClipSoundPool(GofAudioData data, int in_callBackPtr) {
		super(data, in_callBackPtr);
	}

	@Override
	public void releaseClip() {
		
	}

	@Override
	public int playClip(int loop_cnt) {
		
	    // The engine counts plays, SoundPool counts repeats: 1 gives 0, 3 gives 2, and 0 gives -1,
	    // endless.
	    int loop = loop_cnt - 1;
	    int sid = audioBridge.getSoundPool().play(data.soundPoolId, 1f, 1f, 1, loop, 1f);
	    
        sidForSetVolume = sid;
	    if (loop == -1) {
	    	streamID = sid;
	    } else {
	    	streamID = 0;
	    	audioBridge.EmulateEndCallBackAfter(this, data.runtime);
	    }
	    	
	    
		// SoundPool returns 0 when it cannot play, which becomes -1.
		return sid == 0 ? -1 : sid;
	}

	@Override
	public void stopClip() {
		
		if (streamID != 0) {
			audioBridge.getSoundPool().stop(streamID);
			streamID = 0;
			audioBridge.EndCallBack(mCQueueObjPtr);
		}
		
		sidForSetVolume = 0;
	}

	@Override
	public void pauseClip() {
		
		if (streamID != 0) {
			audioBridge.getSoundPool().pause(streamID);
		}
	}

	@Override
	public void resumeClip() {
		
		if (streamID != 0) {
			audioBridge.getSoundPool().resume(streamID);
		}
	}
	

	public boolean isPlaying() {
		
		return true;
	}
	
	@Override
	public void setVolume(int in_vol) { // 0-100
		
        float vol = (float)in_vol/100.0f;
		// Uses the last stream started, finite or endless; after stopClip the id is 0.
		audioBridge.getSoundPool().setVolume(sidForSetVolume, vol, vol);
	}
	
}
