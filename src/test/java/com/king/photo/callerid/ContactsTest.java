/*
 * Robolectric tests of the contact list screen and of DatabaseHandler. setUp registers a contacts
 * provider under the com.android.contacts authority with four contacts, one of them without a
 * number. It also stores a photo row for one contact, so the list can show which contacts already
 * have a photo. Each test opens GetContactsActivity the way SetImageActivity does. It then drives
 * the rows, the photo source dialog, the activity results and the crop step, and checks which
 * database rows are written or deleted. Numbers are keyed by their last ten digits, so +91 98765
 * 43210 is stored as 9876543210.
 */
package com.king.photo.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import device.contacts.ContactsProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    Application app;
    DatabaseHandler db;
    GetContactsActivity contacts;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHandler(app);
        // Granted before any screen is built, so the screens' permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContactsProviderStandIn provider = Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        provider.addContact("1", "Ravi Kumar", "+91 98765 43210");
        provider.addContact("2", "Asha", "09123456789");
        // This contact has no number, so it is left out of the list, which therefore has three
        // rows.
        provider.addContact("3", "No Number", null);
        provider.addContact("4", "Short", "+1 234");
        // The stored number is the last ten digits of the first contact's +91 98765 43210, so that
        // contact's row starts checked.
        db.addContact(new ContactData("Ravi Kumar", "9876543210", "/sdcard/ravi.jpg"));
        // Runs every AsyncTask inline on the calling thread, so the contact list is filled by the
        // time setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the list the way SetImageActivity's "Contact photo" row does. */
    private ActivityController<GetContactsActivity> openContacts() {
        // The Contact photo row must start GetContactsActivity. The recorded intent is then reused
        // to build the list screen, so any extras it carries reach that screen.
        SetImageActivity set_image = Robolectric.buildActivity(SetImageActivity.class).setup().get();
        set_image.findViewById(R.id.rel_contact_photo).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GetContactsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GetContactsActivity> controller = Robolectric.buildActivity(GetContactsActivity.class, intent).setup();
        contacts = controller.get();
        return controller;
    }

    private CheckBox check(int position) {
        ListView list = contacts.findViewById(R.id.lst_contacts);
        // Builds a fresh row view from the adapter on each call, so the checkbox shows the
        // adapter's current state rather than a recycled view's.
        return contacts.listadapter.getView(position, null, list).findViewById(R.id.checklist);
    }

    private String name(int position) {
        ListView list = contacts.findViewById(R.id.lst_contacts);
        return ((TextView) contacts.listadapter.getView(position, null, list).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void listShowsContactsWithNumbersCheckedWhereAPhotoIsSet() {
        openContacts();

        // There are three rows because the contact without a number is dropped. The contact added
        // second comes first, so the list is not in provider order.
        assertEquals(3, contacts.listadapter.getCount());
        assertEquals("Asha", name(0));
        assertEquals("Ravi Kumar", name(1));
        assertFalse(check(0).isChecked());
        // Row 1 is checked because a photo row exists for 9876543210, the last ten digits of +91
        // 98765 43210.
        assertTrue(check(1).isChecked());
        assertFalse(check(2).isChecked());
    }

    @Test
    public void searchFiltersByNameInAnyCaseAndEmptyRestores() {
        openContacts();

        ((TextView) contacts.findViewById(R.id.search)).setText("KUM");
        // KUM matches Kumar regardless of case, leaving one row; clearing the search brings back
        // all three.
        assertEquals(1, contacts.listadapter.getCount());
        assertEquals("Ravi Kumar", name(0));
        ((TextView) contacts.findViewById(R.id.search)).setText("");
        assertEquals(3, contacts.listadapter.getCount());
    }

    @Test
    public void numbersAreKeyedByTheirLastTenDigits() {
        // The third row's number, +1 234, has only four digits. A row stored as +1234, without the
        // space, must still mark it checked.
        db.addContact(new ContactData("Short", "+1234", "/sdcard/short.jpg"));
        openContacts();

        assertTrue(check(2).isChecked());
        // Unchecking the second row deletes its 9876543210 row but leaves the +1234 row in place.
        check(1).performClick();
        assertNull(db.getContact("9876543210"));
        assertEquals("/sdcard/short.jpg", db.getContact("+1234").getVideoPath());
    }

    @Test
    public void galleryPhotoForAContactIsStoredAndLeadsBack() throws Exception {
        openContacts();

        // Clicking the unchecked first row opens the dialog offering gallery or camera.
        check(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(contacts).getNextStartedActivityForResult().intent;
        File picked = TestPhotos.jpeg(new File(app.getCacheDir(), "asha.jpg"), 0xFF446688);
        // The gallery result carries the picked file's URI as its data. The crop step that follows
        // yields the saved path.
        shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String path = TestPhotos.crop(contacts);

        // The row is keyed by 9123456789, the last ten digits of 09123456789.
        ContactData row = db.getContact("9123456789");
        assertEquals("Asha", row.getName());
        assertEquals(path, row.getVideoPath());
        // After saving, the screen goes on to SetImageActivity.
        assertEquals(SetImageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraPhotoForAContactIsStoredAndUncheckingDeletesIt() throws Exception {
        openContacts();

        check(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(contacts).getNextStartedActivityForResult().intent;
        // The camera writes to the EXTRA_OUTPUT URI the screen supplied, so the test writes the
        // photo there and returns no data intent.
        TestPhotos.jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xFF664422);
        shadowOf(contacts).receiveResult(capture, Activity.RESULT_OK, null);
        String path = TestPhotos.crop(contacts);

        assertEquals(path, db.getContact("9123456789").getVideoPath());
        assertEquals(SetImageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        CheckBox asha = check(0);
        assertTrue(asha.isChecked());
        // Clicking a checked row deletes its database row immediately, with no dialog.
        asha.performClick();
        assertNull(db.getContact("9123456789"));
    }

    @Test
    public void cameraPhotoForAContactIsStoredWhenTheListWasRecreatedMeanwhile() throws Exception {
        ActivityController<GetContactsActivity> controller = openContacts();

        check(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The activity is recreated between the camera request and its result, so whatever was
        // chosen before the capture has to outlast the first activity instance.
        String path = TestPhotos.crop(TestPhotos.captureAfterRecreation(controller, 0xFF664422));

        assertEquals(path, db.getContact("9123456789").getVideoPath());
    }

    @Test
    public void databaseFindsAndDeletesRowsByNumber() {
        // Adds a second number alongside setUp's row, to show that a delete leaves other rows
        // untouched.
        db.addContact(new ContactData("Asha", "9123456789", "/sdcard/asha.jpg"));

        assertEquals("Asha", db.getContact("9123456789").getName());
        // An unknown number yields null rather than a row.
        assertNull(db.getContact("1111111111"));
        db.deleteContact("9123456789");
        assertNull(db.getContact("9123456789"));
        assertEquals("/sdcard/ravi.jpg", db.getContact("9876543210").getVideoPath());
    }
}
