/*
 * The setup fills the contacts store with three raw contacts, one group holding the first two, and
 * one registered song, then opens MainActivity. Each test walks through the menu, contact list,
 * song list and confirmation dialog with the helpers, idling after every step. It then checks
 * custom_ringtone in the store, the list row's text and the app's per-contact preference flags.
 */
package jp.lorvevel.ringtone.downloader.hitmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.media.Contact;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.MainActivity;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.ContactListFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.util.ShareManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Group and individual ringtones against the contacts store's stand-in, and sharing the app, from
 * MainActivity's menu.
 */
@RunWith(AppTestRunner.class)
public class ContactTest {
    /**
     * The contacts and the group all use this one account name.
     */
    private static final String ACCOUNT = "taro@example.com";
    private MainActivity activity;
    private Music song;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The tests query raw contacts 1, 2 and 3, the ids these three inserts are expected to
        // receive in order.
        for (String name : new String[] { "山田", "佐藤", "鈴木" }) {
            ContentValues contact = new ContentValues();
            contact.put("display_name", name);
            contact.put("display_name_alt", name);
            contact.put("account_name", ACCOUNT);
            resolver.insert(ContactsContract.RawContacts.CONTENT_URI, contact);
        }
        ContentValues group = new ContentValues();
        group.put("title", "家族");
        group.put("account_name", ACCOUNT);
        resolver.insert(ContactsContract.Groups.CONTENT_URI, group);
        // Contacts 1 and 2 join the group, and data1 is GroupMembership's group row id, here "1"
        // for the single group inserted above.
        for (int member : new int[] { 1, 2 }) {
            ContentValues data = new ContentValues();
            data.put("raw_contact_id", member);
            data.put("mimetype", ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            data.put("data1", "1");
            resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        }
        // This is the song whose content_uri the ringtone assertions expect.
        song = Device.addSong("R1", "着信曲", "ちゃくしん", "歌手", 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
    }

    private String ringtoneOf(int contactId) {
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, "_id = ?",
                new String[] { String.valueOf(contactId) }, null);
        // The moveToFirst result is not checked, so the contact must exist.
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.CUSTOM_RINGTONE));
    }

    private ExpandableListView contactList(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        Device.idle();
        // The list is read back after the menu click has been idled.
        return (ExpandableListView) activity.findViewById(R.id.elist);
    }

    private ContactListFragment.ContactExpandableListAdapter adapter(ExpandableListView list) {
        return (ContactListFragment.ContactExpandableListAdapter) list.getExpandableListAdapter();
    }

    /** Taps the first row of the list's first section, then the song in the music list, then OK. */
    private ExpandableListView chooseSongForFirstRow(int menuItem) {
        ExpandableListView list = contactList(menuItem);
        // The click goes straight to the adapter for group 0, child 0, the list's first row, with
        // no view passed.
        adapter(list).onChildClick(list, null, 0, 0, 0);
        Device.idle();
        ListView songs = (ListView) activity.findViewById(android.R.id.list);
        shadowOf(songs).performItemClick(0);
        Device.idle();
        // The positive button of the latest dialog confirms the choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Device.idle();
        return (ExpandableListView) activity.findViewById(R.id.elist);
    }

    private String rowRingtone(ExpandableListView list) {
        // A child view built with nothing to recycle shows the row's current ringtone name in
        // custom_rindtone.
        View row = adapter(list).getChildView(0, 0, false, null, list);
        return ((TextView) row.findViewById(R.id.custom_rindtone)).getText().toString();
    }

    @Test
    public void groupRingtoneGoesToMembersWithoutTheirOwnAndShowsOnTheRow() {
        // The flag for contact 2 in the app's own preference file marks it as having its own
        // ringtone, so the group choice must skip it.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("CONTACT_CR_SETFLG:2", true).commit();
        ExpandableListView list = chooseSongForFirstRow(R.id.menu_group_ringtone);

        assertEquals(song.content_uri, ringtoneOf(1));
        // Contact 2 is skipped because of its flag and contact 3 is not a group member, so neither
        // has a ringtone.
        assertNull(ringtoneOf(2));
        assertNull(ringtoneOf(3));
        // The first row of the group list is the group itself, and the row shows the song's title
        // rather than its URI.
        assertEquals("家族", ((Contact) adapter(list).getChild(0, 0)).getDisplayName());
        assertEquals("着信曲", rowRingtone(list));
    }

    @Test
    public void individualRingtoneGoesToThatContactAndShowsOnTheRow() {
        ExpandableListView list = chooseSongForFirstRow(R.id.menu_individual_ringtone);

        // Contact 1, the first row, gets the song, and contact 2 stays without one.
        assertEquals(song.content_uri, ringtoneOf(1));
        assertNull(ringtoneOf(2));
        assertEquals("着信曲", rowRingtone(list));
    }

    @Test
    public void longPressResetsTheContactsRingtone() {
        chooseSongForFirstRow(R.id.menu_individual_ringtone);
        ExpandableListView list = contactList(R.id.menu_individual_ringtone);
        // After group 0 is expanded, flat position 0 is its header and position 1 its first child,
        // the contact just given a ringtone.
        list.expandGroup(0);
        adapter(list).onItemLongClick(list, new View(activity), 1, 0);
        Device.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Device.idle();

        // Resetting stores an empty string rather than null. Because getBoolean defaults to true,
        // reading false means the flag for contact 1 was written as false.
        assertEquals("", ringtoneOf(1));
        assertFalse(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("CONTACT_CR_SETFLG:1", true));
    }

    @Test
    public void shareDialogOpensLineAndRemembersOrJustCloses() {
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Device.idle();
        // The neutral button only closes the dialog: the flag stays unset and nothing is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neutral).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(ShareManager.KEY_SHARED_BETWEEN_LINE, false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Device.idle();
        // The positive button starts a LINE message intent whose text contains the package name,
        // and it sets the shared flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent line = shadowOf(activity).getNextStartedActivity();
        assertTrue(line.getDataString().startsWith("http://line.me/R/msg/text/?"));
        assertTrue(line.getDataString().contains(activity.getPackageName()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(ShareManager.KEY_SHARED_BETWEEN_LINE, false));
    }
}
