/*
 * Robolectric tests that drive AddInvoice through its views in add, show and edit modes and check
 * the result both on screen and in InvoiceDatabase. Each test first starts the app so the details
 * rows exist, then sets the package-name value, then opens a fresh database helper. Static helpers
 * type into fields, add a line through addBt, read list rows as name quantity x cost, and swipe a
 * row with synthetic touch events. saveInvoice writes an invoice straight to the database to seed
 * the show and edit tests.
 */
package com.teltatra.gmail.latestInvoices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltatra.gmail.latestInvoices.Activites.AddInvoice;
import com.teltatra.gmail.latestInvoices.adapters.InvoiceItem;
import com.teltatra.gmail.latestInvoices.adapters.InvoiceRecord;
import com.teltatra.gmail.latestInvoices.utils.InvoiceDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The invoice screen adds, shows and edits invoices and their line items. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private InvoiceDatabase db;

    @Before
    public void startBehindPackageCheck() throws Exception {
        // Order matters here: startApp creates the details rows that passPackageCheck updates.
        AppTestSupport.startApp();
        AppTestSupport.passPackageCheck(context);
        db = new InvoiceDatabase(context);
    }

    /**
     * invoiceNo may be null, as in add mode; the extra is then present with a null value.
     */
    static AddInvoice open(String page, String invoiceNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddInvoice.class);
        intent.putExtra("page", page);
        intent.putExtra("invoNo", invoiceNo);
        return Robolectric.buildActivity(AddInvoice.class, intent).setup().get();
    }

    static void type(AddInvoice screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void addItem(AddInvoice screen, String item, String quantity, String cost) {
        type(screen, R.id.autoItem_id, item);
        type(screen, R.id.quIn_id, quantity);
        type(screen, R.id.costIn_id, cost);
        // Calls the button handler directly with a null View instead of clicking, so it adds
        // whatever the three fields hold.
        screen.addBt(null);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Reads adapter items rather than rendered views, so it gives the order of the screen's data
     * whether or not the rows are laid out.
     */
    static ArrayList<String> rows(AddInvoice screen) {
        ListView list = screen.findViewById(R.id.list_id);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            InvoiceItem item = (InvoiceItem) list.getAdapter().getItem(i);
            rows.add(item.itemName + " " + item.quantity + "x" + item.cost);
        }
        return rows;
    }

    static void swipe(AddInvoice screen, int row, float distance) {
        ListView list = screen.findViewById(R.id.list_id);
        // The list is laid out first so that getChildAt returns a row. row is a child index, which
        // equals the position only while the list is scrolled to the top.
        ShadowLooper.idleMainLooper();
        View child = list.getChildAt(row);
        float x = list.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Each step is {action, multiplier}: down at the row's centre, then move and up both at x
        // plus distance, all with the same time stamp. distance must be larger than the touch slop
        // for the move to count as a swipe.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], x + step[1] * distance, y, 0));
    }

    /**
     * items is a flat list of name, quantity and cost triples; a length that is not a multiple of
     * three throws ArrayIndexOutOfBoundsException. The invoice is inserted with total 0 and then
     * given the summed total: Tea 2x5 plus Rice 1x3 gives 13.
     */
    static long saveInvoice(String trader, String... items) {
        InvoiceDatabase db = new InvoiceDatabase(RuntimeEnvironment.getApplication());
        db.insertInvoice(trader, "1710000000000", "0", "0");
        // The lines are attached to the largest invoice id, which is the one just inserted as long
        // as nothing else inserts in between.
        String id = db.getMaxInvoiceId() + "";
        double total = 0;
        for (int i = 0; i < items.length; i += 3) {
            db.insertBuy(items[i], items[i + 1], items[i + 2], id, "0");
            total += Double.parseDouble(items[i + 1]) * Double.parseDouble(items[i + 2]);
        }
        db.updateInvoiceTotal(id, total);
        return Long.parseLong(id);
    }

    @Test
    public void newInvoiceIsSavedWithTraderDateItemsAndTotalThenTheScreenClears() {
        // Seeds a known item with cost 4.5, so the test can check that picking it from the
        // suggestions fills the cost field.
        db.insertItemRow("Tea", "4.5");
        AddInvoice screen = open("add", null);
        type(screen, R.id.autoTager_id, "Ali");
        screen.dateOnClick(null);
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dateDialog.findViewById(R.id.datePicker)).updateDate(2024, 2, 5);
        dateDialog.findViewById(R.id.bOk).performClick();
        assertEquals("2024-03-05", text(screen, R.id.date_id));

        type(screen, R.id.autoItem_id, "Tea");
        ((android.widget.AutoCompleteTextView) screen.findViewById(R.id.autoItem_id)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("4.5", text(screen, R.id.costIn_id));
        type(screen, R.id.quIn_id, "2");
        type(screen, R.id.costIn_id, "5");
        ((EditText) screen.findViewById(R.id.costIn_id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        addItem(screen, "Rice", "1", "3");
        assertEquals(Arrays.asList("Rice 1x3", "Tea 2x5"), rows(screen));
        // The total is 2x5 + 1x3 = 13, shown with two decimals.
        assertEquals("13.00", text(screen, R.id.total_id));

        // Saves by clicking the save view; the database holds no invoices yet, so the test expects
        // this one to get id 1.
        screen.findViewById(R.id.save_id).performClick();
        assertEquals(context.getString(R.string.invoceSaved), ShadowToast.getTextOfLatestToast());
        InvoiceRecord saved = db.getInvoiceById("1").get(0);
        assertEquals("Ali 2024-03-05 13.00", saved.tager + " " + saved.date + " " + saved.total);
        assertEquals(2, db.getBuysByInvoice("1").size());
        // The trader and both item names become lookup rows. Tea's stored cost follows the last
        // entered 5, not the seeded 4.5.
        assertEquals(Arrays.asList("Ali"), db.getTagerNames());
        assertEquals(Arrays.asList("Tea", "Rice"), db.getItemNames());
        assertEquals("5", db.getItemCost("Tea"));
        // In add mode the screen stays open after saving and empties itself for the next invoice.
        assertEquals(0, rows(screen).size());
        assertEquals("", text(screen, R.id.autoTager_id));
    }

    @Test
    public void emptyOrRepeatedInputShowsItsMessageAndWritesNothing() {
        AddInvoice screen = open("add", null);
        // Each case blanks one of name, quantity and cost, and names the string resource whose
        // toast must follow; the resource is looked up by name through getIdentifier.
        String[][] cases = {{"", "1", "2", "inItemName"}, {"Tea", "", "2", "inQu"}, {"Tea", "1", "", "inCost"}};
        for (String[] c : cases) {
            addItem(screen, c[0], c[1], c[2]);
            assertEquals(context.getString(context.getResources().getIdentifier(c[3], "string", context.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        // Both the trader and the lines are missing here, and the no-lines message is the one
        // expected.
        screen.saveBt(null);
        assertEquals(context.getString(R.string.addItemFirst), ShadowToast.getTextOfLatestToast());
        addItem(screen, "Tea", "1", "2");
        // A second line for an item already listed is refused, and the first line is kept
        // unchanged.
        addItem(screen, "Tea", "3", "4");
        assertEquals(context.getString(R.string.itemAddBefor), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Tea 1x2"), rows(screen));
        // The test expects a lone dot as the quantity to be accepted and shown as 0.
        addItem(screen, "Salt", ".", "2");
        assertEquals("Salt 0x2", rows(screen).get(0));
        screen.saveBt(null);
        assertEquals(context.getString(R.string.interTager), ShadowToast.getTextOfLatestToast());
        // A max id of 0 shows that no refused save wrote an invoice row.
        assertEquals(0, db.getMaxInvoiceId());
    }

    @Test
    public void backWithUnsavedItemsNeedsASecondPress() {
        AddInvoice screen = open("add", null);
        addItem(screen, "Tea", "1", "2");
        screen.onBackPressed();
        // isFinishing stays false after the first press, which shows the warning consumed it.
        assertFalse(screen.isFinishing());
        assertEquals(context.getString(R.string.exitWithoutSave), ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tappingARowChangesItsQuantityAndCostAndSwipingDeletesIt() {
        AddInvoice screen = open("add", null);
        addItem(screen, "Tea", "2", "5");
        addItem(screen, "Rice", "1", "3");
        ListView list = screen.findViewById(R.id.list_id);
        // Child 1 is Tea, because Rice is listed first; the dialog shows that line's name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tea", text(dialog.getWindow().getDecorView(), R.id.showItemName_id));
        ((EditText) dialog.findViewById(R.id.input_qu_id)).setText("3");
        dialog.findViewById(R.id.bOk).performClick();
        assertEquals(Arrays.asList("Rice 1x3", "Tea 3x5"), rows(screen));
        // Tea is now 3x5 = 15, plus Rice 1x3, which gives 18.
        assertEquals("18.00", text(screen, R.id.total_id));

        // A 20 px drag is far short of a third of the list width, so both rows stay.
        swipe(screen, 0, 20);
        assertEquals(2, rows(screen).size());
        // A drag of 0.6 of the width passes the one-third threshold and removes row 0, Rice, which
        // takes its 3 off the total.
        swipe(screen, 0, list.getWidth() * 0.6f);
        assertEquals(Arrays.asList("Tea 3x5"), rows(screen));
        assertEquals("15.00", text(screen, R.id.total_id));
    }

    @Test
    public void showModeShowsTheStoredInvoiceReadOnly() {
        long id = saveInvoice("Omar", "Tea", "2", "5", "Rice", "1", "3");
        AddInvoice screen = open("show", id + "");
        assertEquals("Omar", text(screen, R.id.tagerText_id));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tagerText_id).getVisibility());
        // The date is compared with what the database gives for the stored millis, so the test
        // does not depend on the device time zone.
        assertEquals(db.getInvoiceById(id + "").get(0).date, text(screen, R.id.date_id));
        assertEquals(Arrays.asList("Rice 1x3", "Tea 2x5"), rows(screen));
        assertEquals("13.00", text(screen, R.id.total_id));
        // Show mode disables saving and the date picker, and shows the trader in a separate text
        // view instead of the editable box.
        assertFalse(screen.findViewById(R.id.save_id).isEnabled());
        assertFalse(screen.findViewById(R.id.date_id).isEnabled());
    }

    @Test
    public void editWritesAddedChangedAndSwipedItemsTraderAndDateBack() {
        long id = saveInvoice("Omar", "Salt", "1", "1", "Tea", "2", "5", "Rice", "1", "3");
        AddInvoice screen = open("edit", id + "");
        assertEquals("Omar", text(screen, R.id.autoTager_id));
        type(screen, R.id.autoTager_id, "Ali");
        screen.dateOnClick(null);
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dateDialog.findViewById(R.id.datePicker)).updateDate(2024, 0, 9);
        dateDialog.findViewById(R.id.bOk).performClick();
        ListView list = screen.findViewById(R.id.list_id);
        // Child 0 is the first row shown. The saved result, Rice 1x4, shows that this row is Rice
        // and that its cost changes from 3 to 4.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_sellCost_id)).setText("4");
        dialog.findViewById(R.id.bOk).performClick();
        // The first swipe removes Tea at row 1; the second removes Salt, which has moved up into
        // row 1.
        swipe(screen, 1, list.getWidth() * 0.6f);
        swipe(screen, 1, list.getWidth() * 0.6f);
        addItem(screen, "Sugar", "3", "2");
        // Salt can be added again only because its swiped line is gone; otherwise the duplicate
        // check would refuse it.
        addItem(screen, "Salt", "2", "1");

        screen.saveBt(null);
        // Unlike add mode, edit mode closes the screen on save.
        assertTrue(screen.isFinishing());
        InvoiceRecord saved = db.getInvoiceById(id + "").get(0);
        // Rice 1x4 + Sugar 3x2 + Salt 2x1 = 4 + 6 + 2 = 12.
        assertEquals("Ali 2024-01-09 12.00", saved.tager + " " + saved.date + " " + saved.total);
        ArrayList<String> lines = new ArrayList<>();
        for (InvoiceItem item : db.getBuysByInvoice(id + "")) lines.add(item.itemName + " " + item.quantity + "x" + item.cost);
        // The stored lines show the swiped Tea removed and both new lines written under the same
        // invoice id.
        assertEquals(Arrays.asList("Salt 2x1", "Rice 1x4", "Sugar 3x2"), lines);
        assertTrue(db.getTagerNames().contains("Ali"));
    }
}
