/*
 * Bridges a native-side text field to an Android EditText shown with the soft keyboard. Text
 * crosses the boundary as nul-terminated UTF-8 byte arrays: setText decodes into the committed
 * string str and the working copy str_in_tf, and getText encodes str back. enable posts
 * enableImpl, which builds the EditText inside a full-screen RelativeLayout overlay and opens the
 * keyboard, while a watcher rejects edits whose UTF-8 size exceeds TF_GetMaxLen. Done copies
 * str_in_tf into str and reports completion, while a tap on the overlay closes without committing;
 * both paths remove the views and tell native code the field is disabled.
 */
package com.dalritra.gof2d.gofview;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritra.gof2d.GofManager;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public class cAndroid_textView {
	/**
	 * Key code handed to GofManager.SimulateKeyPress right after a Done commit.
	 */
	private static final int AVK_SELECT = 48;

	/**
	 * State codes reported to native code through TF_SetState.
	 */
	private static final int IME_INPUT_RESULT_OK = 0;
	private static final int IME_INPUT_RESULT_OVER_LEN = 1;
	private static final int IME_INPUT_RESULT_DONE = 3;

	/**
	 * str is the committed text that getText returns; str_in_tf is the last accepted EditText
	 * content and reaches str only on Done.
	 */
	private StringBuilder str = new StringBuilder();
	private StringBuilder str_in_tf = new StringBuilder();
	private RelativeLayout outer;
	/**
	 * Non-null only from enableImpl(true) until dismissKeyboardCommitting, which is why
	 * setTextImpl checks it.
	 */
	private EditText et;
	private ViewGroup root;
	private Utf8 utf8 = new Utf8();

	private int peer;

	public cAndroid_textView(int peer) {
		this.peer = peer;

		setString(str,"");
		setString(str_in_tf,"");

		GofManager gm = GofManager.getInstance();

		// Overlay covering the content view while editing; touchIsMine makes a dismissal need both
		// the down and the up on the overlay itself, and returning true consumes every touch so
		// nothing beneath receives it.
		outer = new RelativeLayout(gm.GetActivity()){
			private boolean touchIsMine;
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				//trying to catch dismissal
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchIsMine = true;
						break;
					case MotionEvent.ACTION_UP:
						if(touchIsMine) {
							dismissKeyboardCommitting(false);
						}
						touchIsMine = false;
						break;
				}
				
					
				return true;
			}
		};
	}
	
	/**
	 * Returns the shared utf8.ba array, so a later getText or setText overwrites what the caller
	 * holds; the text ends at the first 0 byte.
	 */
	public byte[] getText() {
		utf8.encode(str);
		return utf8.ba;
	}
	
	/**
	 * Decoding runs on the caller's thread, so str is updated before this returns; only the widget
	 * update is posted.
	 */
	public void setText(byte[] text) {
		utf8.decode(text);
		
		GofManager gm = GofManager.getInstance();
		gm.GetGLSurface().post(new Runnable(){
			@Override
			public void run() {
				setTextImpl();
			}
		});
	}
	
	public void enable(final boolean enable) {
		GofManager gm = GofManager.getInstance();
		gm.GetGLSurface().post(new Runnable(){
			@Override
			public void run() {
				enableImpl(enable);
			}
		});
	}
	/**
	 * Does nothing while no field is shown; the next enableImpl reads str anyway.
	 */
	private void setTextImpl() {
		if(et != null) {
			et.setText(str);
		}
	}
	
	/**
	 * A false argument does nothing; the views are torn down only in dismissKeyboardCommitting.
	 */
	private void enableImpl(boolean enable) {
		if(enable) {
			GofManager gm = GofManager.getInstance();
			Activity a = gm.GetActivity();
			et = new EditText(a);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,40);
			
			outer.addView(et,lp);
			
			et.setText(str);
			
			et.setSingleLine();
			
			et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_DONE) {
						dismissKeyboardCommitting(true);
					}
					return false;
				}
			});

			et.addTextChangedListener(new TextWatcher(){
				private boolean in_afterTextChanged;

				@Override
				public void afterTextChanged(Editable s) {
					//matters not what actual text is
					//concerned with byte-length
					if(!in_afterTextChanged) {
						// The flag skips the nested callback fired by et.setText below. Example:
						// with a limit of 10, typing "é" (2 bytes) into 9 bytes of text gives 11 >
						// 10, so the field reverts to str_in_tf.
						in_afterTextChanged = true;
						//could maybe come up with algorithm to do it incrementally
						if(byteCount(s) > TF_GetMaxLen()) {
							TF_SetState(IME_INPUT_RESULT_OVER_LEN);

							//restore to last recorded
							et.setText(str_in_tf);
							// Puts the caret at the end of the restored text so typing continues
							// where it was.
							et.setSelection(str_in_tf.length());
						}
						else {
							//record
							setString(str_in_tf, s);
						}
						in_afterTextChanged = false;
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});

			// The overlay goes into the activity's content view over whatever it already shows.
			root = a.findViewById(android.R.id.content);
			
			root.addView(outer, new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			et.requestFocus();
			
			InputMethodManager imm = (InputMethodManager)a.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
			
		}
	}
	
	/**
	 * Counts encoded bytes, not chars: "aé€" gives 1 + 2 + 3 = 6.
	 */
	private int byteCount(CharSequence cs) {//not through a Utf8: typed or pasted text may be longer than its buffers
		return cs.toString().getBytes(Charset.forName("UTF-8")).length;
	}
	
	/**
	 * Hands over the buffer from the last encode or decode without re-encoding.
	 */
	public byte[] getBa_forJNI() {
		return utf8.ba;
	}
	
	/**
	 * Replaces the content in place so each StringBuilder keeps its identity.
	 */
	private static void setString(StringBuilder sb,CharSequence s) {
		sb.delete(0,sb.length());
		sb.append(s);
	}
	
	/**
	 * Reuses fixed buffers sized for 128 chars on every call.
	 */
	private class Utf8 {

		private byte[] ba = null;
		private ByteBuffer bb = null;
		private CharBuffer cb = null;
		private CharsetDecoder cd;
		private CharsetEncoder ce;
		
		private Utf8() {
			ba = new byte[128 * 3 + 1];//128 chars of up to 3 UTF-8 bytes each, and the nul byte
			bb = ByteBuffer.wrap(ba);
			cb = CharBuffer.allocate(128);//buffer holds chars not bytes, and do not need terminating character
			
			Charset utf8 = Charset.forName("UTF-8");
			cd = utf8.newDecoder();
			ce = utf8.newEncoder();
		}
		
		/**
		 * The text must hold at most 128 chars; beyond that cb.put throws BufferOverflowException.
		 */
		private void encode(CharSequence cs) {//saves data into ba and bb

			cb.clear();
			bb.clear();
			
			for(int i = 0;i<cs.length();++i) {
				cb.put(cs.charAt(i));
			}
			
			cb.flip();

			CoderResult err = ce.encode(cb, bb, true);
			assert(!(err.isMalformed() || err.isUnmappable()));
			
			// After the flip the limit equals the byte count, so the nul lands just after the
			// text: "hi" fills ba[0..1] and sets ba[2] to 0.
			bb.flip();
			
			ba[bb.limit()] = 0;
		}
		
		/**
		 * Scans to the first 0 byte and decodes only those bytes: {0x68, 0x69, 0, ...} gives i = 2
		 * and the text "hi".
		 */
		private void decode(byte[/*null-term*/] text) {//assume text belongs to cAndroid_textView and we can set all buffers as we wish
			bb.clear();
			cb.clear();
			
			int i = 0;
			while(i < text.length && text[i] != 0)
				++i;
			assert(i<text.length);
			System.arraycopy(text, 0, ba, 0, i);//assume ba large enough

			// Clear left the position at 0, so the limit alone bounds the decoder to the copied
			// bytes.
			bb.limit(i);
			CoderResult err = cd.decode(bb, cb, true);
			assert(!(err.isMalformed() || err.isUnmappable()));
			// Flip so setString reads only the decoded chars.
			cb.flip();
			// Both copies are set so the field opens with this text and an untouched Done commits
			// it unchanged.
			setString(str_in_tf,cb);
			setString(str,cb);
		}
		
	}
	
	/**
	 * Maximum UTF-8 byte length the field accepts.
	 */
	private native int TF_GetMaxLen();
	private native void TF_SetState(int state);//takes result for end or just changed in case of IME_INPUT_RESULT_OVER_LEN
	private native void TF_keyboardIsDismissedSoRegardUrselfAsDisabled();
	/**
	 * Reached from Done with true or from an overlay tap with false; needs et and root set by
	 * enableImpl. Views are detached overlay first so the next enableImpl can add both again, and
	 * et is nulled so a later setText only updates str.
	 */
	private void dismissKeyboardCommitting(boolean committing) {
		GofManager gm = GofManager.getInstance();
		Activity a = gm.GetActivity();

		if(committing) {
			setString(str, str_in_tf);//commit only on "DONE"

			//send state
			TF_SetState(IME_INPUT_RESULT_DONE);
			gm.SimulateKeyPress(AVK_SELECT);
		}
		
		InputMethodManager imm = (InputMethodManager)a.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the EditText's window token, so it must run before et is cleared.
		imm.hideSoftInputFromWindow(et.getWindowToken(),0);

		root.removeView(outer);
		outer.removeView(et);
		et = null;

		//tell native side the text field is now disabled
		TF_keyboardIsDismissedSoRegardUrselfAsDisabled();

		
	}

}
