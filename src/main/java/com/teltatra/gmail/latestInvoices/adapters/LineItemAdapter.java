/*
 * Fills one list row for each InvoiceItem. getView inflates a new row from the layout id and shows
 * the item name, cost and quantity. Both numbers use English symbols with "0.##". Unlike the
 * invoice adapters, it applies no rate and reads no database.
 */
package com.teltatra.gmail.latestInvoices.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltatra.gmail.latestInvoices.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class LineItemAdapter extends ArrayAdapter
{

    ArrayList<InvoiceItem> items;
    Context context;
    int layoutId;

    public LineItemAdapter(Context context, int layoutResourceId, ArrayList<InvoiceItem> items)
    {
        super(context, layoutResourceId, items);
        this.context = context;
        layoutId = layoutResourceId;
        this.items = items;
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

        TextView desc     = row.findViewById(R.id.textView);
        TextView price    = row.findViewById(R.id.textView1);
        TextView quantity = row.findViewById(R.id.textView2);


        Locale locale = new Locale("en");
        DecimalFormatSymbols sym = new DecimalFormatSymbols(locale);
        // A dot is always the separator, and trailing zeros are dropped: "4.50" shows "4.5" and
        // "2" shows "2".
        DecimalFormat df = new DecimalFormat("0.##", sym);


        InvoiceItem item = items.get(position);

        desc.setText(item.itemName);
        // Nothing catches parse errors here, so a cost or quantity that is not numeric throws out
        // of getView.
        price.setText(df.format(Double.parseDouble(item.cost)));
        quantity.setText(df.format(Double.parseDouble(item.quantity)));

        return row;
    }



}
