/*
 * Renders one stored invoice as an A4 PDF in an invoices/Reports folder, registers the file with
 * the media scanner and hands it to a PDF viewer through a content URI. The constructor loads the
 * company lines once. Each build method then reads the invoice record and its line items from
 * InvoiceDatabase and writes a title, a two-by-two details block, and an item table ending in a
 * totals row. The viewer is launched only when the build did not end in one of the caught
 * exceptions. A private page-event helper draws the company header and a "Page n of N" footer on
 * every page, filling the total into a shared template when the document closes.
 */
package com.teltatra.gmail.latestInvoices.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.teltatra.gmail.latestInvoices.R;
import com.teltatra.gmail.latestInvoices.adapters.InvoiceItem;
import com.teltatra.gmail.latestInvoices.adapters.InvoiceRecord;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds one invoice's PDF from InvoiceDatabase data in one of two column layouts and opens it.
 * layoutDirection only changes header alignment; the caller picks the column layout by which
 * build method it calls.
 */
public class InvoicePdfBuilder {

    /**
     * The activity launches the viewer; the context serves strings, the database, the media
     * scanner and toasts.
     */
    Activity activity;
    Context context;


    int layoutDirection;
    String invoiceNumber;
    InvoiceDatabase store;
    /**
     * Company name, address and phone at indexes 0, 1 and 2, read once in the constructor; the
     * page header needs all three to be present and non-null.
     */
    ArrayList<String> companyInfo;

    /**
     * English symbols keep '.' as the decimal separator and ASCII digits whatever the device
     * locale, so the default font can draw the numeric cells.
     */
    Locale locale = new Locale("en");
    DecimalFormatSymbols numberSymbols = new DecimalFormatSymbols(locale);
    /**
     * At least two and at most three decimals: 12.5 prints as 12.50, 3.14159 as 3.142 and 0 as
     * 0.00.
     */
    DecimalFormat amountFormat = new DecimalFormat("0.00#", numberSymbols);
    /**
     * Drops trailing zeros and keeps up to two decimals: 2.0 prints as 2, 2.5 as 2.5 and 1.234 as
     * 1.23.
     */
    DecimalFormat quantityFormat = new DecimalFormat("0.##", numberSymbols);

    /**
     * Used for every font; with the Identity-H encoding used here the TrueType font can address
     * any Unicode glyph, Arabic included.
     */
    String fontPath = "assets/DejaVuSans.ttf";
    String folderName = "invoices";
    /**
     * The database is opened and the company info is read right away, so company details changed
     * later are not seen by this builder instance.
     */
    public InvoicePdfBuilder(Context context, Activity activity,String invoiceNumber,int layoutDirection) {
        this.invoiceNumber=invoiceNumber;
        this.store = new InvoiceDatabase(context);
        this.context = context;
        this.activity = activity;
        this.layoutDirection=layoutDirection;
        companyInfo=store.getSpare1To3();
    }

    /**
     * Writes the right-to-left layout: columns run total, cost, quantity, item, number from the
     * page's left edge, so a reader starting at the right sees number first.
     */
    public void buildInvoiceRtl() {

        // Labels come from string resources, so column titles follow the app's language.
        String no = context.getString(R.string.no);
        String item = context.getString(R.string.item);
        String qu = context.getString(R.string.qu);
        String cost = context.getString(R.string.cost);
        String total = context.getString(R.string.total);
        String invoiceNoDot = context.getString(R.string.invoNoDot)+" "+invoiceNumber;
        String invoice = context.getString(R.string.invoice)+ " "+invoiceNumber;

        // The name is the localized invoice word plus the number, so building the same invoice
        // again writes to the same file, which FileOutputStream truncates first.
        String pdfFileName = invoice + ".pdf";

        // A4 is 595 by 842 points; margins are left 20, right 20, top 120, bottom 50. The top
        // margin leaves room for the header the page event draws from y 803, and the bottom one
        // for the footer written at y 30.
        Document document = new Document(PageSize.A4, 20, 20, 120, 50);

        File folder;
        // Above Android 10 the app-specific Documents directory is used; older versions write
        // under the shared external storage root.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), folderName);

        } else {
            folder = new File(Environment.getExternalStorageDirectory(), folderName);

        }
        // The result is ignored; if the folders cannot be created, opening the FileOutputStream
        // fails and its exception's toast is shown.
        folder.mkdirs();
        // The final path is base/invoices/Reports/name.pdf.
        File reportsFolder = new File(folder.getPath(), "Reports");
        reportsFolder.mkdirs();
        final File pdfFile = new File(reportsFolder.getPath(), pdfFileName);
        pdfFile.setExecutable(true);
        pdfFile.setReadable(true);
        pdfFile.setWritable(true);
        Font font;
        Font fontBold;
        Font headFont;

