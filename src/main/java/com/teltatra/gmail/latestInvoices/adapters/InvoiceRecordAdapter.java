/*
 * Fills one list row for each InvoiceRecord, in the same way as the DetailRow list. A rate string
 * is read once in the constructor. Each getView call inflates a new row and shows tager, the
 * invoice number after the invoNoDot string, the date, and the total multiplied by the rate. Any
 * exception while building the row is caught and its message shown as a short Toast. The row is
 * returned anyway, possibly only partly filled.
 */
package com.teltatra.gmail.latestInvoices.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltatra.gmail.latestInvoices.R;
import com.teltatra.gmail.latestInvoices.utils.InvoiceDatabase;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class InvoiceRecordAdapter extends ArrayAdapter
{
    ArrayList<InvoiceRecord> records;
    Context context;
    int layoutId;
    String rate;
    InvoiceDatabase settings;

    public InvoiceRecordAdapter(Context context, int layoutResourceId, ArrayList<InvoiceRecord> records)
    {
        super(context, layoutResourceId, records);
        this.context = context;
        layoutId = layoutResourceId;
        this.records = records;
        settings = new InvoiceDatabase(this.context);
        rate = settings.checkSpare6(this.context.getPackageName());
    }


    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = null;
        try
        {
            row = LayoutInflater.from(context).inflate(layoutId, parent, false);

            TextView name   = row.findViewById(R.id.name_id);
            TextView invoNo = row.findViewById(R.id.invoiceNo_id);
            TextView date   = row.findViewById(R.id.date_id);
            TextView total  = row.findViewById(R.id.total_id);
            ImageView photo = row.findViewById(R.id.photo_id);


            Locale locale = new Locale("en");
            DecimalFormatSymbols sym = new DecimalFormatSymbols(locale);
            // "0.00" always prints two decimals, so total "12.5" with rate "2" shows "25.00".
            DecimalFormat df = new DecimalFormat("0.00", sym);


            InvoiceRecord invoice = records.get(position);
            String invoiceStr = context.getString(R.string.invoNoDot) + invoice.invoiceNo;

            name.setText(invoice.tager);
            invoNo.setText(invoiceStr);
            date.setText(invoice.date);
            total.setText(df.format(Double.parseDouble(invoice.total) * Double.parseDouble(rate)));

            // picFlag "1" shows the attachment icon; every other value shows no_color.
            photo.setBackground((invoice.picFlag.equals("1"))?context.getResources()
                .getDrawable(R.drawable.ic_attach_file_black_24):context.getResources()
                .getDrawable(R.color.no_color));

        }
        catch (Exception e)
        {
            // A total or rate that does not parse as a double, or a missing view, ends here, so
            // the list shows a message instead of crashing.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }



        // This is null if inflation itself threw, because row keeps its initial value.
        return row;
    }
}
