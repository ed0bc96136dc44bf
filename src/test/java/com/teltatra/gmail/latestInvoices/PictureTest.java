/*
 * Tests attaching, showing, replacing and deleting invoice pictures. The setup starts the app,
 * passes the package check, registers the in-memory media store provider under
 * MediaStore.AUTHORITY, grants read permission and opens the database. Pictures are written as
 * small PNGs through the content resolver. stored() finds them the way the app does: it lists rows
 * in FOLDER whose TITLE is the invoice number, then decodes each one. Screens ask for pictures
 * through activity-for-result requests, and deliver() answers the next pending request. A test
 * must therefore click through to the request, using choose() on the latest dialog, before it
 * delivers.
 */
package com.teltatra.gmail.latestInvoices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.teltatra.gmail.latestInvoices.Activites.AddInvoice;
import com.teltatra.gmail.latestInvoices.Activites.ShowPic;
import com.teltatra.gmail.latestInvoices.utils.InvoiceDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import mediastore.MediaStoreProvider;

/** An invoice's picture is attached, shown, added or changed, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    /**
     * stored() compares RELATIVE_PATH to this exact string, trailing slash included, because the
     * stub's selection is a plain string equality.
     */
    private static final String FOLDER = Environment.DIRECTORY_DOCUMENTS + "/invoices/invoice images/";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private InvoiceDatabase db;

    @Before
    public void hostWithMediaStoreBehindPackageCheck() throws Exception {
        AppTestSupport.startApp();
        AppTestSupport.passPackageCheck(app);
        // This must run before any picture is written or read, since every resolver call to the
        // media authority goes to this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        db = new InvoiceDatabase(app);
    }

    /** What a camera or another app does: writes a picture to the uri. */
    private void writePicture(Uri uri) throws Exception {
        OutputStream out = resolver.openOutputStream(uri);
        // Quality 100 is ignored for PNG. The 8x4 size is never checked, because showsPicture only
        // tests whether a bitmap is present.
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private Uri galleryPicture() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "shot.png");
        // No RELATIVE_PATH is given, so the stub files this row under Pictures/ with TITLE "shot".
        // A gallery pick therefore never counts as an invoice's stored picture until the app
        // copies it into FOLDER.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        writePicture(uri);
        return uri;
    }

    /** Media ids of the pictures stored for an invoice, found as the app finds them: by TITLE. */
    private ArrayList<String> stored(String invoiceNo) throws Exception {
        Uri files = MediaStore.Files.getContentUri("external");
        // Selects only rows in FOLDER. The TITLE check below then skips other invoices; for
        // example, a file "1.png" has TITLE "1" and so belongs to invoice "1".
        Cursor c = resolver.query(files, null, MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{FOLDER}, null);
        ArrayList<String> ids = new ArrayList<>();
        while (c.moveToNext()) {
            if (!c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)).equals(invoiceNo)) continue;
            String id = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            InputStream in = resolver.openInputStream(Uri.withAppendedPath(files, id));
            // Each row's file must decode, so an empty or half-written file fails the test instead
            // of being counted.
            assertTrue(BitmapFactory.decodeStream(in) != null);
            in.close();
            ids.add(id);
        }
        c.close();
        return ids;
    }

    /** Robolectric decodes every media store picture to the same size, so only its presence shows. */
    private static boolean showsPicture(Activity screen, int id) {
        // True only when the view holds a BitmapDrawable; any other drawable, or none, counts as
        // no picture.
        return ((ImageView) screen.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    private static void deliver(Activity screen, int resultCode, Intent data) {
        // This call removes the pending request, so a second deliver() without a new request gets
        // null and fails.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(asked.intent, resultCode, data);
    }

    private static void choose(int option) {
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /**
     * Builds the state a saved invoice with a picture leaves behind: invoice row, one buy, the
     * photo mark and a file "1.png" in FOLDER (TITLE "1"). On a fresh database the invoice is
     * expected to get id "1".
     */
    private void invoiceWithPicture() throws Exception {
        db.insertInvoice("Ali", "1710000000000", "6", "0");
        db.insertBuy("Tea", "2", "3", "1", "0");
        db.updateInvoicePhoto("1", "1");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "1.png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, FOLDER);
        writePicture(resolver.insert(MediaStore.Files.getContentUri("external"), values));
    }

    /**
     * Fills in a new invoice, opens the attach chooser and picks the option. The gallery or camera
     * request is left pending for deliver().
     */
    private AddInvoice newInvoiceWithAttachment(int option) throws Exception {
        AddInvoice screen = InvoiceScreenTest.open("add", null);
        InvoiceScreenTest.type(screen, R.id.autoTager_id, "Ali");
        InvoiceScreenTest.addItem(screen, "Tea", "2", "3");
        screen.findViewById(R.id.attach_id).performClick();
        choose(option);
        return screen;
    }

    @Test
    public void pictureFromTheGalleryIsAttachedAndSavedWithTheInvoice() throws Exception {
        AddInvoice screen = newInvoiceWithAttachment(R.id.layout_gallery);
        // Nothing is stored before the result is delivered and the invoice is saved.
        assertTrue(stored("1").isEmpty());
        deliver(screen, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
        assertTrue(showsPicture(screen, R.id.attach_id));
        screen.findViewById(R.id.save_id).performClick();
        assertEquals("1", db.getInvoicePhoto("1"));
        assertEquals(1, stored("1").size());
    }

    @Test
    public void pictureFromTheCameraIsAttachedAndSavedWithTheInvoice() throws Exception {
        AddInvoice screen = newInvoiceWithAttachment(R.id.layout_camera);
        // peek leaves the request pending, so deliver() below can still answer it.
        Intent camera = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test plays the camera: it writes into the uri the app passed as EXTRA_OUTPUT and
        // returns no data Intent.
        writePicture(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        deliver(screen, Activity.RESULT_OK, null);
        assertTrue(showsPicture(screen, R.id.attach_id));
        screen.findViewById(R.id.save_id).performClick();
        assertEquals("1", db.getInvoicePhoto("1"));
        assertEquals(1, stored("1").size());
    }

    @Test
    public void listMenuOpensTheStoredPicture() throws Exception {
        invoiceWithPicture();
        // Opens the menu of the list's first row, which is invoice 1 built above.
        Activity list = Robolectric.buildActivity(com.teltatra.gmail.latestInvoices.Activites.proviewInvoice.class).setup().get();
        ListAndSearchTest.choose(ListAndSearchTest.openMenu(list, 0), R.id.showPic_id);
        Intent show = shadowOf(list).getNextStartedActivity();
        // Both extras are joined so that one assert checks invoNo "1" and showAdd "show".
        assertEquals("1 show", show.getStringExtra("invoNo") + " " + show.getStringExtra("showAdd"));
        ShowPic screen = Robolectric.buildActivity(ShowPic.class, show).setup().get();
        assertTrue(showsPicture(screen, R.id.image_id));
    }

    @Test
    public void addModeStoresANewPictureThenReplacesIt() throws Exception {
        db.insertInvoice("Ali", "1710000000000", "6", "0");
        Intent add = new Intent(app, ShowPic.class).putExtra("invoNo", "1").putExtra("showAdd", "add");
        ArrayList<String> before = new ArrayList<>();
        // Two rounds in add mode. Each gallery pick gets a new media id, so a changed id list that
        // still holds one entry shows the old picture was replaced, not kept. before starts empty,
        // so the first round simply checks that one picture appeared.
        for (int time = 0; time < 2; time++) {
            ShowPic screen = Robolectric.buildActivity(ShowPic.class, add).setup().get();
            choose(R.id.layout_gallery);
            deliver(screen, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
            assertTrue(showsPicture(screen, R.id.image_id));
            ArrayList<String> now = stored("1");
            assertEquals(1, now.size());
            assertTrue(!now.equals(before));
            before = now;
            assertEquals("1", db.getInvoicePhoto("1"));
        }
    }

    @Test
    public void deleteAfterConfirmRemovesThePictureAndTheMark() throws Exception {
        invoiceWithPicture();
        Intent show = new Intent(app, ShowPic.class).putExtra("invoNo", "1").putExtra("showAdd", "show");
        ShowPic screen = Robolectric.buildActivity(ShowPic.class, show).setup().get();
        // Calls the click handler directly with a null view, which opens the confirmation dialog
        // answered below.
        screen.deletePic(null);
        choose(R.id.bOk);
        assertTrue(stored("1").isEmpty());
        assertNull(db.getInvoicePhoto("1"));
        // Deleting also clears the invoice's picFlag back to "0".
        assertEquals("0", db.getInvoiceById("1").get(0).picFlag);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editingAnInvoiceWithAPictureLoadsIt() throws Exception {
        invoiceWithPicture();
        AddInvoice screen = InvoiceScreenTest.open("edit", "1");
        assertTrue(showsPicture(screen, R.id.attach_id));
    }
}
