/*
 * Robolectric tests for the invoice list (proviewInvoice) and the item search (SearchItems). They
 * cover the popup menu on each row, deletion with confirmation, and the PDF each screen writes and
 * opens. Every test starts from three seeded invoices with known lines, totals and local times,
 * and reads rows by building each adapter view and reading its views by id. Both screens share the
 * same search box and add button ids, so one helper searches either. Other helpers open a row's
 * PopupMenu with a simulated item click and fire a menu item through the Robolectric shadow.
 */
package com.teltatra.gmail.latestInvoices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.teltatra.gmail.latestInvoices.Activites.AddInvoice;
import com.teltatra.gmail.latestInvoices.Activites.SearchItems;
import com.teltatra.gmail.latestInvoices.Activites.ShowPic;
import com.teltatra.gmail.latestInvoices.Activites.proviewInvoice;
import com.teltatra.gmail.latestInvoices.utils.InvoiceDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The invoice list and its search, delete, the PDF, and the item search. */
@RunWith(RobolectricTestRunner.class)
public class ListAndSearchTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private InvoiceDatabase db;
    /**
     * These are local times: March 2 at 09:30 and March 5 at 18:30. Month 2 is March because
     * Calendar months start at 0.
     */
    private final long march2 = millis(2024, 2, 2, 9), march5 = millis(2024, 2, 5, 18);

    private static long millis(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time's seconds and milliseconds, so the result is an exact
        // minute.
        c.clear();
        c.set(year, month, day, hour, 30);
        return c.getTimeInMillis();
    }

    /** Invoice 1: Ali on March 2 with a picture; 2: Omar on March 5; 3: Ali on March 5. */
    @Before
    public void threeInvoicesBehindPackageCheck() throws Exception {
        // FileProvider keeps each authority's roots for the life of the process, while every test
        // here gets new app folders.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        AppTestSupport.startApp();
        AppTestSupport.passPackageCheck(context);
        db = new InvoiceDatabase(context);
        db.updateSpare1("Nile Trading");
        db.updateSpare2("12 Port St");
        // The totals are given directly as 13, 8 and 4, matching each invoice's lines: 2x5 + 1x3,
        // 1x8 and 4x1.
        db.insertInvoice("Ali", march2 + "", "13", "0");
        db.insertBuy("Tea", "2", "5", "1", "0");
        db.insertBuy("Rice", "1", "3", "1", "0");
        // Marks invoice 1 as having a picture, which drives the attach icon and the show-picture
        // menu entry.
        db.updateInvoicePhoto("1", "1");
        db.insertInvoice("Omar", march5 + "", "8", "0");
        db.insertBuy("Tea", "1", "8", "2", "0");
        // One minute after invoice 2 and on the same day, so the order within a day can be
        // checked.
        db.insertInvoice("Ali", (march5 + 60000) + "", "4", "0");
        db.insertBuy("Salt", "4", "1", "3", "0");
        // The traders are added as lookup rows by hand because these invoices bypass the invoice
        // screen.
        db.insertTagerRow("Ali");
        db.insertTagerRow("Omar");
    }

    private static ArrayList<String> rows(Activity screen, int... ids) {
        ListView list = screen.findViewById(R.id.list_id);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a fresh row for each position, so rows can be
            // read without the list being laid out.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            // Joins the chosen views' texts with single spaces, in the order the ids are given.
            for (int id : ids) text.append(id == ids[0] ? "" : " ").append(InvoiceScreenTest.text(row, id));
            rows.add(text.toString());
        }
        return rows;
    }

    private static ArrayList<String> invoiceRows(proviewInvoice screen) {
        return rows(screen, R.id.name_id, R.id.invoiceNo_id, R.id.date_id, R.id.total_id);
    }

    private static void search(Activity screen, String text) {
        ((AutoCompleteTextView) screen.findViewById(R.id.item_auto_id)).setText(text);
        screen.findViewById(R.id.add_id).performClick();
    }

    /** Clearing the box reloads on a background thread that posts back to the main thread. */
    private static void clearAndReload(proviewInvoice screen, int expected) throws InterruptedException {
        screen.findViewById(R.id.cross_id).performClick();
        // Polls up to 100 times, 50 ms apart, running the posted main-thread work each time until
        // the row count matches. It does not fail on time-out; that is left to the caller's
        // assert.
        for (int i = 0; i < 100 && invoiceRows(screen).size() != expected; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    static PopupMenu openMenu(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.list_id);
        // Passes a freshly built view, with the row as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void choose(PopupMenu menu, int id) {
        // Calls the menu's listener directly with the found item, without showing the menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listShowsRecentInvoicesAndSearchesByNumberTraderAndDate() throws Exception {
        proviewInvoice screen = Robolectric.buildActivity(proviewInvoice.class).setup().get();
        String no = context.getString(R.string.invoNoDot);
        // Newest first: invoice 3 is a minute after invoice 2 on March 5, then invoice 1 from
        // March 2. Totals show with two decimals.
        assertEquals(Arrays.asList("Ali " + no + "3 2024-03-05 4.00", "Omar " + no + "2 2024-03-05 8.00",
                "Ali " + no + "1 2024-03-02 13.00"), invoiceRows(screen));
        ListView list = screen.findViewById(R.id.list_id);
        // Only invoice 1 has a picture, and it is at row 2, so its row shows the attach icon.
        assertEquals(R.drawable.ic_attach_file_black_24, shadowOf(list.getAdapter().getView(2, null, list)
                .findViewById(R.id.photo_id).getBackground()).getCreatedFromResId());
        // A row with a picture offers to show it; a row without one offers to add one.
        assertNotNull(openMenu(screen, 2).getMenu().findItem(R.id.showPic_id));
        assertNotNull(openMenu(screen, 0).getMenu().findItem(R.id.addPic_id));

        search(screen, "2");
        assertEquals(Arrays.asList("Omar " + no + "2 2024-03-05 8.00"), invoiceRows(screen));
        // The cross clears the box and reloads all three rows off the main thread.
        clearAndReload(screen, 3);
        assertEquals(3, invoiceRows(screen).size());

        screen.searchTager(null);
        AutoCompleteTextView box = screen.findViewById(R.id.item_auto_id);
        // After switching to trader search, the box suggests the two trader rows in insertion
        // order.
        assertEquals(2, box.getAdapter().getCount());
        assertEquals("Omar", box.getAdapter().getItem(1));
        search(screen, "Ali");
        // The trader search lists both of that trader's invoices, 3 then 1, newest first.
        assertEquals(Arrays.asList(no + "3", no + "1"), rows(screen, R.id.invoiceNo_id));

        screen.searchDate(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2024, 2, 5);
        dialog.findViewById(R.id.bOk).performClick();
        // The picked date is written into the box as yyyy-MM-dd and the search runs at once,
        // without the button.
        assertEquals("2024-03-05", box.getText().toString());
        assertEquals(Arrays.asList("Ali " + no + "3 2024-03-05 4.00", "Omar " + no + "2 2024-03-05 8.00"), invoiceRows(screen));
    }

    @Test
    public void dateSearchTakesTheWholeLocalDayAndNothingOfTheNext() {
        // Calendar month 5 is June; taking 30 minutes off the 00:30 that millis builds gives local
        // midnight.
        long dayStart = millis(2024, 5, 1, 0) - 30 * 60000;
        db.insertInvoice("First", dayStart + "", "1", "0");
        // 86399999 ms after midnight is the last millisecond of that 24-hour day, 86400000 is the
        // next midnight, and -1 is the last millisecond of the day before.
        db.insertInvoice("Last", (dayStart + 86399999) + "", "1", "0");
        db.insertInvoice("Next", (dayStart + 86400000) + "", "1", "0");
        db.insertInvoice("Before", (dayStart - 1) + "", "1", "0");
        ArrayList<String> found = new ArrayList<>();
        // Asks with noon of that day; only the two rows inside the day are expected, latest first.
        for (com.teltatra.gmail.latestInvoices.adapters.InvoiceRecord r : db.getInvoicesForDay((dayStart + 43200000) + "")) found.add(r.tager);
        assertEquals(Arrays.asList("Last", "First"), found);
    }

    @Test
    public void traderAndItemNamesWithQuotesAreFound() {
        db.insertInvoice("O'Neil", march2 + "", "2", "0");
        // The new invoice is the fourth, so its number is 4, and the buy is attached to it by that
        // id.
        db.insertBuy("Baker's flour", "1", "2", "4", "0");
        // The test expects names that contain an apostrophe to be found by both lookups.
        assertEquals("4", db.getInvoicesByTager("O'Neil").get(0).invoiceNo);
        assertEquals("O'Neil", db.getBuysByItem("Baker's flour").get(0).name);
    }

    @Test
    public void emptyBoxAndNoMatchShowTheirMessages() throws Exception {
        proviewInvoice screen = Robolectric.buildActivity(proviewInvoice.class).setup().get();
        // An empty box shows a prompt instead of searching.
        search(screen, "");
        assertEquals(context.getString(R.string.interSearchWord), toast());
        search(screen, "99");
        assertEquals(context.getString(R.string.noInvoNo), toast());
        screen.searchTager(null);
        search(screen, "Nobody");
        assertEquals(context.getString(R.string.noInvoVendor), toast());
        screen.searchDate(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2024, 2, 3);
        dialog.findViewById(R.id.bOk).performClick();
        assertEquals(context.getString(R.string.noInvoDate), toast());
        // None of the failed searches removed the three original rows.
        assertEquals(3, invoiceRows(screen).size());
        // The rows still shown are the ones a tap reads.
        choose(openMenu(screen, 0), R.id.show_id);
        // Row 0 is still invoice 3, the newest.
        assertEquals("3", shadowOf(screen).getNextStartedActivity().getStringExtra("invoNo"));
    }

    @Test
    public void deleteAfterConfirmRemovesTheInvoiceItsLinesAndTheRow() {
        proviewInvoice screen = Robolectric.buildActivity(proviewInvoice.class).setup().get();
        choose(openMenu(screen, 2), R.id.delete_id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Closing the confirm dialog cancels the delete, so invoice 1 stays.
        dialog.findViewById(R.id.bClose).performClick();
        assertEquals(1, db.getInvoiceById("1").size());

        choose(openMenu(screen, 2), R.id.delete_id);
        // Confirming deletes invoice 1 with its buy lines and drops its row from the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.bOk).performClick();
        assertTrue(db.getInvoiceById("1").isEmpty());
        assertTrue(db.getBuysByInvoice("1").isEmpty());
        assertEquals(2, invoiceRows(screen).size());
        assertEquals(context.getString(R.string.invoDeleted), toast());
    }

    private String openedPdf(Activity screen) throws Exception {
        Intent view = shadowOf(screen).getNextStartedActivity();
        // The PDF is opened through an ACTION_VIEW intent on a content URI from the app's
        // FileProvider authority, with read permission granted to the viewer.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.example.latestInvoices.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file sits under the app's external Documents folder in invoices/Reports. Its name is
        // the localized invoice string plus the invoice number, 1 here.
        File pdf = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "invoices/Reports/"
                + context.getString(R.string.invoice) + " 1.pdf");
        assertTrue(pdf.exists());
        PdfReader reader = new PdfReader(pdf.getPath());
        // iText's extractor returns the first page's text, which the tests then search for
        // expected parts.
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        return text;
    }

    @Test
    public void pdfFromTheListIsWrittenLeftToRightAndOpened() throws Exception {
        proviewInvoice screen = Robolectric.buildActivity(proviewInvoice.class).setup().get();
        // Row 2 is invoice 1, the one with two lines.
        choose(openMenu(screen, 2), R.id.pdf_id);
        String text = openedPdf(screen);
        for (String part : new String[]{"Nile Trading", "12 Port St", "Ali", "2024-03-02", "Tea", "Rice", "10.00", "13.00", "Page 1 of 1"})
            assertTrue(part + " in " + text, text.contains(part));
        // A line reads number, item, quantity, cost, then quantity times cost: 1 Tea 2 5 10.00.
        assertTrue(text, text.contains("1 Tea 2 5 10.00"));
    }

    @Test
    @Config(qualifiers = "ar")
    public void pdfFromItemSearchIsWrittenRightToLeftAndOpened() throws Exception {
        SearchItems screen = Robolectric.buildActivity(SearchItems.class).setup().get();
        // Rice appears only in invoice 1, so row 0 of the item search is that invoice.
        search(screen, "Rice");
        choose(openMenu(screen, 0), R.id.pdf_id);
        String text = openedPdf(screen);
        // The same line comes out reversed, 10.00 5 2 Tea 1, because the extractor reads the
        // right-to-left table.
        assertTrue(text, text.contains("10.00 5 2 Tea 1"));
        for (String part : new String[]{"Nile Trading", "Ali", "2024-03-02", "Tea", "Rice", "13.00", "Page 1 of 1"})
            assertTrue(part + " in " + text, text.contains(part));
    }

    @Test
    public void itemSearchListsEveryPurchaseAndEditsOne() {
        SearchItems screen = Robolectric.buildActivity(SearchItems.class).setup().get();
        search(screen, "");
        assertEquals(context.getString(R.string.interItem), toast());
        search(screen, "Sugar");
        assertEquals(context.getString(R.string.no_invoiceForItem), toast());

        // Tea was bought in invoices 2 and 1. Each row shows trader, date, number, quantity and
        // cost, newest first.
        search(screen, "Tea");
        String no = context.getString(R.string.invoNoDot);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.li_lay2).getVisibility());
        int[] columns = {R.id.textView, R.id.date_id, R.id.invoiceNo_id, R.id.textView1, R.id.textView2};
        assertEquals(Arrays.asList("Omar 2024-03-05 " + no + "2 1 8", "Ali 2024-03-02 " + no + "1 2 5"), rows(screen, columns));
        // Invoice 2 has no picture, so its menu lacks the show-picture entry.
        assertNull(openMenu(screen, 0).getMenu().findItem(R.id.showPic_id));

        // Row 1 is invoice 1, which has a picture, so choosing the entry starts ShowPic.
        choose(openMenu(screen, 1), R.id.showPic_id);
        Intent picture = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowPic.class.getName(), picture.getComponent().getClassName());
        choose(openMenu(screen, 1), R.id.show_id);
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddInvoice.class.getName(), show.getComponent().getClassName());
        // Show opens AddInvoice read-only for that invoice, through the same page and invoNo
        // extras the invoice list uses.
        assertEquals("show 1", show.getStringExtra("page") + " " + show.getStringExtra("invoNo"));

        choose(openMenu(screen, 1), R.id.edit_id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_qu_id)).setText("3");
        // Changing Tea's quantity from 2 to 3 in invoice 1 raises its total from 13 to 3x5 + 1x3 =
        // 18, stored without decimals.
        dialog.findViewById(R.id.bOk).performClick();
        assertEquals("Ali 2024-03-02 " + no + "1 3 5", rows(screen, columns).get(1));
        assertEquals("18", db.getInvoiceById("1").get(0).total);
        assertEquals("3", db.getBuysByInvoice("1").get(0).quantity);
        assertFalse(dialog.isShowing());

        // A search that finds nothing leaves the rows shown, and a tap reads them.
        search(screen, "Sugar");
        // Row 1 still belongs to invoice 1.
        choose(openMenu(screen, 1), R.id.show_id);
        assertEquals("1", shadowOf(screen).getNextStartedActivity().getStringExtra("invoNo"));
    }
}
