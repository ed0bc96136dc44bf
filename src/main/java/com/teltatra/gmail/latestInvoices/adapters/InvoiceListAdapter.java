/*
 * Fills one list row for each DetailRow. The constructor reads a rate string once from
 * InvoiceDatabase through checkSpare6, keyed by the app's package name. getView then inflates a
 * new row on every call and fills it from the DetailRow at that position. The total is cost
 * multiplied by that rate. Both numbers are formatted with English symbols, so the decimal
 * separator is a dot whatever the device locale.
 */
package com.teltatra.gmail.latestInvoices.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltatra.gmail.latestInvoices.R;
import com.teltatra.gmail.latestInvoices.utils.InvoiceDatabase;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class InvoiceListAdapter extends ArrayAdapter
{
    ArrayList<DetailRow> invoices;
    Context context;
    int layoutId;
    String rate;
    InvoiceDatabase settings;

    public InvoiceListAdapter(Context context, int layoutResourceId, ArrayList<DetailRow> invoices)
    {
        super(context, layoutResourceId, invoices);
        this.context = context;
        layoutId = layoutResourceId;
        this.invoices = invoices;
        settings = new InvoiceDatabase(this.context);
        // The rate is read only here, so a rate stored later is seen only by a new adapter; it
        // must parse as a double or getView throws NumberFormatException.
        rate = settings.checkSpare6(this.context.getPackageName());
    }


    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row;

        row = LayoutInflater.from(context).inflate(layoutId, parent, false);

        TextView name     = row.findViewById(R.id.textView);
        TextView date     = row.findViewById(R.id.date_id);
        TextView invoNo   = row.findViewById(R.id.invoiceNo_id);
        TextView subtotal = row.findViewById(R.id.textView1);
        TextView total    = row.findViewById(R.id.textView2);
        ImageView photo   = row.findViewById(R.id.photo_id);


        Locale locale = new Locale("en");
        DecimalFormatSymbols sym = new DecimalFormatSymbols(locale);
        // "0.##" prints at most two decimals and drops trailing zeros, so 12.50 shows as "12.5"
        // and 3.0 as "3".
        DecimalFormat df = new DecimalFormat("0.##", sym);


        DetailRow invoice = invoices.get(position);
        name.setText(invoice.name);
        date.setText(invoice.date);
        invoNo.setText(context.getString(R.string.invoNoDot) + invoice.invoiceNo);
        subtotal.setText(df.format(Double.parseDouble(invoice.quantity)));
        // For example, cost "10" with rate "1.5" gives 15.0, shown as "15".
        total.setText(df.format(Double.parseDouble(invoice.cost) * Double.parseDouble(rate)));


        // Only picFlag "1" gets the attachment icon; any other value gets the no_color drawable,
        // so the icon slot stays empty.
        photo.setBackground((invoice.picFlag.equals("1"))?context.getResources()
                .getDrawable(R.drawable.ic_attach_file_black_24):context.getResources()
                .getDrawable(R.color.no_color));


        return row;
    }
}
