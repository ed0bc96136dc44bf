/*
 * Tests the app's start-up against its database file invoiceDb.db: the splash hand-over after two
 * seconds, first-start seeding of the details table, and the upgrade of a hand-built version-1
 * table1 into invoices, buys, items and traders. It also checks that company details are saved and
 * prefilled. count() opens a fresh InvoiceDatabase for each query, so it sees whatever the app has
 * written.
 */
package com.teltatra.gmail.latestInvoices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.teltatra.gmail.latestInvoices.Activites.MainActivity;
import com.teltatra.gmail.latestInvoices.Activites.Spalsh_screen;
import com.teltatra.gmail.latestInvoices.utils.InvoiceDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

/** Start, upgrade from a version-1 database, company details. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private long count(String sql) {
        // A count(*) query always returns exactly one row, so reading column 0 of the first row
        // cannot miss.
        Cursor c = new InvoiceDatabase(context).getReadableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    @Test
    public void splashHandsOverAfterTwoSecondsAndFirstStartSeedsDetails() throws Exception {
        long start = System.currentTimeMillis();
        Spalsh_screen splash = Robolectric.buildActivity(Spalsh_screen.class).setup().get();
        // Right after setup nothing has been started yet; the hand-over only comes after the
        // delay.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = AppTestSupport.nextStartedActivity(splash);
        // At least 2000 ms of wall time must pass between building the splash and the MainActivity
        // intent.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Robolectric.buildActivity(MainActivity.class, next).setup();
        // The first start of MainActivity seeds 20 details rows and creates no invoices.
        assertEquals(20, count("select count(*) from details"));
        assertTrue(new InvoiceDatabase(context).hasDetails());
        assertEquals(0, count("select count(*) from invoices"));
    }

    private void versionOneDatabase(String[][] rows) {
        // Writes the file under the name the app opens, before the app starts, so its helper finds
        // version 1 and upgrades it.
        File file = context.getDatabasePath("invoiceDb.db");
        // The databases folder may not exist yet on a fresh Robolectric application.
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("create table table1 (id INTEGER PRIMARY KEY AUTOINCREMENT , tagerNameDb TEXT , dateDb TEXT , itemDb TEXT , quantatyDb TEXT , costDb TEXT )");
        for (String[] r : rows)
            v1.execSQL("insert into table1 (tagerNameDb,dateDb,itemDb,quantatyDb,costDb) values (?,?,?,?,?)", r);
        // Without version 1 the helper would not treat this file as an old database to upgrade.
        v1.setVersion(1);
        v1.close();
    }

    @Test
    public void versionOneTableBecomesInvoicesBuysItemsAndTradersOnce() throws Exception {
        versionOneDatabase(new String[][]{{"Omar", "2024-03-02", "Tea", "2", "5"}, {"Ali", "2024-03-01", "Rice", "1", "3"},
                {"Ali", "2024-03-01", "Tea", "2", "5"}, {"Ali", "2024-03-05", "Rice", "4", "3"}});

        AppTestSupport.startApp();
        InvoiceDatabase db = new InvoiceDatabase(context);
        // Ali 03-01 is invoice 1 (two lines), Ali 03-05 is 2, Omar 03-02 is 3.
        assertEquals("13", db.getInvoiceById("1").get(0).total);
        assertEquals("Ali", db.getInvoiceById("2").get(0).tager);
        assertEquals("2024-03-05", db.getInvoiceById("2").get(0).date);
        assertEquals("Omar", db.getInvoiceById("3").get(0).tager);
        assertEquals(2, db.getBuysByInvoice("1").size());
        assertEquals("4", db.getBuysByInvoice("2").get(0).quantity);
        assertEquals("Tea", db.getBuysByInvoice("3").get(0).itemName);
        // Ali appears in three rows but is listed once.
        assertEquals(Arrays.asList("Ali", "Omar"), db.getTagerNames());
        assertEquals(2, db.getItemNames().size());
        assertEquals("5", db.getItemCost("Tea"));

        // A second start must not migrate again: the four old rows stay as 4 buys in 3 invoices.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, count("select count(*) from invoices"));
        assertEquals(4, count("select count(*) from buys"));
        assertEquals(2, count("select count(*) from tagers"));
        assertEquals(2, count("select count(*) from items"));
    }

    @Test
    public void versionOneDateThatDoesNotParseEndsTheMigrationWithoutStoppingTheStart() throws Exception {
        versionOneDatabase(new String[][]{{"Ali", "2024-03-01", "Rice", "1", "3"}, {"Omar", "02/03/2024", "Tea", "2", "5"}});
        AppTestSupport.startApp();
        // Ali's row, which comes before the unparseable "02/03/2024" row, is migrated; Omar's row
        // yields no invoice, yet startApp still completes.
        assertEquals(1, count("select count(*) from invoices"));
        assertEquals("Ali", new InvoiceDatabase(context).getInvoiceById("1").get(0).tager);
    }

    @Test
    public void splashRecreatedDuringItsDelayHandsOverOnce() throws Exception {
        ActivityController<Spalsh_screen> splash = Robolectric.buildActivity(Spalsh_screen.class).setup();
        // Recreating during the delay must not lead to a second MainActivity start.
        splash.recreate();
        Intent next = AppTestSupport.nextStartedActivity(splash.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Waits half a second more before checking that no second start followed the first.
        Thread.sleep(500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void companyDetailsAreSavedPrefilledAndReadForThePdfHeader() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        ((EditText) main.findViewById(R.id.companyName_id)).setText("Nile Trading");
        ((EditText) main.findViewById(R.id.companyAddress_id)).setText("12 Port St");
        ((EditText) main.findViewById(R.id.companyPhone_id)).setText("0100");
        main.findViewById(R.id.saveDetails_id).performClick();

        // Saving writes the three fields into what getSpare1To3 returns, in the order name,
        // address, phone.
        assertEquals(Arrays.asList("Nile Trading", "12 Port St", "0100"), new InvoiceDatabase(context).getSpare1To3());
        // A new MainActivity fills the address field from the saved details.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("12 Port St", ((EditText) again.findViewById(R.id.companyAddress_id)).getText().toString());
    }
}
