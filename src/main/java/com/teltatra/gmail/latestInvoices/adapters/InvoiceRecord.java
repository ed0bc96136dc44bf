/*
 * A plain holder of text fields. Totals, dates and the picture flag stay strings, so any
 * arithmetic or date comparison on them must parse the text first.
 */
package com.teltatra.gmail.latestInvoices.adapters;

/**
 * One invoice as listed: trader, number, yyyy-MM-dd date, total, "1" when a picture is attached,
 * and the stored epoch milliseconds (empty unless read by getInvoiceByIdRawDate).
 */
public class InvoiceRecord {
    public String tager, invoiceNo, date, total, picFlag, timeMillis;

    public InvoiceRecord(String tager, String invoiceNo, String date, String total, String picFlag, String timeMillis) {
        this.tager = tager;
        this.invoiceNo = invoiceNo;
        this.date = date;
        this.total = total;
        this.picFlag = picFlag;
        this.timeMillis = timeMillis;
    }
}
