/*
 * A plain holder with public mutable fields and no checks; any field may be null or empty, as the
 * caller passes it. The field names follow the item-search meaning, so in the details-table use
 * name holds spare3, not a trader.
 */
package com.teltatra.gmail.latestInvoices.adapters;

/**
 * Ten text values. getBuysByItem fills it with one purchase of an item: quantity, cost, trader
 * name, invoice number, date, buy id, "1" when the invoice has a picture, and the item name.
 * getDetailRows and updateDetails use the first seven as the details table's spare1 to spare7.
 */
public class DetailRow {
    public String quantity, cost, name, invoiceNo, date, buyId, picFlag, itemName, spare9, spare10;

    public DetailRow(String quantity, String cost, String name, String invoiceNo, String date,
                     String buyId, String picFlag, String itemName, String spare9, String spare10) {
        this.quantity = quantity;
        this.cost = cost;
        this.name = name;
        this.invoiceNo = invoiceNo;
        this.date = date;
        this.buyId = buyId;
        this.picFlag = picFlag;
        this.itemName = itemName;
        this.spare9 = spare9;
        this.spare10 = spare10;
    }
}
