/*
 * Base for the three playback back ends: each clip keeps its shared GofAudioData and the native
 * peer pointer it was made with, which audioPlaybackEnded passes back when play finishes.
 */
package com.dalritra.gof2d.audio;

abstract class GofAudioClip {
	
	// clip type
    static final int CLIP_TYPE_MEDIA_PLAYER = 0;
    static final int CLIP_TYPE_SOUND_POOL = 1;
    static final int CLIP_TYPE_AUDIO_TRACK = 2;
    
    /**
     * Play counters used by subclasses that count repeats themselves.
     */
    int play_loop_max;
    int play_loop_current;
    
    /**
     * Native peer pointer held as an int.
     */
    int mCQueueObjPtr = 0;
    GofAudioData data;

    protected GofAudioClip(GofAudioData data, int in_callBackPtr) {
    	this.data = data;
    	mCQueueObjPtr = in_callBackPtr;
    }
    
    
    public abstract boolean isPlaying();
    public abstract void releaseClip();
    
    // loop_cnt
    // 0 - infinite
    // 1 - once
    public abstract int playClip(int loop_cnt);
    public abstract void stopClip();
    public abstract void pauseClip();
    public abstract void resumeClip();

    public abstract void setVolume(int inVol);

    // notify for end (java side -> c++ side)
    protected native void audioPlaybackEnded(int in_peer);
}