        // The stream is closed on every way out, also when building the tables fails.
        try (FileOutputStream pdfStream = new FileOutputStream(pdfFile)) {
            // The writer must be bound and the page event registered before document.open(), so
            // onOpenDocument creates the page-count template before the first onEndPage places it.
            PdfWriter writer = PdfWriter.getInstance(document, pdfStream);
            FooterEvent event = new FooterEvent();
            writer.setPageEvent(event);
            event.setLabel("Hello!");
            document.open();

            // DejaVuSans with Identity-H lets Arabic and Latin text share one font; the numeric
            // cells below pass no font and use iText's default.
            font = FontFactory.getFont(fontPath, "Identity-H", 13);
            fontBold = FontFactory.getFont(fontPath, "Identity-H", 13, Font.BOLD);
            headFont = FontFactory.getFont(fontPath, "Identity-H", 22, Font.BOLD);
            // The invoice must exist, because get(0) on an empty result throws
            // IndexOutOfBoundsException.
            ArrayList<InvoiceRecord> inv = store.getInvoiceByIdRawDate(invoiceNumber);
            String clientName = inv.get(0).tager;

            String toPerson = context.getString(R.string.tagerNameDot)+ clientName;
            String invoiceString = context.getString(R.string.invoice);

            // One-column table holding the centered title; the same cell object is reused
            // afterwards in the details table, carrying its right-to-left run direction and
            // missing border with it.
            PdfPTable table = new PdfPTable(1);
            PdfPCell cell = new PdfPCell();

            // iText shapes and orders Arabic text only in cells with a right-to-left run
            // direction, so cells that may hold Arabic set it.
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.setSpacingAfter(15);

            cell.setPhrase(new Phrase(invoiceString, headFont));
            table.addCell(cell);
            document.add(table);
            // Two columns filled row by row from the left: first an empty cell then the invoice
            // number, then the client then the date.
            PdfPTable secondTable = new PdfPTable(2);
            secondTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            // This empty bold cell fills the corner beside the invoice number.
            cell.setPhrase(new Phrase("", fontBold));
            // In a right-to-left cell ALIGN_RIGHT puts the text at the cell's left edge, so the
            // trader sits at the page's outer edge, mirroring the LTR layout.
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            secondTable.addCell(cell);
            PdfPCell cell2 = new PdfPCell();
            cell2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell2.setPhrase(new Phrase(invoiceNoDot, fontBold));
            secondTable.addCell(cell2);
            cell.setPhrase(new Phrase(toPerson, fontBold));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            secondTable.addCell(cell);
            cell.setPhrase(new Phrase(context.getString(R.string.invoDateDot)+  inv.get(0).date, fontBold));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            secondTable.addCell(cell);

            secondTable.setSpacingAfter(15);
            secondTable.setWidthPercentage(100);
            document.add(secondTable);
            // Widths 4, 4, 3, 9, 2 add up to 22: the item column gets 9/22 of the 555-point body
            // width, about 227 points, and the number column 2/22, about 50.
            PdfPTable buysTable = new PdfPTable(5);
            buysTable.setWidths(new int[]{4, 4, 3, 9, 2});
            buysTable.setWidthPercentage(100);
            // Default-cell settings apply only to cells added as text or phrases; every cell in
            // this table is an explicit PdfPCell with its own settings.
            buysTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            buysTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
            buysTable.getDefaultCell().setMinimumHeight(25);
            // Titles are added in reverse reading order so the table, laid out left to right,
            // reads right to left.
            ArrayList<Object> titlesString = new ArrayList<>();
            titlesString.add(total);
            titlesString.add(cost);
            titlesString.add(qu);
            titlesString.add(item);
            titlesString.add(no);
            // The same blue fills the title row and the grand-total cell.
            BaseColor color = WebColors.getRGBColor("#8db2ce");
            for (int i = 0; i < titlesString.size(); i++) {
                PdfPCell title = new PdfPCell(new Phrase(titlesString.get(i).toString(), font));
                title.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                title.setHorizontalAlignment(Element.ALIGN_CENTER);
                title.setVerticalAlignment(Element.ALIGN_MIDDLE);
                title.setMinimumHeight(25);
                title.setBackgroundColor(color);
                buysTable.addCell(title);
            }
            // Line items of this invoice; an empty list leaves only the title row and the totals
            // row.
            ArrayList<InvoiceItem> buysList = store.getBuysByInvoice(invoiceNumber);
            double totalInvoice;
            // The grand total is taken from the invoice record as stored, not summed from the rows
            // printed above it.
            double allInvoiceTotal = Double.parseDouble(inv.get(0).total);
            // One cell object is given each value in turn and added again; its style stays the
            // same for every data cell.
            PdfPCell entry = new PdfPCell();
            entry.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            entry.setHorizontalAlignment(Element.ALIGN_CENTER);
            entry.setPadding(5);
            entry.setVerticalAlignment(Element.ALIGN_MIDDLE);
            entry.setMinimumHeight(25);
            int currentInvoiceRow = 0;
            // Each pass adds five cells, exactly one row, so the totals row that follows starts on
            // a fresh row.
            while (currentInvoiceRow < buysList.size()) {
                // The line amount is cost times quantity: cost 2.5 and quantity 3 give 7.5,
                // printed as 7.50. Both strings must parse as numbers, or Double.parseDouble
                // throws NumberFormatException.
                totalInvoice = Double.parseDouble(buysList.get(currentInvoiceRow).cost) * Double.parseDouble(buysList.get(currentInvoiceRow).quantity);
                entry.setPhrase(new Phrase(amountFormat.format(totalInvoice)));
                buysTable.addCell(entry);
                // Cost is printed with the quantity format, so a cost of 2.5 shows as 2.5 while
                // its line amount shows as 7.50.
                entry.setPhrase(new Phrase(quantityFormat.format(Double.parseDouble(buysList.get(currentInvoiceRow).cost))));
                buysTable.addCell(entry);

                entry.setPhrase(new Phrase(quantityFormat.format(Double.parseDouble(buysList.get(currentInvoiceRow).quantity))));
                buysTable.addCell(entry);

                entry.setPhrase(new Phrase(buysList.get(currentInvoiceRow).itemName, font));
                buysTable.addCell(entry);

                // Incremented before printing, so the numbering starts at 1 while the list index
                // starts at 0.
                currentInvoiceRow++;
                entry.setPhrase(new Phrase(currentInvoiceRow + ""));
                buysTable.addCell(entry);

            }
            // The totals row fills the five columns as 1 + 2 + 2: the grand total under the total
            // column, the label over cost and quantity, and a blank over item and number.
            PdfPCell totalEntryP = new PdfPCell();
            totalEntryP.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            totalEntryP.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalEntryP.setFixedHeight(20);
            // Fixed at 20 points, while the data rows have a 25-point minimum that can grow.
            totalEntryP.setPhrase(new Phrase(amountFormat.format(allInvoiceTotal)));
            totalEntryP.setBorder(Rectangle.BOX);
            totalEntryP.setBackgroundColor(color);
            buysTable.addCell(totalEntryP);
            totalEntryP.setPhrase(new Phrase(context.getString(R.string.total), font));
            totalEntryP.setBorder(Rectangle.NO_BORDER);
            totalEntryP.setBackgroundColor(BaseColor.WHITE);
            totalEntryP.setColspan(2);
            // Right-aligned in this right-to-left cell, the label sits at its left edge, next to
            // the grand total.
            totalEntryP.setHorizontalAlignment(Element.ALIGN_RIGHT);
            buysTable.addCell(totalEntryP);

            // The blank keeps the colspan of 2 from the label and completes the row; iText does
            // not render an unfinished last row.
            totalEntryP.setPhrase(new Phrase(""));
            buysTable.addCell(totalEntryP);
            // A left-to-right table direction keeps cells in the order they were added, which the
            // reversed column order relies on.
            buysTable.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
            document.add(buysTable);

            // Closing finishes the last page, fires onCloseDocument to fill in the page count, and
            // completes the file before the media scanner is asked to read it.
            document.addCreationDate();
            document.close();
            // Lets the media store index the new file; no MIME type or callback is passed.
            MediaScannerConnection.scanFile(context, new String[]{pdfFile.toString()}, null, null);


        } catch (IOException ex) {
            // Returning skips the viewer for a build that ended in one of these exceptions.
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } catch (DocumentException de) {
            Toast.makeText(context, de.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The authority must match a FileProvider declared for the app whose paths cover
            // pdfFile; otherwise getUriForFile throws IllegalArgumentException, which the last
            // catch shows as a toast.
            Uri uri = FileProvider.getUriForFile(context, "com.example.latestInvoices.provider", pdfFile);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // setFlags replaces all flags, so it must come before addFlags, or the read grant
            // would be lost; the grant lets the external viewer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);

        } catch (ActivityNotFoundException ex) {

            // Shown when no installed app handles viewing a PDF.
            Toast.makeText(context, "لم يتم الوصول لملف ال pdf", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }



    /**
     * Writes the left-to-right layout: columns run number, item, quantity, cost, total from the
     * left, and the details block and totals row are mirrored.
     */
    public void buildInvoiceLtr() {

        String no = context.getString(R.string.no);
        String item = context.getString(R.string.item);
        String qu = context.getString(R.string.qu);
        String cost = context.getString(R.string.cost);
        String total = context.getString(R.string.total);
        String invoiceNoDot = context.getString(R.string.invoNoDot)+" "+invoiceNumber;
        String invoice = context.getString(R.string.invoice)+ " "+invoiceNumber;

        String pdfFileName = invoice + ".pdf";

        Document document = new Document(PageSize.A4, 20, 20, 120, 50);

        File folder;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), folderName);
        } else {
            folder = new File(Environment.getExternalStorageDirectory(), folderName);
        }
        folder.mkdirs();
        File reportsFolder = new File(folder.getPath(), "Reports");
        reportsFolder.mkdirs();
        final File pdfFile = new File(reportsFolder.getPath(), pdfFileName);
        pdfFile.setExecutable(true);
        pdfFile.setReadable(true);
        pdfFile.setWritable(true);

