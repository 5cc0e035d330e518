/*
 * Tests the contact slots of AddItemMainActivity in the two modes opened with devide_app 4 and 6,
 * using contacts inserted into DeviceContactsProvider. A slot stores a contact id as a long under
 * pref_contact_N, set to -1 once cleared. A filled slot shows the contact's name and photo, opens
 * the contact on click, and follows the same long-press delete flow as the app slots.
 */
package com.daltator.ezlauncher.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import standin.DeviceContactsProvider;
import standin.DeviceRuntimeRunner;

@RunWith(DeviceRuntimeRunner.class)
public class ContactSlotsTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Ids of two contacts made before each test, used to check the ids stored in slots.
     */
    private long alice, bob;

    /** Adds a contact with its numbers through the stand-in provider; photo may be null. */
    static long addContact(Context context, String name, byte[] photo, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
        long id = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, contact));
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
        return id;
    }

    @Before
    public void addContacts() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("launcher_pref", Context.MODE_PRIVATE);
        DeviceContactsProvider.register();
        // Only Alice gets a 4×4 PNG photo, which tells her photo apart from the default icon.
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // Contacts are inserted as Bob, Carl, Alice, but the list shows them sorted by name.
        bob = addContact(app, "Bob", null, "555-0102", "555-0103");
        addContact(app, "Carl", null, "555-0104");
        alice = addContact(app, "Alice", photo.toByteArray(), "555-0101");
    }

    private AddItemMainActivity start(int devideApp) {
        Intent intent = new Intent(app, AddItemMainActivity.class).putExtra("devide_app", devideApp);
        return Robolectric.buildActivity(AddItemMainActivity.class, intent).setup().get();
    }

    private static String text(AddItemMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void contactSlotIsFilledViewedDeletedAndPickedAgain() {
        // Dan has no number, and his slot is expected to show an empty name.
        prefs.edit().putLong("pref_contact_2", bob).putLong("pref_contact_3", addContact(app, "Dan", null)).commit();
        AddItemMainActivity a = start(4);
        ListView list = a.findViewById(R.id.lv_contacts_list);
        assertEquals(View.GONE, a.findViewById(R.id.lv_app_list).getVisibility());
        // Bob has two numbers but appears once, with his first number.
        assertEquals(Arrays.asList("Alice | 555-0101 | Call | SMS", "Bob | 555-0102 | Call | SMS", "Carl | 555-0104 | Call | SMS"), Apps.rows(list));
        assertEquals("Bob", text(a, R.id.contact_2_name));
        assertEquals("", text(a, R.id.contact_3_name));

        Apps.tapRow(list, 0);
        assertEquals(alice, prefs.getLong("pref_contact_1", -1));
        assertEquals("Alice", text(a, R.id.contact_1_name));
        View slot1 = a.findViewById(R.id.contact_1_icon), slot2 = a.findViewById(R.id.contact_2_icon);
        // A slot with a photo shows that 4-pixel-wide bitmap; one without shows a 48-pixel-wide
        // default.
        assertEquals(4, ((BitmapDrawable) slot1.getBackground()).getBitmap().getWidth());
        assertEquals(48, ((BitmapDrawable) slot2.getBackground()).getBitmap().getWidth());

        slot2.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Clicking a filled slot views the contact by its id under the contacts URI.
        assertEquals("content://com.android.contacts/contacts/" + bob, view.getDataString());

        slot2.performLongClick();
        assertEquals(R.drawable.delete_contact_app, Apps.backgroundRes(slot2));
        // In delete mode a click stores -1 and restores the add icon, starting nothing.
        slot2.performClick();
        assertEquals(-1, prefs.getLong("pref_contact_2", 0));
        assertEquals("", text(a, R.id.contact_2_name));
        assertEquals(R.drawable.selector_add_contact, Apps.backgroundRes(slot2));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Clicking the empty slot selects it, so the next pick fills slot 2 and leaves slot 1 as
        // it was.
        slot2.performClick();
        Apps.tapRow(list, 2);
        assertEquals("Carl", text(a, R.id.contact_2_name));
        assertEquals(alice, prefs.getLong("pref_contact_1", -1));
    }

    @Test
    public void contactSearchKeepsNamesContainingTheTextCaseSensitive() {
        AddItemMainActivity a = start(6);
        ListView list = a.findViewById(R.id.lv_contacts_list);
        EditText search = a.findViewById(R.id.et_search);
        // The trailing space is trimmed, and matching is case-sensitive, so "al" finds nothing.
        search.setText("Al ");
        assertEquals(Arrays.asList("Alice | 555-0101 | Call | SMS"), Apps.rows(list));
        search.setText("al");
        assertEquals(new ArrayList<String>(), Apps.rows(list));
        search.setText("");
        assertEquals(3, Apps.rows(list).size());

        // In mode 6 a pick goes to slot 3.
        Apps.tapRow(list, 1);
        assertEquals(bob, prefs.getLong("pref_contact_3", -1));
    }
}
