/*
 * A mutable holder with no validation; the tests render it as itemName, quantity "x" cost, such as
 * Tea 2x5.
 */
package com.teltatra.gmail.latestInvoices.adapters;

/**
 * One line item of an invoice. Quantity and cost are kept as the entered text; the invoice screen
 * changes them in place.
 */
public class InvoiceItem {
    public String itemName, quantity, cost;

    public InvoiceItem(String itemName, String quantity, String cost) {
        this.itemName = itemName;
        this.quantity = quantity;
        this.cost = cost;
    }
}
