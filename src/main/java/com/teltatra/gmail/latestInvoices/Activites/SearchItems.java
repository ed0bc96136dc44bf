/*
 * Searches recorded purchases by item name and lets the user act on each matching row. Typing, or
 * picking a suggestion from the stored item names, fills the search box. search() then asks the
 * database for matching rows, stores them in results and rebuilds the list adapter. Each row tap
 * opens a popup whose choices read that same results list to show the invoice, edit the row's
 * quantity and cost, show its picture or build a PDF. Successful searches also raise a counter
 * kept in the database that decides when a preloaded interstitial is shown, and the lifecycle
 * methods drop and reload that interstitial.
 */
package com.teltatra.gmail.latestInvoices.Activites;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltatra.gmail.latestInvoices.R;
import com.teltatra.gmail.latestInvoices.adapters.DetailRow;
import com.teltatra.gmail.latestInvoices.adapters.InvoiceListAdapter;
import com.teltatra.gmail.latestInvoices.utils.InvoiceDatabase;
import com.teltatra.gmail.latestInvoices.utils.InvoicePdfBuilder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

public class SearchItems extends AppCompatActivity {

    //Widget
    ListView resultList;
    /**
     * Autocomplete box whose suggestions are the item names loaded once in setupSearchInput; its
     * text is the query that search() reads.
     */
    AutoCompleteTextView searchInput;
    LinearLayout resultsLayout;
    private AdView adView;
    ImageView crossButton;
    Button addButton;
    //Data collection
    InvoiceDatabase database = new InvoiceDatabase(this);
    /**
     * Rows of the last successful search. List positions index into it, and both the popup and the
     * edit dialog read and change rows through it.
     */
    ArrayList<DetailRow> results = new ArrayList<>();
    ArrayList<String> itemNames;

    //package name
    String packageName;

    //activity other data
    int layoutDirection;
    private InterstitialAd interstitialAd;  //default value is null
    int adThreshold=5;   //ads count down maximum
    float adStep=0.5f;  //ads count down step
    /**
     * Last counter value read from the database in countAndShowAd; it stays null until the first
     * successful search.
     */
    Float actionCount;

