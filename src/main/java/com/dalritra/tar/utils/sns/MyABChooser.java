/*
 * Lets native code pick a contact and receive a name and mobile number. launch__OnMainThread
 * registers this object with Tar under code 1001 and opens the contact picker;
 * Tar.onActivityResultAfter routes the result back. handleActivityResult unregisters the object,
 * looks up the chosen contact and then calls native Close, whether or not a number was found.
 */
package com.dalritra.tar.utils.sns;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.dalritra.tar.IActivityResultHandler;
import com.dalritra.tar.Tar;

public class MyABChooser implements IActivityResultHandler {

    //---------------------------------------------------------------
    private static Cursor query(Uri contactData, String selection) {
        Cursor cursor;
        try {
            cursor = Tar.a().getContentResolver().query(contactData, null, selection, null, null);
        } catch (java.lang.Exception e) {
            assert(false) : e.getMessage();
            cursor = null;
        }
        // A failed query reads as no rows, so the result still ends in Close().
        return cursor != null ? cursor : new MatrixCursor(new String[0]);
    }

    private static String getString(Cursor c, String column_name) {
        // getColumnIndex gives -1 for a column the cursor lacks.
        return c.getString(c.getColumnIndex(column_name));
    }

    private static int getInt(Cursor c, String column_name) {
        // The column is read as text and parsed, for example "1" becomes 1.
        return Integer.parseInt(getString(c, column_name));
    }

    int peer;

    public MyABChooser(int peer) {
        this.peer = peer;
    }

    //---------------------------------------------------------------
    private final static int CONTACT_PICKER_REQUEST_CODE = 1001;

    public void launch__OnMainThread() {
        final Activity activity = Tar.a();
        final Tar tar = Tar.tar();
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // The handler is registered before the picker starts, so it is in place when the
                // result arrives.
                tar.addActivityResultHandler(CONTACT_PICKER_REQUEST_CODE, MyABChooser.this);
                activity.startActivityForResult(
                    new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI),
                    CONTACT_PICKER_REQUEST_CODE
                );
            }
        });
    }

    private static boolean isMobilePhoneNo(String pn) {
        // For example, "01012345678" counts as mobile and "0212345678" does not.
        return pn.startsWith("01");
    }

    @Override public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        assert(requestCode == CONTACT_PICKER_REQUEST_CODE);
        // Removed first, so a later result with the same code is not routed here.
        Tar.tar().removeActivityResultHandler(requestCode);

        // Null data, as from a cancelled pick, skips the lookup and goes straight to Close.
        if (intent != null) {
            String phoneno = null;

            Cursor c = query(intent.getData(), null);
            for (; c.moveToNext(); ) {
                if (getInt(c, Contacts.HAS_PHONE_NUMBER) == 1) {
                    String cid = getString(c, Contacts._ID);
                    // Finds the contact's phone rows by CONTACT_ID. The first number that passes
                    // isMobilePhoneNo wins.
                    Cursor c2 = query(Phone.CONTENT_URI, String.format("%s='%s'", Phone.CONTACT_ID, cid));
                    for (; c2.moveToNext(); ) {
                        String pn = getString(c2, Phone.NUMBER);
                        if (pn != null && isMobilePhoneNo(pn)) { phoneno = pn; break; }
                    }
                    c2.close();
                    // The first contact row with a mobile number is reported once. Without one,
                    // SetContactInfo is never called.
                    if (phoneno != null) {
                        String name = getString(c, Contacts.DISPLAY_NAME);
                        SetContactInfo(name, phoneno);
                        break;
                    }
                }
            }
            c.close();
        }

        Close();
    }

    private native void Close();
    private native void SetContactInfo(String name, String phoneno);

}
