/*
 * Tests the file, font and device bridges that GofManager hands out once Host.launch has run. The
 * file bridge's lookups take a second argument. With 3, a file in the files dir wins and is
 * reported as 2, with the package's raw resources as the fallback, reported as 1. With 1, only the
 * package is searched. The font bridge is checked by relative sizes and by the ink a glyph leaves
 * on its one-byte-per-pixel canvas. The device bridge's answers are checked against shadowed
 * telephony and connectivity services.
 */
package com.dalritra.gof2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.dalritra.anenepichearts.R;
import com.dalritra.gof2d.device.GofDeviceBridge;
import com.dalritra.gof2d.file.GofFileBridge;
import com.dalritra.gof2d.font.GofFontBridge;
import com.dalritra.gof2d.font.GofFontCanvas;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    @Test
    public void filesAreFoundInTheFilesDirThenInThePackage() throws Exception {
        Activity a = Host.launch().get();
        GofFileBridge fb = GofManager.getInstance().GetFileBridge();
        // wind.wav also ships as a raw resource, so it exists in both places.
        Files.write(new File(a.getFilesDir(), "save.dat").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(a.getFilesDir(), "wind.wav").toPath(), new byte[] {4});
        assertEquals(2, fb.isExistFile("save.dat", 3));
        // With 1 the files dir is skipped, so save.dat, present only there, gives -1.
        assertEquals(-1, fb.isExistFile("save.dat", 1));
        assertEquals(1, fb.isExistFile("M_Title.mp3", 3));
        assertEquals(2, fb.isExistFile("wind.wav", 3));
        // The copy in the files dir is ignored with 1, and the packaged one gives 1.
        assertEquals(1, fb.isExistFile("wind.wav", 1));
        assertEquals(-1, fb.isExistFile("nothing.dat", 3));
        assertEquals(3, fb.getFileSize("save.dat", 3));
        assertEquals(-1, fb.getFileSize("nothing.dat", 3));
        // Resource ids come from the lower-cased name without its extension: "M_Title.mp3" maps to
        // R.raw.m_title, and ".m_title", with nothing before the dot, gives 0.
        assertEquals(R.raw.m_title, fb.getResId("M_Title.mp3"));
        assertEquals(0, fb.getResId(".m_title"));

        byte[] wav = Files.readAllBytes(new File("res/raw/levelup.wav").toPath());
        // "LevelUp.wav" still resolves to the packaged levelup, so the lookup ignores case.
        assertEquals(wav.length, fb.getFileSize("LevelUp.wav", 1));
        int offset = fb.getApkFileOffseet("levelup"), length = fb.getApkFileLength("levelup");
        byte[] entry = new byte[length];
        try (RandomAccessFile apk = new RandomAccessFile(fb.getApkPath(), "r")) {
            apk.seek(offset);
            apk.readFully(entry);
        }
        // The bytes read from the APK at the reported offset and length must equal the source file
        // byte for byte.
        assertArrayEquals(wav, entry);
        assertEquals(a.getFilesDir().getAbsolutePath(), fb.getDocumentsPath());
        ShadowStatFs.registerStats(fb.getDocumentsPath(), 1000000, 800000, 600000);
        // At ShadowStatFs's 4096-byte blocks, both 800000 and 600000 blocks exceed
        // Integer.MAX_VALUE (2147483647) bytes, so the result is capped there.
        assertEquals(Integer.MAX_VALUE, fb.getFreeSpace());
    }

    @Test
    public void fontsMeasureAndDrawGlyphs() throws Exception {
        Host.launch();
        GofFontBridge font = GofManager.getInstance().GetFontBridge();
        font.createFontFace(14);
        assertTrue(font.getFontAsceder() > 0 && font.getFontDescender() > 0);
        int small = font.getFontHeight();
        int width = font.getStringWidth("Hearts".toCharArray(), 6);
        // Six characters measure wider than the first three of the same array, so the count
        // argument limits the measure.
        assertTrue(width > font.getStringWidth("Hearts".toCharArray(), 3));
        font.createFontFace("fttcustom.otf", 28);
        // The custom face at 28 must be taller than the default face at 14.
        assertTrue(font.getFontHeight() > small);
        int ascender = font.getFontAsceder();
        font.setFontSize(56);
        // setFontSize changes the current face in place: moving from 28 to 56 raises the ascender.
        assertTrue(font.getFontAsceder() > ascender);

        GofFontCanvas canvas = font.createWorkingCanvas(64, 64);
        canvas.drawChar(0, 0, 'W');
        byte[] pixels = canvas.getBitmapBuffer();
        // One byte per pixel: 64 × 64 gives 4096.
        assertEquals(64 * 64, pixels.length);
        int inked = 0;
        for (byte p : pixels)
            inked += p != 0 ? 1 : 0;
        // More than 50 non-zero bytes show the glyph was drawn.
        assertTrue(inked > 50);
        // The folder is created by the test itself, before save writes into it.
        new File(Environment.getExternalStorageDirectory(), "flfoo").mkdirs();
        // save(3) writes the file name with two digits: 03.png.
        canvas.save(3);
        // The host's PNG encoder takes no ALPHA_8 bitmap, so only the file is checked here.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "flfoo/03.png").exists());
    }

    @Test
    public void deviceInfoFollowsThePhoneAndTheNetwork() throws Exception {
        Activity a = Host.launch().get();
        GofDeviceBridge db = GofManager.getInstance().GetDeviceBridge();
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals("01012345678", db.getPhoneNumber());
        shadowOf(tm).setLine1Number("+821098765432");
        // The +82 prefix becomes a leading 0: "+821098765432" gives "01098765432".
        assertEquals("01098765432", db.getPhoneNumber());
        shadowOf(tm).setLine1Number("01055556666");
        // A number already in local form is kept as is.
        assertEquals("01055556666", db.getPhoneNumber());
        // Without a device id the bridge returns this fixed text.
        assertEquals("NotFoundEsnNumber", db.getEsnNumber());
        shadowOf(tm).setDeviceId("35-000000-000000-0");
        assertEquals("35-000000-000000-0", db.getEsnNumber());
        assertEquals(Build.MODEL, db.getModelName());
        assertEquals("35", db.getOSVersion());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With both networks removed the result is 0.
        assertEquals(0, db.getNetEnv());
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Mobile alone gives 3, and Wi-Fi together with mobile gives 5.
        assertEquals(3, db.getNetEnv());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals(5, db.getNetEnv());
    }
}
