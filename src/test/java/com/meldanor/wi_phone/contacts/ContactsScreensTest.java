/*
 * Robolectric tests of the contacts screens over host.ContactsProvider registered as the contacts
 * authority. They cover the list tab hosted in Host, the add, detail, edit and select activities,
 * and entity serialization. Each test seeds contacts through Device.addContact, drives the views,
 * and waits with short main-looper idles or 5 s polls. Loading and saving finish later than the
 * triggering call, and the tab reloads on provider changes, announcing each reload with a
 * broadcast that waitForReloads counts.
 */
package com.meldanor.wi_phone.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.sms.SmsNewActivity;
import com.meldanor.wi_phone.utils.ContactsManager;

import host.ContactsProvider;
import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {

    private Application app;
    private ContentResolver resolver;

    /** Hosts the contacts tab the way MainActivity does. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // AppCompatActivity needs an AppCompat theme in place before super.onCreate, so the
            // theme is set first.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // commitNow adds the fragment before onCreate returns, so setup() leaves the tab
            // attached.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Registers the provider under the system contacts authority, so both the screens and
        // Device.addContact use it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.RECORD_AUDIO);
        // the contacts cache is static: empty it, as the provider is new
        ContactsManager.getInstance().initialize();
    }

    @Test
    public void listGroupsByInitialJumpsToALetterSearchesAndRefreshes() throws Exception {
        // addContact returns the id that the detail screen later receives as contacts_data_id.
        long bob = Device.addContact("Bob", null, "02100000003");
        Device.addContact("Alice", null, "13800000001");
        Device.addContact("张三", null, "13800000009");
        Device.addContact("Adam", null, "13800000002");
        String[] more = {"Carl", "Dora", "Eve", "Fred", "Gina", "Hank", "Ivy", "Zack"};
        for (int i = 0; i < more.length; i++) {
            Device.addContact(more[i], null, "1390000000" + i);
        }
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.contacts_list);
        // Rows load after setup returns, so the test waits for all 12.
        waitUntil(() -> rv.getAdapter().getItemCount() == 12);
        // a header shows on the first row of each initial only
        assertEquals("A", header(rv, 0));
        assertNull(header(rv, 1));
        assertEquals("B", header(rv, 2));

        View sideBar = activity.findViewById(R.id.contacts_sb);
        // The touch lands in the middle of the third of 27 rows: y = 2.5 × h / 27 gives index 2,
        // "C". Carl follows Adam, Alice and Bob, at position 3.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5,
                (2 + 0.5f) * sideBar.getHeight() / 27, 0));
        idle();
        assertEquals(3, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());

        EditText search = activity.findViewById(R.id.contacts_et_search);
        search.setText("Ali");
        // Filtering by "Ali" applies at once, without an idle.
        assertEquals(1, rv.getAdapter().getItemCount());
        // 张三 is under its pinyin initial, next to the Latin Z names, and its spelling starts with it
        search.setText("z");
        idle();
        // Zack and 张三 are the two matches, under a single Z header.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Z", header(rv, 0));
        assertNull(header(rv, 1));
        assertEquals("张三", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.item_contacts_tv_name)).getText().toString());
        // A number prefix also matches: "0210" finds only Bob.
        search.setText("0210");
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Bob", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_contacts_tv_name)).getText().toString());
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_contacts_tv_name).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra is the id that addContact returned for Bob.
        assertEquals(bob, detail.getLongExtra("contacts_data_id", -1));
        search.setText("");
        assertEquals(12, rv.getAdapter().getItemCount());

        ContactsFragment fragment = (ContactsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // With read permission denied, a refresh only shows the toast.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        fragment.onRefresh();
        assertEquals("读取通讯录权限被拒绝", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Added while the tab is open, so its inserts reach the tab's change observer.
        Device.addContact("Zoe", null, "13900000099");
        // the change observer's reloads (one per insert) announce themselves; refresh after them
        waitForReloads(3);
        // With permission back, show and onRefresh load the list again; the wait also requires the
        // refresh spinner to stop.
        fragment.show();
        fragment.onRefresh();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.contacts_refresh);
        waitUntil(() -> rv.getAdapter().getItemCount() == 13 && !refresh.isRefreshing());
    }

    @Test
    public void aViewMadeAgainLeavesOneChangeObserver() {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        ContactsFragment fragment = (ContactsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Observers on the contacts URI before the fragment's view is torn down by detach and made
        // again by attach.
        int observers = shadowOf(resolver).getContentObservers(ContactsContract.Contacts.CONTENT_URI).size();
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Equal counts mean the old view's observer was removed when the new view registered its
        // own.
        assertEquals(observers, shadowOf(resolver).getContentObservers(ContactsContract.Contacts.CONTENT_URI).size());
    }

    @Test
    public void addStoresTwoPhonesAMailAndAPickedPhotoAndListsTheContactOnce() throws Exception {
        // Forty existing contacts, Bob10 to Bob49, all sorting after Alice.
        for (int i = 10; i < 50; i++) {
            Device.addContact("Bob" + i, null, "138000000" + i);
        }
        Host tab = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView rv = tab.findViewById(R.id.contacts_list);
        waitUntil(() -> rv.getAdapter().getItemCount() == 40);
        ContactsAddActivity activity = Robolectric.buildActivity(ContactsAddActivity.class).setup().get();
        // Saving with an empty name still asks for confirmation, then refuses with the name toast.
        click(activity, R.id.contacts_add_tv_save);
        confirm();
        assertEquals(activity.getString(R.string.tips_input_name), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.contacts_add_et_name)).setText("Alice");
        // Two taps add two phone rows and one tap adds a mail row, in that order within their
        // layouts.
        click(activity, R.id.contacts_add_tv_phone);
        click(activity, R.id.contacts_add_tv_phone);
        click(activity, R.id.contacts_add_tv_mail);
        ViewGroup phones = activity.findViewById(R.id.contacts_add_layout_phone);
        ((EditText) phones.getChildAt(0)).setText("13800000001");
        ((EditText) phones.getChildAt(1)).setText("021 0000 0002");
        ((EditText) ((ViewGroup) activity.findViewById(R.id.contacts_add_layout_mail)).getChildAt(0)).setText("a@x.cn");

        click(activity, R.id.contacts_add_iv_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_select_tv_gallery).performClick();
        // The dialog started the gallery pick for a result; the test then returns a file Uri to a
        // 7 × 5 PNG it writes.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Idling lets the result reach the dialog and the avatar be set before saving.
        idle();

        click(activity, R.id.contacts_add_tv_save);
        confirm();
        // Waits until the save finishes the screen.
        waitUntil(activity::isFinishing);
        // each insert of a save (six here, four below) is a change, and the tab reloads on each at once
        waitForReloads(6);
        // The 40 seeded contacts plus Alice.
        assertEquals(41, rv.getAdapter().getItemCount());
        ContactsAddActivity next = Robolectric.buildActivity(ContactsAddActivity.class).setup().get();
        ((EditText) next.findViewById(R.id.contacts_add_et_name)).setText("陈小明");
        click(next, R.id.contacts_add_tv_phone);
        ((EditText) ((ViewGroup) next.findViewById(R.id.contacts_add_layout_phone)).getChildAt(0)).setText("13800000005");
        click(next, R.id.contacts_add_tv_save);
        confirm();
        // A running total: ten reloads after both saves.
        waitForReloads(10);
        assertEquals(42, rv.getAdapter().getItemCount());
        List<ContactsEntity> cached = ContactsManager.getInstance().getPhoneContacts();
        // The cache matches the list, and Alice sorts before every Bob entry.
        assertEquals(42, cached.size());
        assertEquals("Alice", cached.get(0).getName());
        long raw = cached.get(0).getContactID();
        // The spaced number is stored with its spaces removed; the first phone row is typed mobile
        // and the second home.
        assertEquals(Arrays.asList("13800000001", "02100000002"),
                Device.contactData(raw, Phone.CONTENT_ITEM_TYPE, Data.DATA1));
        assertEquals(Arrays.asList(String.valueOf(Phone.TYPE_MOBILE), String.valueOf(Phone.TYPE_HOME)),
                Device.contactData(raw, Phone.CONTENT_ITEM_TYPE, Data.DATA2));
        assertEquals(Arrays.asList("a@x.cn"), Device.contactData(raw, Email.CONTENT_ITEM_TYPE, Data.DATA1));
        try (Cursor c = resolver.query(Data.CONTENT_URI, new String[]{Photo.PHOTO}, Data.RAW_CONTACT_ID + "=? AND "
                + Data.MIMETYPE + "=?", new String[]{String.valueOf(raw), Photo.CONTENT_ITEM_TYPE}, null)) {
            c.moveToFirst();
            byte[] photo = c.getBlob(0);
            // The stored photo blob decodes back to the picked 7 px width.
            assertEquals(7, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
        }
    }

    @Test
    public void detailShowsTheFieldsThenCallsAndTextsTheChosenNumber() throws Exception {
        long id = Device.addContact("Bob", "b@x.cn", "13800000001", "021-0000-0002");
        ContactsDetailActivity activity = Robolectric.buildActivity(ContactsDetailActivity.class,
                new Intent(app, ContactsDetailActivity.class).putExtra("contacts_data_id", id)).setup().get();
        TextView phone = activity.findViewById(R.id.contacts_detail_tv_phone);
        // The details fill in after setup; text in the phone field shows they are ready.
        waitUntil(() -> phone.length() > 0);
        assertEquals("13800000001, 021-0000-0002", phone.getText().toString());
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.contacts_detail_tv_name)).getText().toString());
        assertEquals("b@x.cn", ((TextView) activity.findViewById(R.id.contacts_detail_tv_mail)).getText().toString());

        // not registered with the SIP server: the system dialer gets the number, dashes removed
        click(activity, R.id.contacts_detail_tv_call);
        // Item 1 is the second number.
        chooseItem(1);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000002", dial.getDataString());

        click(activity, R.id.contacts_detail_tv_sms);
        // Item 0 is the first number, passed to the new-message screen as sms_number.
        chooseItem(0);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsNewActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("13800000001", sms.getStringExtra("sms_number"));
    }

    @Test
    public void detailWithoutANumberNeitherCallsNorTexts() throws Exception {
        // A contact with a mail address but no phone number.
        long id = Device.addContact("Bob", "b@x.cn");
        ContactsDetailActivity activity = Robolectric.buildActivity(ContactsDetailActivity.class,
                new Intent(app, ContactsDetailActivity.class).putExtra("contacts_data_id", id)).setup().get();
        TextView name = activity.findViewById(R.id.contacts_detail_tv_name);
        waitUntil(() -> name.length() > 0);
        click(activity, R.id.contacts_detail_tv_call);
        click(activity, R.id.contacts_detail_tv_sms);
        // Neither click starts an activity; the toast shows instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("无可选择的号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEntryWithAPhotoIsSerializedWithoutIt() throws Exception {
        ContactsEntity entity = new ContactsEntity();
        entity.setName("Bob");
        entity.setPhoto(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(entity);
        ContactsEntity copy = (ContactsEntity) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Bob", copy.getName());
        // The name survives serialization and the photo does not.
        assertNull(copy.getPhoto());
    }

    @Test
    public void editChangesNameAndPhoneRemovesTheMailThenDeletes() throws Exception {
        long raw = Device.addContact("Bob", "b@x.cn", "13800000001");
        ContactsEditActivity activity = Robolectric.buildActivity(ContactsEditActivity.class,
                new Intent(app, ContactsEditActivity.class).putExtra("contacts_data_id", raw)).setup().get();
        ViewGroup phones = activity.findViewById(R.id.contacts_edit_layout_phone);
        ViewGroup mails = activity.findViewById(R.id.contacts_edit_layout_mail);
        // The rows fill in after setup; one mail row means the data has arrived.
        waitUntil(() -> mails.getChildCount() == 1);
        EditText name = activity.findViewById(R.id.contacts_edit_et_name);
        assertEquals("Bob", name.getText().toString());

        name.setText("Robert");
        ((EditText) phones.getChildAt(0)).setText("13900000009");
        // a touch on the row's delete icon removes it
        mails.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0, mails.getChildCount());
        click(activity, R.id.contacts_edit_btn_save);
        // the removed mail is deleted last
        waitUntil(() -> Device.contactData(raw, Email.CONTENT_ITEM_TYPE, Data.DATA1).isEmpty());
        // Name and phone were updated in place by the same save.
        assertEquals(Arrays.asList("Robert"), Device.contactData(raw, StructuredName.CONTENT_ITEM_TYPE, Data.DATA1));
        assertEquals(Arrays.asList("13900000009"), Device.contactData(raw, Phone.CONTENT_ITEM_TYPE, Data.DATA1));

        click(activity, R.id.contacts_edit_btn_delete);
        confirm();
        // After confirmation the whole raw contact is removed, as the empty raw-contacts query
        // shows.
        waitUntil(() -> Device.contactData(raw, StructuredName.CONTENT_ITEM_TYPE, Data.DATA1).isEmpty());
        try (Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void selectHandsTheChosenNumbersBack() throws Exception {
        Device.addContact("Alice", null, "13800000001");
        Device.addContact("Bob", null, "13800000002");
        Device.addContact("Carl", null, "13800000003");
        // The cache is static and was filled in setUp before these contacts existed, so it is
        // filled again.
        ContactsManager.getInstance().initialize();
        ContactsSelectActivity activity = Robolectric.buildActivity(ContactsSelectActivity.class).setup().get();
        idle();
        // Confirming with nothing chosen only shows the toast.
        click(activity, R.id.contacts_select_tv_confirm);
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

        RecyclerView rv = activity.findViewById(R.id.contacts_select_rv_list);
        // Rows 0 and 2 are Alice and Carl, by name order.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_contacts_tv_name).performClick();
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_contacts_tv_name).performClick();
        // The confirm button shows the number of chosen contacts.
        assertEquals(activity.getString(R.string.btn_confirm_number, 2),
                ((TextView) activity.findViewById(R.id.contacts_select_tv_confirm)).getText().toString());
        click(activity, R.id.contacts_select_tv_confirm);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The numbers come back in list order under sms_select_contacts_data.
        assertEquals(Arrays.asList("13800000001", "13800000003"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("sms_select_contacts_data"));
    }

    /** Waits until the tab's change observer has finished that many reloads in all. */
    private void waitForReloads(long count) {
        // Counts every broadcast with this action since the application started, so the expected
        // count is a running total within a test.
        waitUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.shlj.wiphonetest.ContactAdd.Receiver".equals(i.getAction())).count() == count);
    }

    private static String header(RecyclerView rv, int position) {
        TextView index = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_contacts_tv_index);
        // Null when the index header is hidden, as on each row after the first of its initial.
        return index.getVisibility() == View.VISIBLE ? index.getText().toString() : null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Each click is followed by 100 ms of idle, so posted work such as a dialog has shown.
        idle();
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Picks an item in the latest AlertDialog's list, passing position as both the position and
     * the id.
     */
    private static void chooseItem(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        idle();
    }

    private static void idle() {
        // idleFor advances the clock by 100 ms, so posts delayed up to that time also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitUntil(BooleanSupplier done) {
        // Polls for up to 5 s and fails the test if the condition never holds.
        assertTrue(Device.waitFor(5000, done));
    }
}
