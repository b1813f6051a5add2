package com.dalritra.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dalritra.anenepichearts.EpicHeartsActivity;
import com.dalritra.gof2d.GofManager;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void startShowsTheGameAndTellsTheEngine() {
        EpicHeartsActivity a = Host.launch().get();
        GofManager gm = GofManager.getInstance();
        ViewGroup content = a.findViewById(android.R.id.content);
        assertSame(gm.GetGLSurface(), ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        assertEquals(new File("res/raw/fttcustom.otf").length(), new File(a.getFilesDir(), "fttcustom.otf").length());
        assertTrue(gm.GetFileBridge() != null && gm.GetAudioBridge() != null && gm.GetFontBridge() != null && gm.GetDeviceBridge() != null);
        assertEquals(Arrays.asList("InitJNI", "CacheJNI", "setStoreKitEvent 0"), Engine.calls);
    }
}
