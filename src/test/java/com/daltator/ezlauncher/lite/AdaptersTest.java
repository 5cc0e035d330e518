/*
 * Exercises the call log, contacts, SMS and SMS box adapters by building their row views directly
 * and checking the texts, colours, visibilities, started intents, toasts and provider rows that
 * result. Each test keeps the ArrayList it hands to its adapter, so changing an item's delete mode
 * or adding an item shows on the next row build. DeviceContactsProvider is registered before each
 * test so contact lookups and deletes reach a content provider. The static page of
 * ContactsMainActivity is the one piece of state carried between tests, which is why it is reset
 * afterwards.
 */
package com.daltator.ezlauncher.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.adapter.CallLogListAdapter;
import com.daltator.adapter.ContactsListAdapter;
import com.daltator.adapter.SmsListAdapter;
import com.daltator.adapter.SmsboxListAdapter;
import com.daltator.info.CallLogInfo;
import com.daltator.info.ContactsInfo;
import com.daltator.info.SmsInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.DeviceContactsProvider;
import standin.DeviceRuntimeRunner;

@RunWith(DeviceRuntimeRunner.class)
public class AdaptersTest {
    private Activity activity;
    private ListView list;

    /**
     * The list becomes the activity's content view, so the rows built later have a real parent.
     */
    @Before
    public void showList() {
        DeviceContactsProvider.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ListView(activity);
        activity.setContentView(list);
    }

    @After
    public void resetPage() {
        // FLAG_CURRENT_PAGE is static, so pages 2 and 6 set by the contacts test would otherwise
        // still hide the star in later tests.
        ContactsMainActivity.FLAG_CURRENT_PAGE = 0;
    }

