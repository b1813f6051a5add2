/*
 * The phone's contacts provider, for the contact chooser under Robolectric: an in-memory address
 * book answering the two queries the chooser makes (a picked contact, and the phone rows of one
 * contact), refused without READ_CONTACTS as on a phone. Register: Contacts.install(); add
 * entries with Contacts.add.
 */
package stubs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class Contacts extends ContentProvider {
    private static final List<Object[]> people = new ArrayList<>();
    private static final Pattern CONTACT = Pattern.compile(Phone.CONTACT_ID + "='(\\d+)'");

    /** Registers the provider, with READ_CONTACTS granted as the manifest asks. */
    public static void install() {
        people.clear();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact and gives its URI, as the picker returns it. */
    public static Uri add(String name, String... numbers) {
        long id = people.size() + 1;
        people.add(new Object[] {id, name, numbers});
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Permission Denial: reading contacts requires " + Manifest.permission.READ_CONTACTS);
        if (uri.equals(Phone.CONTENT_URI)) {
            MatrixCursor c = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER});
            Matcher m = CONTACT.matcher(selection == null ? "" : selection);
            for (Object[] p : people)
                if (m.matches() && m.group(1).equals(String.valueOf(p[0])))
                    for (String n : (String[]) p[2])
                        c.addRow(new Object[] {p[0], n});
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
        for (Object[] p : people)
            if (uri.getLastPathSegment().equals(String.valueOf(p[0])))
                c.addRow(new Object[] {p[0], p[1], ((String[]) p[2]).length > 0 ? 1 : 0});
        return c;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