    /**
     * Installs the row click handler; each tap builds a fresh popup anchored on the tapped row.
     */
    private void setupItemClicks(){
        database.assertSpare6(packageName);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(SearchItems.this, R.style.PopupMenu);
                PopupMenu popupMenu =new PopupMenu(ctw, view);
                // Rows whose picFlag is "1" use one menu resource and all other values use the
                // other, so the picture choice depends on this flag.
                if (results.get(position).picFlag.equals("1")){
                    popupMenu.getMenuInflater().inflate(R.menu.popub_edit_item_pic_search,popupMenu.getMenu());
                }else {
                    popupMenu.getMenuInflater().inflate(R.menu.popub_edit_item_search,popupMenu.getMenu());
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id=item.getItemId();
                        // The invoice number is read when a menu item is clicked, from the row at
                        // the position captured by the tap.
                        String invoiceNo=results.get(position).invoiceNo;

                        if (id==R.id.show_id) {
                            // Opens AddInvoice in its "show" mode for this invoice number.
                            Intent iShow = new Intent(SearchItems.this,AddInvoice.class);
                            iShow.putExtra("page","show");
                            iShow.putExtra("invoNo",invoiceNo);
                            startActivity(iShow);
                        }

                        if (id==R.id.edit_id){
                            showEditDialog(position);

                        }
                        if (id==R.id.showPic_id){
                            Intent showPic = new Intent(SearchItems.this,ShowPic.class);
                            showPic.putExtra("invoNo",invoiceNo);
                            // A value other than "add" makes ShowPic load the stored image instead
                            // of opening its picture chooser.
                            showPic.putExtra("showAdd","show");
                            startActivity(showPic);
                        }
                        if (id==R.id.pdf_id){
                            InvoicePdfBuilder pdfBuilder= new InvoicePdfBuilder(SearchItems.this,SearchItems.this,invoiceNo,layoutDirection);
                            // Only LTR uses the left-to-right builder; RTL and any other direction
                            // value fall to the right-to-left layout.
                            if (layoutDirection== LinearLayout.LAYOUT_DIRECTION_LTR){
                                pdfBuilder.buildInvoiceLtr();
                            }else {
                                pdfBuilder.buildInvoiceRtl();
                            }

                        }

                        return false;
                    }
                });

                popupMenu.show();
            }
        });
    }

    /**
     * Empty input only shows a prompt. Only a search that finds at least one purchase replaces
     * the results and refreshes the list, shows the results layout and counts toward the ad, so
     * the rows shown are always the ones a tap reads.
     */
    private void search(){
        String item = searchInput.getText().toString();
        String toastMessage;
        if (!item.isEmpty()) {

            ArrayList<DetailRow> found = database.getBuysByItem(item);
            if (!found.isEmpty()) {
                results = found;
                updateResultList();
                resultsLayout.setVisibility(View.VISIBLE);
                countAndShowAd();
            } else {
                toastMessage = getString(R.string.no_invoiceForItem);
                showToast(toastMessage);
            }

        } else {
            toastMessage = getString(R.string.interItem);
            showToast(toastMessage);
        }
    }

    /**
     * Reads the stored counter, writes it back raised by adStep, and compares the value as it was
     * before the raise with adThreshold. Example from the reset value 1: the first call reads 1
     * and stores 1.5, and the ninth call reads 5.0 and passes the check. The counter is then
     * rewritten to "1", overwriting the 5.5 just stored. Float.parseFloat throws on stored text
     * that is not a number.
     */
    private void countAndShowAd(){
        actionCount= Float.parseFloat(database.getSpare5());
        float incremented= actionCount+adStep;
        database.updateSpare5(""+incremented);
        if (actionCount>= adThreshold){
            database.updateSpare5("1");
            // The field is null until an ad loads, after a load failure, after the dismiss or
            // show-failure branches, and after onPause until onResume loads the next one.
            if (interstitialAd != null) {
                interstitialAd.show(SearchItems.this);
            }
        }

    }

    /**
     * Item names are loaded once, so names added later are not suggested until the activity is
     * created again.
     */
    public void setupSearchInput(){
        itemNames = database.getItemNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itemNames);
        searchInput.setAdapter(adapter);
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a suggestion has already put it in the box, so the search runs on it at
                // once.
                search();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only while there is text; crossBt empties the box, which
                // runs this again and hides it.
                if (searchInput.getText().toString().isEmpty()){
                    crossButton.setVisibility(View.INVISIBLE);
                }else {
                    crossButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
    }

    /**
     * Opens a dialog to change one row's quantity and unit cost, and carries the change into the
     * invoice total.
     */
    public void showEditDialog(final int position) {
        final Dialog dialog = new Dialog(SearchItems.this);
        dialog.setContentView(R.layout.dialog_qu_cost);
        final TextView itemNameText = dialog.findViewById(R.id.showItemName_id);
        final EditText inputQuantity = dialog.findViewById(R.id.input_qu_id);
        final EditText inputCost = dialog.findViewById(R.id.input_sellCost_id);
        final Button buttonOk = dialog.findViewById(R.id.bOk);
        final Button buttonClose = dialog.findViewById(R.id.bClose);
        inputQuantity.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputCost.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Current values go in as hints with the text left empty, so a field left blank keeps its
        // old value when OK falls back to the hint.
        inputQuantity.setHint(results.get(position).quantity);
        inputQuantity.setText("");
        inputCost.setHint(results.get(position).cost);
        inputCost.setText("");
        inputCost.setSelectAllOnFocus(true);
        inputQuantity.setSelectAllOnFocus(true);
        // The row's old line total is fixed when the dialog opens; OK adds only the difference to
        // the invoice total instead of recomputing the whole total.
        final double oldTotal = Double.parseDouble(results.get(position).quantity) * Double.parseDouble(results.get(position).cost);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        itemNameText.setText(results.get(position).itemName);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String inQ = inputQuantity.getText().toString();
                String inC = inputCost.getText().toString();
                if (inQ.isEmpty()) {
                    inQ = inputQuantity.getHint().toString();
                }
                if (inC.isEmpty()) {
                    inC = inputCost.getHint().toString();
                }
                // A lone decimal point, which the decimal input type allows, would make
                // parseDouble throw, so it counts as zero.
                if (inQ.equals(".")) {
                    inQ = "0";
                }
                if (inC.equals(".")) {
                    inC = "0";
                }
                // Example: old quantity 2 at cost 5 gives 10. Entering quantity 3 and leaving cost
                // blank gives 3 × 5 = 15, so 5 is added to the invoice total.
                final double newTotal = Double.parseDouble(inQ) * Double.parseDouble(inC);
                double difference = newTotal - oldTotal;
                // The invoice total is adjusted first, then the in-memory row and its stored
                // purchase record get the new strings. The list is rebuilt afterwards so the row
                // shows them.
                database.addToInvoiceTotal(results.get(position).invoiceNo, difference);
                results.get(position).quantity = inQ;
                results.get(position).cost = inC;
                database.updateBuyQuantityCost(results.get(position).buyId, inQ, inC);
                 updateResultList();
                showToast(getString(R.string.itemEdited) + results.get(position).invoiceNo);
                dialog.dismiss();
        }});

        dialog.show();
    }

    /**
     * Requests one interstitial. On success the callback stores it in the field and arms a content
     * callback; on failure the field is left null.
     */
    public void loadInterstitial() {
        AdRequest adRequest =new AdRequest.Builder().build();
        InterstitialAd.load(this,getString(R.string.interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("ContentValues", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The parameter shadows the field, so the activity's field is set through
                        // SearchItems.this.
                        SearchItems.this.interstitialAd = interstitialAd;
                        Log.i("ContentValues", "onAdLoaded");

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // After a dismissal the used ad is dropped and the next one is
                                // requested at once, so one is ready for the next threshold hit.
                                SearchItems.this.interstitialAd = null;
                                loadInterstitial();
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failure to show clears the ad without requesting another, so
                                // none is shown again until loadInterstitial runs from onResume.
                                SearchItems.this.interstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });
    }

    /**
     * Builds a new adapter over results on each call, so replacing the list or editing a row in it
     * only shows on screen after this runs.
     */
    public void updateResultList(){
         InvoiceListAdapter resultListAdapter = new InvoiceListAdapter(this, R.layout.row_search1, results);
         resultList.setAdapter(resultListAdapter);
    }

    public  void showToast(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Click handler named in the layout; clearing the text leaves the last results on screen.
     */
    public void crossBt(View view) {
        searchInput.setText("");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_items);

        //initializes Link Widget
        resultList=findViewById(R.id.list_id);
        searchInput=findViewById(R.id.item_auto_id);
        resultsLayout=findViewById(R.id.li_lay2);
        adView = findViewById(R.id.adView);
        crossButton=findViewById(R.id.cross_id);
        addButton=findViewById(R.id.add_id);

         //layout direction
        layoutDirection=getResources().getConfiguration().getLayoutDirection();
        if (layoutDirection==LinearLayout.LAYOUT_DIRECTION_LTR ){
            addButton.setBackground(getResources().getDrawable(R.drawable.corner_2round_re));
        }else if (layoutDirection==LinearLayout.LAYOUT_DIRECTION_RTL){
            addButton.setBackground(getResources().getDrawable(R.drawable.corner_2round));
        }
        //initializes package name
       packageName=getPackageName();
        //initializes methods
        setupSearchInput();
        setupItemClicks();
        // Keeps the keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //ads initialize
        MobileAds.initialize(this,new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Banner ad request; the MobileAds.initialize call above reports completion to an empty
        // listener.
        adView.loadAd(new AdRequest.Builder().build());
        // Loads the first interstitial. Later ones come from the dismissal branch and onResume.
        loadInterstitial();

    }

    /**
     * Click handler named in the layout for the search button.
     */
    public void searchBt(View view) {
        search();
    }

    //onPause onResume onDestroy
    @Override
    public void onDestroy() {
        // Ad cleanup runs only if the banner view was found, and the interstitial is cleared only
        // in that case too.
        if (adView != null) {
            adView.destroy();
            interstitialAd=null;
        }
        super.onDestroy();}
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
            // The interstitial dropped here is loaded again in onResume.
            interstitialAd=null;
        }
        super.onPause();}
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
            if (interstitialAd == null) {
                loadInterstitial();
            }
        }}

}