    /**
     * Each call builds a new row with no recycled view, so the row always reflects the item's
     * state at that moment, for example after setDeleteMode.
     */
    private View row(BaseAdapter adapter, int position) {
        list.setAdapter(adapter);
        return adapter.getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts the rows a provider query returns for the given selection; try-with-resources closes
     * the cursor.
     */
    private int count(android.net.Uri uri, String selection) {
        try (Cursor c = activity.getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Three entries cover the name rules. An explicit name ("Dad") is shown as given. An empty
     * name whose number 5550100 matches Mom's stored 555-0100 shows "Mom" in the bg_delete colour,
     * with the add-contact button gone. A null name with an unknown number shows the number
     * itself.
     */
    @Test
    public void callLogRowsShowNameContactOrNumberAndActOnTheCall() {
        ContactSlotsTest.addContact(activity, "Mom", null, "555-0100");
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "5550199");
        // The unknown entry gets the real id of an inserted call log row, so its delete button has
        // a row to remove.
        long id = android.content.ContentUris.parseId(activity.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call));
        ArrayList<CallLogInfo> calls = new ArrayList<>(Arrays.asList(
                new CallLogInfo(1, "Dad", "5550111", "09:00", "1"),
                new CallLogInfo(2, "", "5550100", "10:00", "3"),
                new CallLogInfo(id, null, "5550199", "11:00", "2")));
        CallLogListAdapter adapter = new CallLogListAdapter(activity, calls);

        assertEquals("Dad", text(row(adapter, 0), R.id.row_call_log_name));
        View known = row(adapter, 1);
        assertEquals("Mom", text(known, R.id.row_call_log_name));
        assertEquals(activity.getColor(R.color.bg_delete), ((TextView) known.findViewById(R.id.row_call_log_name)).getCurrentTextColor());
        assertEquals(View.GONE, known.findViewById(R.id.row_call_log_add_contact).getVisibility());

        View unknown = row(adapter, 2);
        assertEquals("5550199", text(unknown, R.id.row_call_log_name));
        assertEquals("11:00", text(unknown, R.id.row_call_log_time));
        assertNotEquals(activity.getColor(R.color.bg_delete), ((TextView) unknown.findViewById(R.id.row_call_log_name)).getCurrentTextColor());
        assertEquals(View.GONE, unknown.findViewById(R.id.delete_mode).getVisibility());

        // For an unknown number, the add-contact button opens the contacts insert screen with the
        // number filled in.
        unknown.findViewById(R.id.row_call_log_add_contact).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals("5550199", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        unknown.findViewById(R.id.row_call_log_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5550199", dial.getDataString());
        assertTrue((dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Here the SMS button only shows a toast naming the number.
        unknown.findViewById(R.id.row_call_log_sms).performClick();
        assertEquals("sms : 5550199", ShadowToast.getTextOfLatestToast());

        // Deleting the unknown entry removes its provider row and its list item, going from 3
        // items to 2. Entry 0 has id 1, which has no call log row, and its delete leaves the list
        // at 2.
        unknown.findViewById(R.id.row_call_log_delete).performClick();
        assertEquals(0, count(CallLog.Calls.CONTENT_URI, null));
        assertEquals(2, adapter.getCount());
        row(adapter, 0).findViewById(R.id.row_call_log_delete).performClick();
        assertEquals(2, adapter.getCount());

        // Delete mode lives on the item, so setting it on the kept list and rebuilding the row
        // shows the delete panel.
        calls.get(0).setDeleteMode(true);
        assertEquals(View.VISIBLE, row(adapter, 0).findViewById(R.id.delete_mode).getVisibility());

        // With nothing registered under the contacts authority, a row for a new unknown number
        // still shows the number.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, null);
        calls.add(new CallLogInfo(4, null, "5550122", "12:00", "1"));
        assertEquals("5550122", text(row(adapter, 2), R.id.row_call_log_name));
    }

    @Test
    public void contactRowsCallStarAndDeleteThroughTheProvider() {
        long ann = ContactSlotsTest.addContact(activity, "Ann", null, "555-0120");
        long ben = ContactSlotsTest.addContact(activity, "Ben", null, "555-0121");
        ArrayList<ContactsInfo> contacts = new ArrayList<>(Arrays.asList(
                new ContactsInfo(ann, "Ann", "555-0120", false), new ContactsInfo(ben, "Ben", "555-0121", true)));
        ContactsListAdapter adapter = new ContactsListAdapter(activity, contacts);

        View first = row(adapter, 0);
        assertEquals("Ann", text(first, R.id.row_contacts_name));
        assertEquals("555-0120", text(first, R.id.row_contacts_number));
        assertEquals(View.GONE, first.findViewById(R.id.delete_mode).getVisibility());
        assertTrue(((CheckBox) row(adapter, 1).findViewById(R.id.row_contacts_starred)).isChecked());

        first.findViewById(R.id.row_contacts_call).performClick();
        assertEquals("tel:555-0120", shadowOf(activity).getNextStartedActivity().getDataString());
        first.findViewById(R.id.row_contacts_sms).performClick();
        assertEquals("sms : 555-0120", ShadowToast.getTextOfLatestToast());

        CheckBox star = first.findViewById(R.id.row_contacts_starred);
        assertFalse(star.isChecked());
        // Clicking the star updates both the item and the provider's starred column, and a rebuilt
        // row shows it checked.
        star.performClick();
        assertTrue(contacts.get(0).isStarred());
        assertEquals(1, count(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name = 'Ann' AND starred = 1"));
        assertTrue(((CheckBox) row(adapter, 0).findViewById(R.id.row_contacts_starred)).isChecked());

        // Deleting removes Ann's phone rows from the provider and her item from the list, leaving
        // only Ben's row.
        first.findViewById(R.id.row_contacts_delete).performClick();
        assertEquals(0, count(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id = " + ann));
        assertEquals(Arrays.asList("Ben | 555-0121 | Call | SMS"), Apps.rows(list));

        contacts.get(0).setDeleteMode(true);
        assertEquals(View.VISIBLE, row(adapter, 0).findViewById(R.id.delete_mode).getVisibility());
        // On pages 2 and 6 the star checkbox is gone.
        for (int page : new int[] {2, 6}) {
            ContactsMainActivity.FLAG_CURRENT_PAGE = page;
            assertEquals(View.GONE, row(adapter, 0).findViewById(R.id.row_contacts_starred).getVisibility());
        }
    }

    @Test
    public void smsRowsShowReceivedAndSentHalvesOrTheDeletePanel() {
        // The two messages differ only in id, body and fifth argument: 1 for the received row, 2
        // for the sent one. Each row shows its own half and hides the other.
        SmsInfo received = new SmsInfo(1, 7, "Mom", 1, 1, "Call me", 0);
        SmsInfo sent = new SmsInfo(2, 7, "Mom", 1, 2, "On my way", 0);
        ArrayList<SmsInfo> messages = new ArrayList<>(Arrays.asList(received, sent));
        SmsListAdapter adapter = new SmsListAdapter(activity, messages);

        View recv = row(adapter, 0);
        assertEquals(View.GONE, recv.findViewById(R.id.rl_send).getVisibility());
        assertEquals(received.getDate(), text(recv, R.id.row_sms_date_recv));
        assertEquals("Call me", text(recv, R.id.row_sms_recv));
        assertEquals(R.drawable.icon_messege_others,
                Apps.backgroundRes(recv.findViewById(R.id.row_sms_icon_recv)));
        assertEquals(View.GONE, recv.findViewById(R.id.sms_recv_delete_mode).getVisibility());

        View send = row(adapter, 1);
        assertEquals(View.GONE, send.findViewById(R.id.rl_recv).getVisibility());
        assertEquals("On my way", text(send, R.id.row_sms_send));
        assertEquals(sent.getDate(), text(send, R.id.row_sms_date_send));
        assertEquals(R.drawable.icon_messege_me,
                Apps.backgroundRes(send.findViewById(R.id.row_sms_icon_send)));

        // In delete mode each half swaps its message text for its delete panel.
        received.setDeleteMode(true);
        sent.setDeleteMode(true);
        recv = row(adapter, 0);
        assertEquals(View.VISIBLE, recv.findViewById(R.id.sms_recv_delete_mode).getVisibility());
        assertEquals(View.GONE, recv.findViewById(R.id.row_sms_recv).getVisibility());
        send = row(adapter, 1);
        assertEquals(View.VISIBLE, send.findViewById(R.id.sms_send_delete_mode).getVisibility());
        assertEquals(View.GONE, send.findViewById(R.id.row_sms_send).getVisibility());
    }

    @Test
    public void smsboxRowsShowTheNameAndTheDeletePanelInDeleteMode() {
        SmsInfo thread = new SmsInfo(1, 7, "Mom", 1, 1, "Call me", 0);
        SmsboxListAdapter adapter = new SmsboxListAdapter(activity, new ArrayList<>(Arrays.asList(thread)));
        View box = row(adapter, 0);
        assertEquals("Mom", text(box, R.id.row_smsbox_name));
        assertEquals(View.GONE, box.findViewById(R.id.smsbox_delete_mode).getVisibility());
        // As with the other adapters, the panel follows the item's flag on the next row build.
        thread.setDeleteMode(true);
        assertEquals(View.VISIBLE, row(adapter, 0).findViewById(R.id.smsbox_delete_mode).getVisibility());
    }
}