        Font font;
        Font fontBold;
        Font headFont;

        // The stream is closed on every way out, also when building the tables fails.
        try (FileOutputStream pdfStream = new FileOutputStream(pdfFile)) {
            // Same order as the right-to-left build: the event is registered before open so the
            // footer template exists for the first page.
            PdfWriter writer = PdfWriter.getInstance(document, pdfStream);
            FooterEvent event = new FooterEvent();
            writer.setPageEvent(event);
            event.setLabel("Hello!");
            document.open();

            font = FontFactory.getFont(fontPath, "Identity-H", 13);
            fontBold = FontFactory.getFont(fontPath, "Identity-H", 13, Font.BOLD);
            headFont = FontFactory.getFont(fontPath, "Identity-H", 22, Font.BOLD);


            ArrayList<InvoiceRecord> inv = store.getInvoiceByIdRawDate(invoiceNumber);
            String clientName = inv.get(0).tager;
            String toPerson = context.getString(R.string.tagerNameDot)+ clientName;


            String invoiceString = context.getString(R.string.invoice);

            PdfPTable table = new PdfPTable(1);
            PdfPCell cell = new PdfPCell();
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.setSpacingAfter(15);
            cell.setPhrase(new Phrase(invoiceString, headFont));
            table.addCell(cell);
            document.add(table);
            // First row holds the invoice number then a blank, second row the date then the
            // client, so the client ends up at the right edge.
            PdfPTable secondTable = new PdfPTable(2);
            secondTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            PdfPCell cell2 = new PdfPCell();
            cell2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell2.setPhrase(new Phrase(invoiceNoDot, fontBold));
            secondTable.addCell(cell2);
            cell.setPhrase(new Phrase("", fontBold));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            secondTable.addCell(cell);
            cell.setPhrase(new Phrase(context.getString(R.string.invoDateDot)  + inv.get(0).date, fontBold));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            secondTable.addCell(cell);
            cell.setPhrase(new Phrase(toPerson, fontBold));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            secondTable.addCell(cell);

            secondTable.setSpacingAfter(15);
            secondTable.setWidthPercentage(100);
            document.add(secondTable);
            PdfPTable buysTable = new PdfPTable(5);
            // Widths 2, 9, 3, 4, 4 mirror the right-to-left widths, so each column keeps its width
            // in either layout.
            buysTable.setWidths(new int[]{2, 9, 3, 4, 4});
            buysTable.setWidthPercentage(100);
            buysTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            buysTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
            buysTable.getDefaultCell().setMinimumHeight(25);
            ArrayList<Object> titlesString = new ArrayList<>();
            titlesString.add(no);
            titlesString.add(item);
            titlesString.add(qu);
            titlesString.add(cost);
            titlesString.add(total);
            BaseColor color = WebColors.getRGBColor("#8db2ce");
            for (int i = 0; i < titlesString.size(); i++) {
                PdfPCell title = new PdfPCell(new Phrase(titlesString.get(i).toString(), font));
                title.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                title.setHorizontalAlignment(Element.ALIGN_CENTER);
                title.setVerticalAlignment(Element.ALIGN_MIDDLE);
                title.setMinimumHeight(25);
                title.setBackgroundColor(color);
                buysTable.addCell(title);
            }
            ArrayList<InvoiceItem> buysList = store.getBuysByInvoice(invoiceNumber);
            double totalInvoice;
            double allInvoiceTotal = Double.parseDouble(inv.get(0).total);
            PdfPCell entry = new PdfPCell();
            entry.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            entry.setHorizontalAlignment(Element.ALIGN_CENTER);
            entry.setPadding(5);
            entry.setVerticalAlignment(Element.ALIGN_MIDDLE);
            entry.setMinimumHeight(25);
            // Index i starts at 0, so the number column prints i + 1.
            for (int i = 0; i < buysList.size(); i++) {

                entry.setPhrase(new Phrase((i + 1) + ""));
                buysTable.addCell(entry);
                entry.setPhrase(new Phrase(buysList.get(i).itemName, font));
                buysTable.addCell(entry);

                entry.setPhrase(new Phrase(quantityFormat.format(Double.parseDouble(buysList.get(i).quantity))));
                buysTable.addCell(entry);

                entry.setPhrase(new Phrase(quantityFormat.format(Double.parseDouble(buysList.get(i).cost))));
                buysTable.addCell(entry);
                // The amount is computed after the cost and quantity cells are added, so it lands
                // in the last column.
                totalInvoice = Double.parseDouble(buysList.get(i).cost) * Double.parseDouble(buysList.get(i).quantity);
                entry.setPhrase(new Phrase(amountFormat.format(totalInvoice)));
                buysTable.addCell(entry);
            }
            // The totals row fills the columns as 2 + 2 + 1: a blank over number and item, the
            // label over quantity and cost, and the grand total under the total column.
            PdfPCell totalEntryP = new PdfPCell();
            totalEntryP.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            totalEntryP.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalEntryP.setFixedHeight(20);
            totalEntryP.setBorder(Rectangle.NO_BORDER);
            totalEntryP.setColspan(2);
            totalEntryP.setPhrase(new Phrase(""));

            buysTable.addCell(totalEntryP);
            totalEntryP.setPhrase(new Phrase(context.getString(R.string.total), font));
            totalEntryP.setBorder(Rectangle.NO_BORDER);
            totalEntryP.setBackgroundColor(BaseColor.WHITE);
            // In this right-to-left cell ALIGN_LEFT puts the label at its right edge, next to the
            // grand total.
            totalEntryP.setHorizontalAlignment(Element.ALIGN_LEFT);

            buysTable.addCell(totalEntryP);
            // Colspan goes back to 1 so the grand total fills exactly the fifth column and
            // completes the row.
            totalEntryP.setColspan(1);
            totalEntryP.setPhrase(new Phrase(amountFormat.format(allInvoiceTotal)));
            totalEntryP.setBorder(Rectangle.BOX);
            totalEntryP.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalEntryP.setBackgroundColor(color);
            buysTable.addCell(totalEntryP);
            buysTable.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
            document.add(buysTable);

            document.addCreationDate();
            document.close();
            MediaScannerConnection.scanFile(context, new String[]{pdfFile.toString()}, null, null);

        } catch (IOException ex) {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } catch (DocumentException de) {
            Toast.makeText(context, de.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(context, "com.example.latestInvoices.provider", pdfFile);


            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);

        } catch (ActivityNotFoundException ex) {

            Toast.makeText(context, "لم يتم الوصول لملف ال pdf", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Page event that owns the shared page-count template: the template is created on open, placed
     * in the footer of every page, and written once at close.
     */
    private class FooterEvent extends PdfPageEventHelper {
        /**
         * Null until onOpenDocument runs; each footer shows it as an image, so text drawn into it
         * at close appears on all pages.
         */
        PdfTemplate pageCountTemplate;

        public void setLabel(String label) {
        }

        // Writes the total page count into the footer template once all pages are known.
        @Override
        public void onCloseDocument(PdfWriter writer, Document document) {
            // By now the writer's page number is the last page's, so it is the count.
            ColumnText.showTextAligned(pageCountTemplate, Element.ALIGN_LEFT,
                    new Phrase(String.valueOf(writer.getPageNumber())),
                    2, 2, 0);

        }

        /**
         * Runs as each page ends, drawing the footer and the company header straight onto the page
         * content at fixed coordinates.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfPTable footer = new PdfPTable(2);
            PdfPTable header = new PdfPTable(1);
            try {
                // Two equal halves: "Page n of", right-aligned in the left half, meets the count
                // template at the start of the right half.
                footer.setWidths(new int[]{24, 24});

                // 527 points placed at x 34 reach x 561, leaving 34 points on each side of the
                // 595-point A4 width.
                footer.setTotalWidth(527);
                footer.setLockedWidth(true);
                footer.getDefaultCell().setFixedHeight(20);
                footer.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                footer.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                // Number of the page now ending, e.g. "Page 2 of", followed by the template that
                // later holds the total.
                footer.addCell(String.format(locale, "Page %d of", writer.getPageNumber()));
                PdfPCell cell = new PdfPCell(Image.getInstance(pageCountTemplate));
                cell.setBorder(Rectangle.NO_BORDER);
                footer.addCell(cell);
                // Rows 0 to -1 means all rows; the table's top edge is at y 30 and its 20-point
                // row reaches down to about y 10.
                footer.writeSelectedRows(0, -1, 34, 30, writer.getDirectContent());

                // Fonts are fetched again at each page end; the address and phone lines use the
                // default size.
                Font headFont = FontFactory.getFont(fontPath, "Identity-H", 22, Font.BOLD);
                Font font = FontFactory.getFont(fontPath, "Identity-H");

                header.setTotalWidth(527);
                header.setLockedWidth(true);
                header.getDefaultCell().setFixedHeight(20);
                // These default-cell settings reach no cell, because every header cell is an
                // explicit PdfPCell; the rule under the header comes from the phone cell's bottom
                // border.
                header.getDefaultCell().setBorder(Rectangle.BOTTOM);

                PdfPCell companyName = new PdfPCell();
                // A left-to-right layout aligns the company lines right; any other value aligns
                // them left.
                if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                    companyName.setHorizontalAlignment(Element.ALIGN_RIGHT);
                } else {
                    companyName.setHorizontalAlignment(Element.ALIGN_LEFT);
                }
                companyName.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                // Index 0 is printed as the company name in the 22-point bold font.
                companyName.setPhrase(new Phrase(companyInfo.get(0), headFont));
                companyName.setBorder(Rectangle.NO_BORDER);
                header.addCell(companyName);

                PdfPCell address = new PdfPCell();
                if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                    address.setHorizontalAlignment(Element.ALIGN_RIGHT);
                } else {
                    address.setHorizontalAlignment(Element.ALIGN_LEFT);
                }
                address.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                address.setBorder(Rectangle.NO_BORDER);

                // An empty address prints an empty line instead of the label alone, which keeps
                // the header at three rows.
                if(companyInfo.get(1).isEmpty()){
                    address.setPhrase(new Phrase("", font));
                }else{
                    address.setPhrase( new Phrase(context.getString(R.string.address)+ companyInfo.get(1), font));
                }
                header.addCell(address);
                PdfPCell phone = new PdfPCell();
                if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                    phone.setHorizontalAlignment(Element.ALIGN_RIGHT);
                } else {
                    phone.setHorizontalAlignment(Element.ALIGN_LEFT);
                }
                phone.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                phone.setBorder(Rectangle.NO_BORDER);
                // Bottom padding leaves a 5-point gap between the phone text and the rule line.
                phone.setPaddingBottom(5);
                // An empty phone is handled like an empty address: no label, an empty line.
                if(companyInfo.get(2).isEmpty()){
                    phone.setPhrase(new Phrase("", font));
                }else{
                    phone.setPhrase( new Phrase(context.getString(R.string.phone)+ companyInfo.get(2), font));
                }
                // Replaces the NO_BORDER set above; this bottom border draws the line under the
                // header.
                phone.setBorder(Rectangle.BOTTOM);
                header.addCell(phone);
                // The header's top edge is at y 803, 39 points below the top of the 842-point
                // page.
                header.writeSelectedRows(0, -1, 34, 803, writer.getDirectContent());


            } catch (DocumentException de) {
                // Page-event methods cannot throw checked exceptions, so the DocumentException
                // from setWidths is wrapped in iText's unchecked ExceptionConverter.
                throw new ExceptionConverter(de);
            }

        }

        /**
         * Runs when the document opens, before any page ends, so the template exists for the first
         * footer.
         */
        @Override
        public void onOpenDocument(PdfWriter writer, Document document) {
            // A 30 by 16 point box; at close the count is drawn inside it at offset 2, 2.
            pageCountTemplate = writer.getDirectContent().createTemplate(30, 16);


        }

    }
}
