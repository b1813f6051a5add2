/*
 * Drives GofManager and the GL renderer through Host and reads the engine's side from
 * Engine.calls, where each native call is recorded as a string in the order it arrives. The tests
 * cover loop start per surface size and the lock-screen delay. They also cover the touch queue and
 * its reset, system alerts with their URL and quit flag, and the text field from
 * cAndroid_textView. touch and findEditText build the events and locate the field the text view
 * adds to the window.
 */
package com.dalritra.gof2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalritra.gof2d.gofview.cAndroid_textView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Engine;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    static MotionEvent touch(int action, float x, float y) {
        // Down time 0, event time now and meta state 0; only the action and position matter here.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    static EditText findEditText(View v) {
        // Searches depth-first and returns the first EditText in child order, or null when the
        // window has none.
        if (v instanceof EditText)
            return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText et = findEditText(((ViewGroup) v).getChildAt(i));
                if (et != null)
                    return et;
            }
        return null;
    }

    @Test
    public void surfaceChangeStartsTheLoopOncePerSizeAndFramesRender() throws Exception {
        Host.launch();
        // Host.surface already reports 800×480 and the next line repeats the same size. That is
        // why glViewport appears twice while GLViewCreated appears once.
        GLSurfaceView.Renderer r = Host.surface(800, 480);
        r.onSurfaceChanged(Host.gl, 800, 480);
        r.onDrawFrame(Host.gl);
        Host.await(() -> Engine.calls.contains("run"));
        // 16384 is GL_COLOR_BUFFER_BIT, so the frame clears only the color buffer.
        assertEquals(Arrays.asList("glViewport [0, 0, 800, 480]", "glViewport [0, 0, 800, 480]", "glClear [16384]"), Host.glCalls);
        assertEquals(1, Collections.frequency(Engine.calls, "GLViewCreated 800 480"));
        assertTrue(Engine.calls.contains("render"));
        // A new size creates the view again but does not start a second run.
        r.onSurfaceChanged(Host.gl, 480, 800);
        assertTrue(Engine.calls.contains("GLViewCreated 480 800"));
        assertEquals(1, Collections.frequency(Engine.calls, "run"));
    }

    @Test
    public void aLockedScreenDelaysTheStart() throws Exception {
        Activity a = Host.launch().get();
        shadowOf((KeyguardManager) a.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        GLSurfaceView.Renderer r = Host.surface(800, 480);
        // While the keyguard restricts input, a surface gets no further than these four startup
        // calls.
        assertEquals(Arrays.asList("InitJNI", "CacheJNI", "setStoreKitEvent 0", "XXXUnblockRenderingThread"), Engine.calls);
        shadowOf((KeyguardManager) a.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
        r.onSurfaceChanged(Host.gl, 800, 480);
        // Once unlocked, the next surface change goes on to GLViewCreated.
        assertTrue(Engine.calls.contains("GLViewCreated 800 480"));
    }

    @Test
    public void touchesReachTheEngineInOrderThenTheKeyPress() throws Exception {
        Host.launch();
        GofManager gm = GofManager.getInstance();
        // The key press is queued before any surface exists, and it is applied after the touches
        // sent later.
        gm.SimulateKeyPress(48);
        View gl = gm.GetGLSurface();
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21));
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 0));
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
        Host.surface(800, 480);
        Host.await(() -> Engine.calls.contains("key applied 48"));
        int down = Engine.calls.indexOf("EventHandleClet 1 10 20");
        // Action codes are remapped: DOWN (0) becomes 1, MOVE (2) becomes 4, and both CANCEL (3)
        // and UP (1) become 2.
        assertEquals(Arrays.asList("EventHandleClet 1 10 20", "EventHandleClet 4 11 21", "EventHandleClet 2 0 0", "EventHandleClet 2 12 22",
                "key applied 48"), Engine.calls.subList(down, down + 5));
    }

    @Test
    public void aSeventeenthTouchBeforeAPassResetsTheQueue() throws Exception {
        Host.launch();
        GofManager gm = GofManager.getInstance();
        // Seventeen touches with no pass in between overflow the queue, so it is reset and only
        // the last, at 16,16, is delivered.
        for (int i = 0; i < 17; i++)
            gm.setTouch(1, i, i);
        gm.procTouch();
        // subList(3) skips the three startup calls InitJNI, CacheJNI and setStoreKitEvent 0.
        assertEquals(Collections.singletonList("EventHandleClet 1 16 16"), Engine.calls.subList(3, Engine.calls.size()));
    }

    @Test
    public void systemAlertOkOpensTheUrlAndQuitsWhenAsked() throws Exception {
        Activity a = Host.launch().get();
        GofManager gm = GofManager.getInstance();
        gm.showSystemAlert__withTitle__withMsg__withUrl(1, "Update", "A new version", "http://bbs.example/new");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Type 1 is OK-only: the negative button is there but GONE.
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals("SetNeedHookForRun true", Engine.calls.get(Engine.calls.size() - 1));
        Host.click(d, AlertDialog.BUTTON_POSITIVE);
        // The hook flag is true while the alert is shown and false again once OK is clicked.
        assertEquals("SetNeedHookForRun false", Engine.calls.get(Engine.calls.size() - 1));
        assertEquals("http://bbs.example/new", shadowOf(a).getNextStartedActivity().getDataString());
        // OK opens the URL but finishes the activity only when xxxQuitOnSysAlertOK is set.
        assertFalse(a.isFinishing());

        gm.xxxQuitOnSysAlertOK = true;
        gm.showSystemAlert__withTitle__withMsg__withUrl(1, "Error", "Bye", null);
        Host.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // With the flag set and a null URL, OK finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelOnAnOkCancelAlertDropsUrlAndQuitAndTypeNoneShowsNothing() throws Exception {
        Activity a = Host.launch().get();
        GofManager gm = GofManager.getInstance();
        gm.xxxQuitOnSysAlertOK = true;
        gm.showSystemAlert__withTitle__withMsg__withUrl(2, "Event", "Open the page?", "http://bbs.example/event");
        Host.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Cancel opens nothing and clears the quit flag, so a later OK would not quit.
        assertFalse(gm.xxxQuitOnSysAlertOK);
        assertFalse(a.isFinishing());
        ShadowAlertDialog.reset();
        gm.showSystemAlert__withTitle__withMsg__withUrl(0, "t", "m", "http://bbs.example/");
        // Type 0 shows no dialog at all; the reset above keeps the earlier one from counting.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void textEntryCommitsOnDoneAndKeepsTheByteLimit() throws Exception {
        Activity a = Host.launch().get();
        cAndroid_textView tv = new cAndroid_textView(9);
        // 43 syllables of 3 UTF-8 bytes each plus the NUL make 130 bytes, all stored.
        byte[] full = ("가".repeat(43) + "\0").getBytes(StandardCharsets.UTF_8);
        tv.setText(full);
        assertArrayEquals(full, Arrays.copyOf(tv.getText(), full.length));
        tv.setText("이름\0".getBytes(StandardCharsets.UTF_8));
        // A shorter text replaces a longer one: "이름" is 6 bytes, 7 with the NUL.
        assertArrayEquals("이름\0".getBytes(StandardCharsets.UTF_8), Arrays.copyOf(tv.getText(), 7));
        tv.enable(true);
        Host.idle();
        View decor = a.getWindow().getDecorView();
        EditText et = findEditText(decor);
        // The field opens with the stored text without its NUL, and the soft keyboard is shown.
        assertEquals("이름", et.getText().toString());
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        Engine.maxTextBytes = 9;
        et.setText("이름이요");
        // "이름이요" is 12 bytes, over the limit of 9, so the edit is refused and the old text stays.
        assertEquals("이름", et.getText().toString());
        assertTrue(Engine.calls.contains("TF_SetState 1"));
        Engine.maxTextBytes = 128;
        et.setText("a".repeat(129));
        // 129 ASCII bytes exceed 128 and are refused; 43 syllables, also 129 bytes, are refused
        // the same way.
        assertEquals("이름", et.getText().toString());
        et.setText("가".repeat(43));
        assertEquals("이름", et.getText().toString());
        et.setText("이름a");
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // "이름a" is 7 bytes; Done stores it with a NUL, 8 bytes in all.
        assertArrayEquals("이름a\0".getBytes(StandardCharsets.UTF_8), Arrays.copyOf(tv.getText(), 8));
        // Done also sends key 48 to the engine and dismisses the keyboard.
        assertTrue(Engine.calls.containsAll(Arrays.asList("TF_SetState 3", "SimulateKeyPress 48", "TF_keyboardIsDismissed")));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertNull(findEditText(decor));
    }

    @Test
    public void aTapOutsideTheFieldDismissesItWithoutCommitting() throws Exception {
        Activity a = Host.launch().get();
        cAndroid_textView tv = new cAndroid_textView(9);
        tv.enable(true);
        Host.idle();
        EditText et = findEditText(a.getWindow().getDecorView());
        et.setText("typed");
        int[] at = new int[2];
        et.getLocationInWindow(at);
        // Confirms the field is laid out, focused, 40 pixels high and placed above y 300 before
        // the tap there.
        assertTrue(et.isFocused() && et.getWidth() > 0 && et.getHeight() == 40 && at[1] < 300);
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 300));
        // The typed text is not committed: the buffer still starts with its NUL.
        assertEquals(0, tv.getText()[0]);
        assertTrue(Engine.calls.contains("TF_keyboardIsDismissed"));
        GofManager.getInstance().procTouch();
        // The dismissing tap is consumed and never queued as an engine touch.
        assertFalse(Engine.calls.contains("EventHandleClet 1 100 300"));
        assertFalse(Engine.calls.contains("TF_SetState 3"));
        assertNull(findEditText(a.getWindow().getDecorView()));
    }
}
