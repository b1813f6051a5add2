/*
 * Exercises GofAudioBridge's three clip kinds, built on SoundPool, MediaPlayer and AudioTrack,
 * then vibration and release. Each clip is created from a GofAudioData with an id, and endings
 * reach the engine as Engine.calls entries that carry that id. SoundPool and MediaPlayer clips are
 * timed on the main looper's clock, which idleFor advances. AudioTrack clips write on another
 * thread, so those checks wait with Host.await or sleep. Before each test every MediaPlayer is
 * made to report a 1000 ms duration.
 */
package com.dalritra.gof2d.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.dalritra.anenepichearts.R;
import com.dalritra.gof2d.GofManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.Engine;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    Activity a;
    GofAudioBridge ab;

    @Before
    public void launch() throws Exception {
        a = Host.launch().get();
        ab = GofManager.getInstance().GetAudioBridge();
        // Duration 1000 ms and no preparation delay, so play counts can be read off the clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void soundPoolClipsPlayOnceOrLoopAndTellTheirEnd() {
        GofAudioData once = ab.newForSoundPool("GetItem.wav", 300);
        GofAudioClip clip = ab.createClip(once, 11);
        assertTrue(clip.playClip(1) > 0);
        assertTrue(shadowOf(ab.getSoundPool()).wasResourcePlayed(R.raw.getitem));
        // The end is timed from the 300 ms given to newForSoundPool: nothing at 299 ms, reported
        // at 300 ms.
        idleFor(299);
        assertFalse(Engine.calls.contains("clip ended 11"));
        idleFor(1);
        assertTrue(Engine.calls.contains("clip ended 11"));

        GofAudioClip loop = ab.createClip(ab.newForSoundPool("wind.wav", 500), 12);
        loop.playClip(0);
        loop.pauseClip();
        loop.resumeClip();
        loop.setVolume(50);
        // A looping clip (0) schedules no emulated end.
        assertFalse(Engine.calls.contains("EmulateEndCallBackAfterImpl 12 500"));
        loop.stopClip();
        // Stopping a loop reports its end with EndCallBack.
        assertTrue(Engine.calls.contains("EndCallBack 12"));
        once.release();
        // release clears the SoundPool id to 0.
        assertEquals(0, once.soundPoolId);
    }

    @Test
    public void mediaPlayerClipsTellTheEngineOnTheNthCompletion() throws Exception {
        GofAudioClipMediaPlayer clip = (GofAudioClipMediaPlayer) ab.createClip(ab.newForMediaPlayer("M_Title.mp3"), 21);
        assertEquals(0, clip.playClip(2));
        // Two plays of 1000 ms end at 2000 ms: at 1500 ms the second pass is still playing.
        idleFor(1500);
        assertTrue(clip.isPlaying());
        assertFalse(Engine.calls.contains("audioPlaybackEnded 21"));
        idleFor(500);
        assertTrue(Engine.calls.contains("audioPlaybackEnded 21"));
        assertFalse(clip.isPlaying());
        // The shadow now acts on calls made in a wrong state as a real player would.
        shadowOf(clip.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        clip.playClip(1);
        clip.pauseClip();
        clip.resumeClip();
        assertTrue(clip.isPlaying());

        File f = new File(a.getFilesDir(), "bgm.wav");
        Files.copy(new File("res/raw/m_cave.wav").toPath(), f.toPath());
        GofAudioClipMediaPlayer loop = (GofAudioClipMediaPlayer) ab.createClip(ab.newForMediaPlayer("bgm.wav"), 22);
        // A file in the files dir is played from its file Uri rather than from the raw resources.
        assertEquals(Uri.fromFile(f), shadowOf(loop.mp).getSourceUri());
        loop.playClip(0);
        // 3500 ms is three and a half durations, and the loop is still going with no end reported.
        idleFor(3500);
        loop.setVolume(40);
        // Volume 40 becomes 0.4 on the player.
        assertEquals(0.4f, shadowOf(loop.mp).getLeftVolume(), 0.001f);
        loop.pauseClip();
        assertFalse(loop.isPlaying());
        loop.resumeClip();
        assertTrue(loop.isPlaying());
        loop.stopClip();
        assertFalse(Engine.calls.contains("audioPlaybackEnded 22"));

        File missing = new File(a.getFilesDir(), "missing.wav");
        ShadowMediaPlayer.addException(DataSource.toDataSource(a, Uri.fromFile(missing)), new IOException("no file"));
        // A data source that throws IOException makes playClip return -1.
        assertEquals(-1, ab.createClip(ab.newForMediaPlayer("missing.wav"), 23).playClip(1));
    }

    @Test
    public void audioTrackClipsReadTheWavAndWriteItNTimes() throws Exception {
        GofAudioData wav = ab.newForAudioTrack("levelup.wav");
        assertEquals(8000, wav.audioSampleRate);
        assertEquals(AudioFormat.CHANNEL_CONFIGURATION_MONO, wav.audioChannel);
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, wav.audioBits);
        assertEquals(44, wav.wavStartOffset);
        // A plain 44-byte header: 8000 Hz, mono, 16-bit, followed by 1600 bytes of data.
        assertEquals(1600, wav.wavDataLen);
        ByteBuffer b = ByteBuffer.allocate(452).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(444).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("LIST".getBytes()).putInt(300);
        b.position(344);
        b.put("data".getBytes()).putInt(100);
        Files.write(new File(a.getFilesDir(), "meta.wav").toPath(), b.array());
        GofAudioData meta = ab.newForAudioTrack("meta.wav");
        // The data starts after its 8-byte header: 344 + 8 = 352, and 352 + 100 gives the 452-byte
        // file.
        assertEquals(352, meta.wavStartOffset);
        assertEquals(100, meta.wavDataLen);

        AtomicInteger written = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
        GofAudioClip clip = ab.createClip(wav, 31);
        assertEquals(0, clip.playClip(2));
        Host.await(() -> Engine.calls.contains("audioPlaybackEnded 31"));
        // Two plays write the data twice: 2 × 1600 = 3200 bytes.
        assertEquals(2 * wav.wavDataLen, written.get());

        GofAudioClip loop = ab.createClip(ab.newForAudioTrack("wind.wav"), 32);
        loop.playClip(0);
        loop.pauseClip();
        // The sleeps give the writing thread time to act on pause and stop.
        Thread.sleep(50);
        loop.resumeClip();
        assertTrue(loop.isPlaying());
        loop.stopClip();
        Thread.sleep(100);
        assertFalse(loop.isPlaying());
        // Stopping a loop reports no playback end.
        assertFalse(Engine.calls.contains("audioPlaybackEnded 32"));

        assertEquals(-1, ab.createClip(ab.newForAudioTrack("missing.wav"), 33).playClip(1));
        new File(a.getFilesDir(), "empty.wav").createNewFile();
        // A zero-length file fails the same way as a missing one.
        assertEquals(-1, ab.createClip(ab.newForAudioTrack("empty.wav"), 34).playClip(1));

        GofAudioClipAudioTrack playing = (GofAudioClipAudioTrack) ab.createClip(wav, 35);
        playing.playClip(0);
        AudioTrack track = playing.mAudioTrack;
        playing.releaseClip();
        // Releasing a playing clip also releases its AudioTrack.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void vibratorAndRelease() {
        ab.playVib(200);
        Vibrator v = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(v).isVibrating());
        // The vibration lasts the 200 ms passed in.
        assertEquals(200, shadowOf(v).getMilliseconds());
        ab.stopVib();
        assertTrue(shadowOf(v).isCancelled());
        // releaseInstance drops the SoundPool and the instance, and calls ReleaseJNI.
        GofManager.releaseInstance();
        assertNull(ab.getSoundPool());
        assertNull(GofManager.getInstance());
        assertTrue(Engine.calls.contains("ReleaseJNI"));
    }
}
