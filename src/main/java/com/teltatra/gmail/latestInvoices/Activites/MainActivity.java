/*
 * Shows the company details on the home screen, does the one-time first-start setup, and starts
 * the invoice, invoice list and item search screens. onCreate binds the three fields first. When
 * the database has no details rows, it inserts the defaults and copies any old table1 data into
 * the newer tables. It then loads spare1 to spare3 into the fields. saveDetailsBt writes the same
 * three fields back to the same three spares, so the two methods must stay paired field for field.
 */
package com.teltatra.gmail.latestInvoices.Activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltatra.gmail.latestInvoices.R;
import com.teltatra.gmail.latestInvoices.utils.InvoiceDatabase;

/**
 * The screen the splash hands over to. It opens the other screens and keeps the company name,
 * address and phone that the PDF page header prints.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Built while the activity is being constructed, with the activity as its Context; it is first
     * used in onCreate, once the activity is attached.
     */
    InvoiceDatabase database = new InvoiceDatabase(this);
    EditText companyName, companyAddress, companyPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        companyName = findViewById(R.id.companyName_id);
        companyAddress = findViewById(R.id.companyAddress_id);
        companyPhone = findViewById(R.id.companyPhone_id);

        // The details rows are missing only on the first start, new or upgraded from version 1.
        // The invoices table is still empty then, as the buys' numbering needs, and the traders
        // are read from the migrated invoices, so they come last.
        if (!database.hasDetails()) {
            database.insertDefaultDetails();
            // The copy runs only when the old table1 holds rows, so a fresh install gets just the
            // defaults.
            if (database.hasTable1Data()) {
                database.migrateTable1ToInvoices();
                database.migrateTable1ToBuys();
                database.migrateTable1ToItems();
                database.migrateTable1ToTagers();
            }
        }
        companyName.setText(database.getSpare1());
        companyAddress.setText(database.getSpare2());
        companyPhone.setText(database.getSpare3());
    }

    public void newInvoiceBt(View view) {
        Intent intent = new Intent(this, AddInvoice.class);
        // The "page" extra sets AddInvoice's mode. "add" opens an empty invoice; the tests also
        // open "show" and "edit" with an "invoNo" extra.
        intent.putExtra("page", "add");
        startActivity(intent);
    }

    public void invoicesBt(View view) {
        startActivity(new Intent(this, proviewInvoice.class));
    }

    public void searchItemsBt(View view) {
        startActivity(new Intent(this, SearchItems.class));
    }

    public void saveDetailsBt(View view) {
        database.updateSpare1(companyName.getText().toString());
        database.updateSpare2(companyAddress.getText().toString());
        database.updateSpare3(companyPhone.getText().toString());
        Toast.makeText(getApplicationContext(), getString(R.string.detailsSaved), Toast.LENGTH_SHORT).show();
    }
}
