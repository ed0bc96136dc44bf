/*
 * Lists invoices from InvoiceDatabase and lets the user search them by invoice number, by tager
 * name or by a picked day, then act on a row through a popup menu. onCreate binds the views,
 * starts in number mode, loads recent invoices into the invoices list and calls refreshList, which
 * wraps that list in a new adapter. The three mode handlers set searchMode, which searchInvoices
 * switches on; date mode also needs searchDateMillis from the date dialog. The menu and the delete
 * dialog index invoices by list position, so invoices must always be the list the adapter shows.
 * Clearing the search text and each resume after the first reload recent invoices.
 */
package com.teltatra.gmail.latestInvoices.Activites;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltatra.gmail.latestInvoices.R;
import com.teltatra.gmail.latestInvoices.adapters.InvoiceRecord;
import com.teltatra.gmail.latestInvoices.adapters.InvoiceRecordAdapter;
import com.teltatra.gmail.latestInvoices.utils.InvoiceDatabase;
import com.teltatra.gmail.latestInvoices.utils.InvoicePdfBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class proviewInvoice extends AppCompatActivity {
/**
 * Created with the activity object, before onCreate runs; every query and delete on this screen
 * goes through this one instance.
 */
InvoiceDatabase database =new InvoiceDatabase(this);
int layoutDirection;//0 for ltr 1 for rtl
/**
 * Paused, resumed and destroyed along with the activity's lifecycle; each of those calls checks it
 * for null first.
 */
private AdView adView;

    RadioButton searchIdRadio,searchTagerRadio,searchDateRadio;
    AutoCompleteTextView searchInput;
    TextView searchIdLabel,searchTagerLabel,searchDateLabel;
/**
 * Only the three mode handlers change it; onCreate leaves it at 0, matching the number radio it
 * checks.
 */
int searchMode=0;//0 for id,1 for Tager,2 for Date

    ListView listView;
    LinearLayout listLayout;
    Button addButton;
    ImageView clearButton;

    //for Dates and times
    SimpleDateFormat dateFormat;
    /**
     * Epoch milliseconds of the picked day, kept as a string; set only by the OK button of
     * showDatePickerDialog and read only by the date case of searchInvoices, so it stays null
     * until a date is picked.
     */
    String searchDateMillis;
    /**
     * Used only by dateOnClick; showDatePickerDialog declares a local of the same name that hides
     * this field.
     */
    Dialog dateDialog;
    TextView dateText;


    /**
     * Rows bound to listView. Reloads and searches replace the whole list, and a delete removes
     * one entry, so list positions keep indexing the right invoice.
     */
    ArrayList<InvoiceRecord> invoices=new ArrayList<>();
    /**
     * position picks the row for the message and for the in-memory removal, while invoNo is the
     * key handed to the database; nothing is deleted until OK is pressed.
     */
    private void showDeleteDialog( int position,final String invoNo) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_conferm);
        TextView detailsText = dialog.findViewById(R.id.details_id);
        Button okButton = dialog.findViewById(R.id.bOk);
        Button closeButton = dialog.findViewById(R.id.bClose);

        detailsText.setText(getString(R.string.willDelete) + getString(R.string.invoNoDot) + invoices.get(position).invoiceNo + getString(R.string.dontReturn));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes from the database first, then removes the same row from invoices and
                // rebuilds the adapter, so the list matches without a new query.
                database.deleteInvoice(invoNo);
                showToast(getString(R.string.invoDeleted));
                invoices.remove(position);
                refreshList();
            }
        });

        dialog.show();
    }
    private void setListClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The tapped row becomes the menu's anchor, and its position is how every menu
                // action finds its invoice.
                showInvoiceMenu(view, position);
            }
        });
    }
    /**
     * The new thread only posts work back to the UI thread, so both the query and refreshList run
     * on the main thread, where invoices and the adapter are swapped together.
     */
    private void reloadInvoices() {
        Thread invoiceReloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invoices = database.getRecentInvoices();
                        refreshList();
                    }
                });
            }
        });
        invoiceReloadThread.start();
    }
    public void searchInvoices(){
        String searchText = this.searchInput.getText().toString();
        String emptyInvoicesMessage = "";

        // An empty box only shows a toast. In date mode the box holds the formatted date, so a
        // picked date always gets past this check.
        if (searchText.isEmpty()) {
            showToast(getString(R.string.interSearchWord));
            return;
        }
        // found starts as the current list. For searchMode 0, 1 or 2 one case replaces it; any
        // other value would leave it equal to invoices and the list would just redraw.
        ArrayList<InvoiceRecord> found = invoices;
        switch (searchMode){
            case 0:
                found = database.getInvoiceById(searchText);
                emptyInvoicesMessage = getString(R.string.noInvoNo);
                break;
            case 1:
                found = database.getInvoicesByTager(searchText);
                emptyInvoicesMessage = getString(R.string.noInvoVendor);
                break;
            case 2:
                // The date query uses the stored milliseconds, not the typed text; the text only
                // serves the emptiness check above.
                found = database.getInvoicesForDay(searchDateMillis);
                emptyInvoicesMessage = getString(R.string.noInvoDate);
                break;
        }
        // When nothing matches, only the toast is shown; the list and the invoices it shows stay
        // as they were, so a tap on a row still reads that row.
        if (found.isEmpty()) {
            Toast.makeText(getApplicationContext(), emptyInvoicesMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        invoices = found;
        refreshList();

    }
    public void setupSearchWatcher() {
        database.assertSpare6(this.getPackageName());
        // onTextChanged fires for setText calls as well as typing, so each setText("") from the
        // clear button or a mode switch also reloads recent invoices and hides the clear button.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (searchInput.getText().toString().isEmpty()) {
                    reloadInvoices();
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
    public void showInvoiceMenu(View itemView, final int position) {
        // Context wrapper with custom theme
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.PopupMenu);

        PopupMenu menus = new PopupMenu(wrapper, itemView);
        // A picFlag equal to "1" selects the pic menu resource; any other string selects the plain
        // invoice menu.
        int layoutId = invoices.get(position).picFlag.equals("1") ? R.menu.popub_invoice_pic_menu : R.menu.popub_invoice_menu;
        menus.getMenuInflater().inflate(layoutId, menus.getMenu());
        menus.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int menuItemId = item.getItemId();
                // The invoice number is read when the item is clicked, from whatever invoices
                // holds at that position then.
                String selectedInvoiceNo = invoices.get(position).invoiceNo;

                if (menuItemId == R.id.show_id) {
                    // Show and edit open the same AddInvoice screen; the "page" extra ("show" or
                    // "edit") picks the mode and "invoNo" names the invoice.
                    Intent showInvoiceActivity = new Intent(proviewInvoice.this, AddInvoice.class);
                    showInvoiceActivity.putExtra("page", "show");
                    showInvoiceActivity.putExtra("invoNo", selectedInvoiceNo);
                    startActivity(showInvoiceActivity);
                }
                if (menuItemId == R.id.edit_id) {
                    Intent editInvoiceActivity = new Intent(proviewInvoice.this, AddInvoice.class);
                    editInvoiceActivity.putExtra("page", "edit");
                    editInvoiceActivity.putExtra("invoNo", selectedInvoiceNo);
                    startActivity(editInvoiceActivity);
                }
                if (menuItemId == R.id.delete_id) {
                    showDeleteDialog(position, selectedInvoiceNo);
                }
                if (menuItemId == R.id.showPic_id) {
                    // ShowPic is told by "showAdd" whether to show ("show") or add ("add") a
                    // picture for invoNo.
                    Intent showPictureActivity = new Intent(proviewInvoice.this, ShowPic.class);
                    showPictureActivity.putExtra("invoNo", selectedInvoiceNo);
                    showPictureActivity.putExtra("showAdd", "show");
                    startActivity(showPictureActivity);
                }
                if (menuItemId == R.id.pdf_id) {
                    // Any exception from building the builder or the PDF ends here and is shown
                    // only as a toast of its message.
                    try {
                        InvoicePdfBuilder pdfBuilder = new InvoicePdfBuilder(proviewInvoice.this, proviewInvoice.this, selectedInvoiceNo, layoutDirection);
                        // A left-to-right layout builds the left-to-right PDF; any other value
                        // builds the right-to-left one.
                        if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                            pdfBuilder.buildInvoiceLtr();
                        } else {
                            pdfBuilder.buildInvoiceRtl();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
                if (menuItemId == R.id.addPic_id) {
                    Intent addPictureActivity = new Intent(proviewInvoice.this, ShowPic.class);
                    addPictureActivity.putExtra("invoNo", selectedInvoiceNo);
                    addPictureActivity.putExtra("showAdd", "add");
                    startActivity(addPictureActivity);
                }

                return false;
            }
        });

        menus.show();
    }
    public void refreshList() {
        // INVISIBLE, not GONE, so the empty list still takes up its space in the layout.
        listLayout.setVisibility(invoices.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        // A fresh adapter is built on each call over the same invoices object, so a remove
        // followed by refreshList is enough to update the rows.
        InvoiceRecordAdapter listAdapter = new InvoiceRecordAdapter(this,R.layout.row_search, this.invoices);

        this.listView.setAdapter(listAdapter);
    }

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
    }

    public void showDatePickerDialog(){
        final Dialog dateDialog = new Dialog(this);
        dateDialog.setContentView(R.layout.date_picker_dialog);

        DatePicker datePicker = dateDialog.findViewById(R.id.datePicker);
        Button ok = dateDialog.findViewById(R.id.bOk);
        Button cancel = dateDialog.findViewById(R.id.bClose);
        Calendar calendar = Calendar.getInstance();
        // Dates up to 24 months after today can be picked; later ones are blocked by the picker.
        calendar.add(Calendar.MONTH,24);
        datePicker.setMaxDate(calendar.getTimeInMillis());

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // getInstance starts at the current time and set changes only year, month and day,
                // so the stored milliseconds are the picked day at the current clock time, while
                // the formatted string carries only the date.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                String date = dateFormat.format(calendar.getTime());
                // The milliseconds must be stored before searchInvoices runs, because its date
                // case reads them; the non-empty date text lets it pass the empty-box check.
                searchDateMillis = ""+calendar.getTimeInMillis();
                searchInput.setText(date);
                searchInvoices();
                dateDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();
            }
        });
        dateDialog.show();
    }//shows the date palette and search the invoices by date.

    public void add(View view){
        searchInvoices();
    }//runs the search with the current input.
    public void crossBt(View view){
        // Emptying the box fires the watcher, which reloads recent invoices and hides this button.
        searchInput.setText("");
    }
    /**
     * Unlike showDatePickerDialog, this keeps the dialog in the field, only writes the formatted
     * date into dateText, and neither stores milliseconds nor searches.
     */
    public void dateOnClick(View view){
        dateDialog = new Dialog(this);
        dateDialog.setContentView(R.layout.date_picker_dialog);


        final DatePicker datePicker = dateDialog.findViewById(R.id.datePicker);
        Button ok = dateDialog.findViewById(R.id.bOk);
        Button cancel = dateDialog.findViewById(R.id.bClose);
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.MONTH,24);
        datePicker.setMaxDate(calendar.getTimeInMillis());

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker.getYear(), datePicker.getMonth(),datePicker.getDayOfMonth());
                String date=dateFormat.format(calendar.getTime());
                dateText.setText(date);
                dateDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();
            }
        });

        dateDialog.show();
    }//shows the date palette.



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before refreshList, which touches listView and listLayout.
        setContentView(R.layout.proview_invoice);

        searchIdRadio=findViewById(R.id.searchId_r_id);
        searchTagerRadio =findViewById(R.id.searchTager_r_id);
        searchDateRadio =findViewById(R.id.searchDate_r_id);
        searchInput=findViewById(R.id.item_auto_id);
        searchIdLabel =findViewById(R.id.searchId_t_id);
        searchTagerLabel =findViewById(R.id.searchTager_t_id);
        searchDateLabel =findViewById(R.id.searchDate_t_id);
        listView=findViewById(R.id.list_id);
        clearButton =findViewById(R.id.cross_id);
        addButton =findViewById(R.id.add_id);
        listLayout =findViewById(R.id.listLay_id);

        //ad
        adView = findViewById(R.id.adView);
        // The configuration's layout direction picks both the button shape here and the PDF
        // layout later.
        layoutDirection=getResources().getConfiguration().getLayoutDirection();
        // Each direction gets its own rounded background for the add button; any other value
        // leaves the layout's default.
        if(layoutDirection ==View.LAYOUT_DIRECTION_LTR){
            addButton.setBackground(getResources().getDrawable(R.drawable.corner_2round_re));// for left to right
        }else if(layoutDirection ==View.LAYOUT_DIRECTION_RTL){
            addButton.setBackground(getResources().getDrawable(R.drawable.corner_2round));// for right to left

        }
        //radio
        searchIdRadio.setChecked(true);
        searchTagerRadio.setChecked(false);
        searchDateRadio.setChecked(false);
        searchIdLabel.setTextColor(getResources().getColor(R.color.darkColor));
        searchTagerLabel.setTextColor(getResources().getColor(R.color.gray));
        searchDateLabel.setTextColor(getResources().getColor(R.color.gray));
        // Numeric input matches the number mode that searchMode 0 starts in.
        searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        //end

        Locale locale = new Locale("en");
        // The fixed English locale keeps the yyyy-MM-dd digits in Latin form whatever the device
        // locale is.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd",locale);

        // The first load runs before the watcher is attached, so it doesn't fire a second reload.
        invoices = database.getRecentInvoices();
        refreshList();
        setListClickListener();

        setupSearchWatcher();

        //ad *****************************************************
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Keeps the soft keyboard closed when the screen opens, even though the search box is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //ad end  ****************************************************
    }

    @Override
    public void onDestroy() {
        if(adView !=null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause(){
        if(adView != null){
            adView.pause();
        }
        super.onPause();
    }

    /**
     * The first onResume comes right after onCreate has already loaded the list, so it is skipped;
     * later resumes, such as returning from AddInvoice or ShowPic, reload to pick up changes.
     */
    int resumeCount =0;
    @Override
    protected void onResume(){
        super.onResume();
        // Called with the package name on every resume, as it also is when the search watcher is
        // set up.
        database.assertSpare6(this.getPackageName());
        if(resumeCount ==0){
            resumeCount =1;
        }else{
            reloadInvoices();
        }
        if(adView != null){
            adView.resume();
        }
    }//resume event.

    public void searchDate(View view){
        // Typing is turned off so the box only ever holds a picked date; searchId and searchTager
        // make it focusable again.
        searchInput.setFocusable(false);
        // As in the other modes, text left from the last mode is cleared, so only a picked date
        // can be searched.
        searchInput.setText("");
        // The dialog only shows here; its OK click runs after this method returns, by which time
        // searchMode is already 2.
        showDatePickerDialog();
        searchIdRadio.setChecked(false);
        searchTagerRadio.setChecked(false);
        searchDateRadio.setChecked(true);
        searchInput.setHint(getText(R.string.interDate));
        searchIdLabel.setTextColor(getResources().getColor(R.color.gray));
        searchTagerLabel.setTextColor(getResources().getColor(R.color.gray));
        searchDateLabel.setTextColor(getResources().getColor(R.color.darkColor));
        searchMode =2;

    }//starts searching the invoices by date
    public void searchId(View view){
        // Drops the tager suggestions so number mode has no autocomplete list.
        searchInput.setAdapter(null);
        searchInput.setFocusableInTouchMode(true);
        searchInput.setFocusable(true);
        searchIdRadio.setChecked(true);
        searchTagerRadio.setChecked(false);
        searchDateRadio.setChecked(false);
        searchInput.setHint(getText(R.string.interInvoiceNo));
        searchInput.clearFocus();
        searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchInput.setText("");
        searchInput.requestFocusFromTouch();
        searchIdLabel.setTextColor(getResources().getColor(R.color.darkColor));
        searchTagerLabel.setTextColor(getResources().getColor(R.color.gray));
        searchDateLabel.setTextColor(getResources().getColor(R.color.gray));
     searchMode =0;

    }//starts searching the invoices by id
    public void searchTager(View view) {
        // Names are fetched each time this mode is chosen, so the suggestions include tagers added
        // since the last time.
        ArrayList<String> tagerNames=database.getTagerNames();
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tagerNames);
        searchInput.setAdapter(adapter);

        searchInput.setFocusableInTouchMode(true);
        searchInput.setFocusable(true);
        searchIdRadio.setChecked(false);
        searchTagerRadio.setChecked(true);
        searchDateRadio.setChecked(false);
        searchInput.setHint(getText(R.string.interTager));
       searchInput.requestFocusFromTouch();
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Emptying the box after the mode switch fires the watcher, which reloads recent invoices.
        searchInput.setText("");
        searchIdLabel.setTextColor(getResources().getColor(R.color.gray));
        searchTagerLabel.setTextColor(getResources().getColor(R.color.darkColor));
        searchDateLabel.setTextColor(getResources().getColor(R.color.gray));
         searchMode =1;
    }//starts searching the invoices by tager
}
