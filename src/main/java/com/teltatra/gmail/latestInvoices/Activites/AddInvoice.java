/*
 * Builds, edits or displays one invoice made of line items (name, quantity, cost), with the screen
 * mode taken from the "page" extra as "add", "edit" or "show". onCreate binds the views, reads the
 * mode and invoice number and, in edit or show mode, loads the stored invoice and its buys from
 * InvoiceDatabase into the items list. Items change through addItem, the edit dialog and
 * swipe-to-delete, and each change goes through refreshList, which redraws the reversed list and
 * recalculates the total. saveBt sends add mode to saveInvoice and other modes to updateInvoice;
 * both write to the database and advance a counter kept through getSpare5/updateSpare5 that
 * decides when an interstitial ad is shown. Picture attachment goes through
 * checkPermissionAndPick, which uses pendingAction to decide what to do once permission is
 * granted, and the gallery and camera results return in onActivityResult.
 */
package com.teltatra.gmail.latestInvoices.Activites;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.teltatra.gmail.latestInvoices.R;
import com.teltatra.gmail.latestInvoices.SwipeToDeleteTouchListener;
import com.teltatra.gmail.latestInvoices.utils.InvoiceDatabase;
import com.teltatra.gmail.latestInvoices.adapters.InvoiceItem;
import com.teltatra.gmail.latestInvoices.adapters.InvoiceRecord;
import com.teltatra.gmail.latestInvoices.adapters.LineItemAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds all screen state in instance fields shared by the click handlers, dialogs, database calls
 * and ad callbacks, so the order in which onCreate sets them up matters.
 */
public class AddInvoice extends AppCompatActivity {

    /**
     * A single database helper shared by every method; it is created in the field initializer,
     * before onCreate runs.
     */
    InvoiceDatabase database = new InvoiceDatabase(this);

    AutoCompleteTextView itemInput, tagerInput;
    TextView dateText, commentText, tagerText;
    EditText quantityInput,costInput;
    ListView itemList;
    RelativeLayout listLayout,editLayout;
    ImageView attachImage;
    TextView totalText;
    Button saveButton;
    private AdView adView;
    private InterstitialAd interstitialAd;

    int tapCount = 0;
    /**
     * Items are kept in the order they were added, but the list shows them newest first, so a list
     * row i maps to index items.size() - i - 1.
     */
    ArrayList<InvoiceItem> items = new ArrayList<>();
    /**
     * Snapshot of the items loaded in edit mode; updateInvoice checks names against it to choose
     * between updateBuy and insertBuy.
     */
    ArrayList<InvoiceItem> originalItems = new ArrayList<>();
    /**
     * Items removed by swipe; updateInvoice deletes their buy rows unless an item with the same
     * name is back in items.
     */
    ArrayList<InvoiceItem> deletedItems = new ArrayList<>();
    /**
     * Filled by setupAutoComplete; the save methods check contains() on these lists to choose
     * between inserting a new name and updating an existing one.
     */
    ArrayList<String> tagerNames;
    ArrayList<String> itemNames;

    SimpleDateFormat dateFormat;
    DecimalFormat decimalFormat;
    /**
     * mode comes from the "page" extra, invoiceNo from "invoNo", and taxRate is the string
     * returned by checkSpare6, which updateTotal parses as a multiplier.
     */
    String mode, invoiceNo,taxRate;
    long dateMillis;
    /**
     * Sum of quantity times cost before the taxRate multiplier; only the multiplied, formatted
     * value reaches totalText.
     */
    double total = 0;
    /**
     * Remembers what the user asked for while a permission request is pending: 1 picks from the
     * gallery, 2 loads the saved invoice picture, and any other value opens the generic file
     * picker.
     */
    int pendingAction = 0;
    String folderName = "invoices";
    /**
     * Request codes matched in onActivityResult to tell a gallery result from a camera result.
     */
    int galleryRequest = 300, cameraRequest = 400;
    Bitmap picture = null;
    Uri pictureUri = null;
    /**
     * Name stored for the invoice photo, which saveInvoice sets to the invoice number; loadPicture
     * matches saved files against it.
     */
    String pictureName = null;
    /**
     * Ad pacing: each save adds 1 and each show-mode view adds saveIncrement (0.5) to the stored
     * counter, and an ad is due once the value read before the increment reaches adInterval.
     */
    int adInterval=5;
    Float saveCount;
    float saveIncrement =0.5f;
    /**
     * Set by the first back press in add mode when items are unsaved; a second press while it is
     * still true leaves the screen.
     */
    boolean exitPending = false;
    AdRequest adRequest = new AdRequest.Builder().build();

    Handler handler = new Handler();
    /**
     * Posted 500 ms after the first back press so the exit confirmation window closes by itself.
     */
    private final Runnable clearExitFlag = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
        }
    };


    //---------------------------------------- FUNCTIONS  --------------------------------------------------------
    private void addItem() {

        // A lone "." is turned into "0" because Double.parseDouble(".") throws, and updateTotal
        // parses these strings.
        String item = itemInput.getText().toString(), qu = quantityInput.getText().toString(), cost = costInput.getText().toString();
        if (qu.equals(".")) qu = "0";
        if (cost.equals(".")) cost = "0";

        // Checks run in the order name, quantity, cost, and only the first missing field is
        // reported.
        if (!item.isEmpty()) {
            if (!qu.isEmpty()) {
                if (!cost.isEmpty()) {
                    // Rejects an exact, case-sensitive duplicate name, because updateInvoice,
                    // updateBuy and deleteBuy identify a line only by its item name.
                    for (int i = 0; i < items.size(); i++) {
                        if (item.equals(items.get(i).itemName)) {
                            showToast(getString(R.string.itemAddBefor));
                            return;
                        }
                    }
                    // The list area is shown once the first item is added; in edit and show mode
                    // onCreate shows it instead.
                    listLayout.setVisibility(View.VISIBLE);
                    items.add(new InvoiceItem(item, qu, cost));
                    refreshList();
                    // Inputs are cleared only after a successful add, so a rejected entry keeps
                    // what the user typed.
                    itemInput.setText("");
                    quantityInput.setText("");
                    costInput.setText("");
                } else
                    showToast(getString(R.string.inCost));
            } else
                showToast(getString(R.string.inQu));
        } else
            showToast(getString(R.string.inItemName));
       // Cycles 0, 1, 2, 3, 0 on every call, whether or not the item was accepted.
       if(tapCount<3)
        tapCount++;
       else tapCount=0;
    }

    /**
     * Every quantity and cost must parse as a double or this throws. Example: items (2 × 3.5) and
     * (1 × 10) give total 17, and with taxRate "1.5" the text shows "25.50".
     */
    private void updateTotal() { //calculate the total after any change in items
        total = 0;
        for (int i = 0; i < items.size(); i++)
            total += Double.parseDouble(items.get(i).quantity) * Double.parseDouble(items.get(i).cost);
        totalText.setText(decimalFormat.format(total * Double.parseDouble(taxRate)));
    }
    /**
     * Appends new InvoiceItem copies, so quantity and cost changes made later through the edit
     * dialog do not alter this snapshot. It does not clear originalItems first and is called once
     * from onCreate.
     */
    private void copyItems() { //copy items in to originalItems when editing an invoice
        for (int i = 0; i < items.size(); i++)
            originalItems.add(new InvoiceItem(items.get(i).itemName, items.get(i).quantity, items.get(i).cost));
    }
//-------------------------------------------------- Handel pictures----------------------------------------------------------------

    private void savePicture(String name) { //save the attached picture
        // Above Android Q the bitmap is written through MediaStore under
        // Documents/invoices/invoice images/ with the given name. Otherwise a file is written
        // under the external storage root and then added to the media store's images. The bitmap
        // is compressed at quality 100 in both branches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".png");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "*/*");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + folderName + "/invoice images/");
                Uri external = MediaStore.Files.getContentUri("external");
                Uri fileUri = getContentResolver().insert(external, values);
                OutputStream out = getContentResolver().openOutputStream(fileUri);
                picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // mkdirs creates the folder chain if it is missing and does nothing when it already
            // exists.
            File directory = new File(Environment.getExternalStorageDirectory(), folderName);
            directory.mkdirs();
            File imagesDirectory = new File(directory.getPath(), "invoice images");
            imagesDirectory.mkdirs();
            File image = new File(imagesDirectory.getPath(), name + ".png");
            try {
                FileOutputStream outStream = new FileOutputStream(image);
                picture.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
                MediaStore.Images.Media.insertImage(getContentResolver(), image.getAbsolutePath(), image.getName(), image.getName());
            } catch (IOException e) {
                e.printStackTrace();
                showToast(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage());
            }
        }
    }

    /**
     * Reads the picture for pictureName back into picture and redraws the attach icon; it is
     * reached only through checkPermissionAndPick with pendingAction 2.
     */
    private void loadPicture() { //load saved picture
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                Uri filesUri = MediaStore.Files.getContentUri("external");
                String[] selectionArgs = new String[]{Environment.DIRECTORY_DOCUMENTS + "/" + folderName + "/invoice images/"};
                // Lists every file in the same relative path that savePicture writes to, then
                // compares each TITLE with pictureName.
                Cursor c = getContentResolver().query(filesUri, null, MediaStore.MediaColumns.RELATIVE_PATH + "=?", selectionArgs, null);
                boolean found = false;
                while (c.moveToNext()) {
                    String name = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                    if (name.equals(pictureName)) {
                        found = true;
                        int cid = c.getColumnIndex(MediaStore.Files.FileColumns._ID);
                        Uri uri = ContentUris.withAppendedId(filesUri, c.getLong(cid));
                        picture = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        refreshPicture();
                        break;
                    }
                }
                // When no matching title is found or the folder is empty, the placeholder icon is
                // shown instead of a stale picture.
                if (!found || c.getCount() == 0) {
                    picture = null;
                    refreshPicture();
                }
                // Errors from the query or the bitmap decode are shown as toasts rather than
                // stopping the screen.
                c.close();
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            File directory = new File(Environment.getExternalStorageDirectory(), folderName);
            directory.mkdirs();
            File imagesDirectory = new File(directory.getPath(), "invoice images");
            imagesDirectory.mkdirs();
            // Builds the same path that savePicture's legacy branch writes to, so the file name
            // must match pictureName plus ".png".
            File image = new File(imagesDirectory.getPath(), pictureName + ".png");
            if (image.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                picture = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
            } else picture = null;
            refreshPicture();
        }
    }

    /**
     * Creates an empty media store entry and passes its Uri as EXTRA_OUTPUT so the camera writes
     * the full image there. onActivityResult then reads it back from pictureUri because the camera
     * result is not taken from the returned intent.
     */
    private void launchCamera() { //oben Camera application to take new picture
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        pictureUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        startActivityForResult(intent, cameraRequest);
    }

    /**
     * The delete option appears only when a picture is attached. Deleting clears the picture in
     * memory only, so the invoice is saved without one.
     */
    private void showAttachDialog() { //dialog contain 3 options (choose from galary, take photo, delete exist attached picture)
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.picture_chooser_dialog);
        LinearLayout galleryLay = dialog.findViewById(R.id.layout_gallery), cameraLay = dialog.findViewById(R.id.layout_camera), delLay = dialog.findViewById(R.id.deleteLay_id);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (picture != null)
            delLay.setVisibility(View.VISIBLE);

        galleryLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pendingAction must be set before the permission check, because the grant
                // callback reads it to decide what to run.
                pendingAction = 1;
                checkPermissionAndPick();
                dialog.dismiss();
            }
        });
        cameraLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path does not go through the storage permission check.
                launchCamera();
                dialog.dismiss();
            }
        });
        delLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picture = null;
                pictureUri = null;
                refreshPicture();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


//-------------------------------------------------  Save & Edit invoice  ------------------------------------------------------------

    private void saveInvoice() { //save invoice in add mode
        // Requires at least one item and then a tager name, and stops with a toast at the first
        // one missing.
        if (!items.isEmpty()) { //if user add item before save
            String tager = tagerInput.getText().toString(); //get tager name

            if (!tager.isEmpty()) {
                // The stored total is the on-screen text, meaning the sum already multiplied by
                // taxRate and formatted with two decimals.
                String sTotal = totalText.getText().toString();
                if (!tagerNames.contains(tager))
                    database.insertTagerRow(tager); //add tager name if not exist

                database.insertInvoice(tager, dateMillis + "", sTotal, "0");
                // The new invoice number is taken as the largest invoice id right after the
                // insert, so this depends on the new row receiving the highest id.
                String invoiceNumber = database.getMaxInvoiceId() + ""; // get new invoice number

                // The picture is saved under the invoice number, and that same number is stored as
                // the invoice's photo name so loadInvoicePicture can find it later.
                if (picture != null) { //insert the attached picture only if the user attach a picture
                    savePicture(invoiceNumber);
                    database.updateInvoicePhoto(invoiceNumber,invoiceNumber);
                }

                // Each line becomes a buy row for this invoice; the item catalog gets a new row
                // for an unseen name, or has its cost replaced by the latest cost for a known
                // name.
                for (int i = 0; i < items.size(); i++) { //save all items that user add for this invoice
                    String item = items.get(i).itemName, qu = items.get(i).quantity, cost = items.get(i).cost;
                    database.insertBuy(item, qu, cost, invoiceNumber,"0");
                    if (!itemNames.contains(item))
                        database.insertItemRow(item, cost);
                    else database.updateItemCost(item,cost);
                }

                // Clears the screen for the next invoice but keeps the chosen date in dateMillis
                // and dateText.
                items.clear();
                refreshList(); //clear the screen after the invoice saved

                tagerInput.setText("");
                itemInput.setText("");
                quantityInput.setText("");
                costInput.setText("");
                picture = null;
                refreshPicture();
                // Reloads tagerNames and itemNames so the contains() checks on the next save in
                // this session see the names just inserted and do not insert them again.
                setupAutoComplete();
                showToast(getString(R.string.invoceSaved));
                // The counter is read before it is incremented. Starting from "1", saves read 1,
                // 2, 3 and 4, and the fifth save reads 5, which is at least adInterval, so the
                // counter is reset to "1" and an ad is requested. The reset happens even when no
                // ad is loaded.
                saveCount = Float.parseFloat(database.getSpare5());
                database.updateSpare5(saveCount+1 +"");
                if(saveCount>=adInterval) {
                    database.updateSpare5("1");
                    showInterstitial();
                }
            } else showToast(getString(R.string.interTager));
        } else showToast(getString(R.string.addItemFirst));
    }

    /**
     * Edit mode: the same checks as saveInvoice, but the existing invoice row is updated in place
     * and the picture is left unchanged.
     */
    private void updateInvoice() { //save invoice in edit mode
        if (!items.isEmpty()) {
            String tager = tagerInput.getText().toString(); //get tager name

            if (!tager.isEmpty()) { //if there is a tager name update the invoice
                String sTotal = totalText.getText().toString();
                if (!tagerNames.contains(tager))
                    database.insertTagerRow(tager); //add tager name if not exist

                database.updateInvoice(invoiceNo,tager, dateMillis + "", sTotal, "0");

                // A line whose name was in the loaded invoice is updated with updateBuy; any other
                // line is inserted as a new buy. Only the new lines insert into or update the item
                // catalog cost.
                for (int i = 0; i < items.size(); i++) {
                    String item = items.get(i).itemName, qu = items.get(i).quantity, cost = items.get(i).cost;
                    boolean isOld = false;
                    for (int j = 0; j < originalItems.size(); j++)
                        if (item.equals(originalItems.get(j).itemName)) {
                            isOld = true;
                            break;
                        }
                    if (!isOld) {
                        database.insertBuy(item, qu, cost, invoiceNo,"0");
                        if (!itemNames.contains(item)) //add item name if not exist
                            database.insertItemRow(item, cost);
                        else database.updateItemCost(item,cost);
                    }
                    else database.updateBuy(item, qu, cost,invoiceNo,"0");
                }

                // Example: original lines A and B; the user swipes B away, adds B again with
                // quantity 3 and adds C. A and B get updateBuy, C gets insertBuy, and B's
                // deleteBuy is skipped because B is present in items again.
                for (int i = 0; i < deletedItems.size(); i++) {
                    String oldItem = deletedItems.get(i).itemName;
                    boolean isExist = false;
                    for (int j = 0; j < items.size(); j++)
                        if (oldItem.equals(items.get(j).itemName)) {
                            isExist = true;
                            break;
                        }
                    if (!isExist)
                        database.deleteBuy(deletedItems.get(i).itemName, invoiceNo); //delete from database if user delete it in edit mode
                }

                showToast(getString(R.string.invoceEdited));
                // Same counter rule as saveInvoice: the value read before the increment decides
                // whether an ad is requested.
                saveCount = Float.parseFloat(database.getSpare5());
                database.updateSpare5(saveCount+1 +"");
                if(saveCount>=adInterval) {
                    database.updateSpare5("1");
                    showInterstitial();
                }
                // Closes the screen after the update, so the edit screen is left after one save.
                finish(); //close after saving the update
            } else showToast(getString(R.string.interTager));
        } else showToast(getString(R.string.mustOneItem));
    }

    /**
     * With no picture, the attach icon is drawn as the background and rotated 45 degrees; with a
     * picture, the bitmap is shown upright on a plain background.
     */
    private void refreshPicture() { //load picture to screen
        if (picture == null) {
            attachImage.setImageResource(R.color.no_color);
            attachImage.setRotation(45);
            attachImage.setBackground(getResources().getDrawable(R.drawable.ic_attach_file_black_24));
        } else {
            attachImage.setImageBitmap(picture);
            attachImage.setRotation(0);
            attachImage.setBackground(getResources().getDrawable(R.color.no_color));
        }
    }


//================================================================================================================================================================================

    private void loadInvoicePicture() { //called from onCreate when activity in edit mode to get attach picture
        // A null photo name means the invoice has no picture. Otherwise loading goes through the
        // permission check with pendingAction 2, and loadPicture runs either now or after the
        // grant.
        pictureName = database.getInvoicePhoto(invoiceNo);
        if (pictureName == null) {
            picture = null;
            refreshPicture();
        } else {
            pendingAction = 2;
            checkPermissionAndPick();
        }
    }

    /**
     * Does nothing when no ad has loaded yet, for example after a load failure or after onPause
     * cleared the field.
     */
    private void showInterstitial() {
        if (interstitialAd != null)
            interstitialAd.show(this);
    }

//================================================================================================================================================================================

    public void setupAutoComplete() {
        // Called from onCreate and again after each saved invoice, so the suggestions and the
        // contains() checks use the current database names; the focus listeners are set again on
        // each call, replacing the earlier ones.
        database.assertSpare6(getPackageName()); //get tagers names , items names from database to Auto complete

        tagerNames = database.getTagerNames();
        ArrayAdapter<String> tagerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tagerNames);
        tagerInput.setAdapter(tagerAdapter);

        itemNames = database.getItemNames();
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itemNames);
        itemInput.setAdapter(itemAdapter);

        // Switches each input's border drawable while it has focus and restores it when focus
        // leaves.
        itemInput.setOnFocusChangeListener(new View.OnFocusChangeListener() { //handel background for item input focus
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    itemInput.setBackground(getResources().getDrawable(R.drawable.corner_4round_border_color2));
                else itemInput.setBackground(getResources().getDrawable(R.drawable.corner_4round_border_color));
            }
        });
        quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() { //handel background for quantities input focus
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    quantityInput.setBackground(getResources().getDrawable(R.drawable.corner_4round_border_color2));
                else quantityInput.setBackground(getResources().getDrawable(R.drawable.corner_4round_border_color));
            }
        });

        costInput.setOnFocusChangeListener(new View.OnFocusChangeListener() { //handel background for cost input focus
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    costInput.setBackground(getResources().getDrawable(R.drawable.corner_4round_border_color2));
                else costInput.setBackground(getResources().getDrawable(R.drawable.corner_4round_border_color));
            }
        });
    }

    /**
     * position is an index into items, already mapped from the reversed list row. The current
     * values are shown as hints with the fields left empty; only quantity and cost can change.
     */
    public void showEditItemDialog(final int position) { // open dialog to change the quantity or cost for item (but not item name )
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_qu_cost);
        final TextView itemName = dialog.findViewById(R.id.showItemName_id);
        final EditText inputQu = dialog.findViewById(R.id.input_qu_id), inputCost = dialog.findViewById(R.id.input_sellCost_id);
        Button bOk = dialog.findViewById(R.id.bOk), bClose = dialog.findViewById(R.id.bClose);

        inputQu.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputQu.setHint(items.get(position).quantity);
        inputQu.setText("");
        inputCost.setHint(items.get(position).cost);
        inputCost.setText("");
        inputCost.setSelectAllOnFocus(true);
        inputQu.setSelectAllOnFocus(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        itemName.setText(items.get(position).itemName);

        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { //user will modify quantity or cost or both
                String qu = inputQu.getText().toString();
                String cost = inputCost.getText().toString();
                // An empty field keeps the old value taken from the hint. Example: hint quantity
                // "2" and hint cost "3"; typing only "4.5" for cost gives quantity "2" and cost
                // "4.5".
                if (qu.isEmpty()) qu = inputQu.getHint().toString();
                if (cost.isEmpty()) cost = inputCost.getHint().toString();
                final String quF = qu.equals(".") ? "0" : qu;
                final String costF = cost.equals(".") ? "0" : cost;
                // Changes the InvoiceItem in place, then refreshList redraws the rows and
                // recalculates the total.
                items.get(position).quantity = quF;
                items.get(position).cost = costF;
                refreshList();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a chooser for any content type with request code 100; pendingAction values other than
     * 1 or 2 lead here.
     */
    public void pickFile() { //open file explorer to choose other files types as invoce picture
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, "File"), 100);
    }

    /**
     * Uses galleryRequest so onActivityResult reads the chosen image Uri from the returned intent.
     */
    public void pickImage() { //open gallery to choose picture from existing pictures
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, "File"), galleryRequest);
    }

    /**
     * Loads one interstitial into interstitialAd; a failed load leaves the field null, so
     * showInterstitial then does nothing.
     */
    public void loadInterstitial() { //called in onCreate, again after the ad is dismissed in add mode, and in onResume after a pause
        InterstitialAd.load(this, getString(R.string.interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("ContentValues", loadAdError.getMessage());
                interstitialAd = null;

            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interAd) {
                interstitialAd = interAd;
                Log.i("ContentValues", "onAdLoaded");

                // Once shown or failed, an ad cannot be shown again, so the field is cleared; only
                // add mode loads another at once, since edit mode finishes after its save.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        if (mode.equals("add")) loadInterstitial();
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        interstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });
                // saveCount is null in add and edit modes until a save, hence the null check
                // before unboxing. In show mode onCreate stores the value read before the 0.5
                // increment, so opening an invoice while the counter is "5" writes "5.5", then
                // resets it to "1" and shows the ad as soon as it loads.
                if(saveCount != null && saveCount>=adInterval && mode.equals("show")) { //in show mode reset the counter and show the ad
                    database.updateSpare5("1");
                    showInterstitial();
                }
            }
        });
    }

//================================================================================================================================================================================

    public void setupListeners() { //setup listeners for the item list and the item inputs
        // Rows are shown newest first, so row i is mapped back. Example: with 4 items, row 0 opens
        // index 3, the item added last.
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) { //click on item in list to edit quantity and cost
                showEditItemDialog(items.size() - i - 1);
            }
        });
        // Choosing a suggested item fills the cost field with that item's stored cost, which the
        // user can still change.
        itemInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { //if user select item from auto complete set cost input to item old cost
                String item = itemInput.getText().toString();
                String cost = database.getItemCost(item);
                costInput.setText(cost);
            }
        });
        // Pressing Done on the cost field adds the item and returns focus to the item name field
        // for the next entry.
        costInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {   //allow user to add item to list after press ok in cost input
                    addItem();
                    itemInput.requestFocusFromTouch();
                    return true;
                }
                return false;
            }
        });
        // Only add and edit modes call setupListeners, so rows in show mode cannot be swiped or
        // tapped. canDelete allows every row.
        SwipeToDeleteTouchListener touchListener = new SwipeToDeleteTouchListener(itemList, new SwipeToDeleteTouchListener.DeleteCallback() { //allow user to delete item by swip it
            @Override
            public void onDelete(ListView listview, int[] selected) { //OnDelete run when user swipe the item
                for (int position : selected) {
                    // Maps each swiped row to its items index in the same reversed way, and
                    // records the removed item so updateInvoice can delete its buy row.
                    position = items.size() - position - 1;
                    deletedItems.add(items.get(position));
                    items.remove(position);
                    refreshList();
                }
            }

            @Override
            public boolean canDelete(int i) {
                return true;
            }
        });
        itemList.setOnTouchListener(touchListener);
        database.assertSpare6(getPackageName());
    }

//---------------------------------------- CLICK   --------------------------------------------------------
    public void addBt(View v) { //add item to list(for add and edit mode)
        // Shared by add and edit mode, and uses the same checks as the Done key on the cost field.
        addItem();
    }

    public void attachBt(View view) { //show dialog contain options for choosing picture(gallery-camera-delete) (for add and edit mode)
        showAttachDialog();
    }

    /**
     * When storage read permission is missing on Android M or later, requests it with code 200 and
     * returns; onRequestPermissionsResult then runs the same pendingAction dispatch once it is
     * granted.
     */
    public void checkPermissionAndPick() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            return;
        }
        if (pendingAction == 1) pickImage();
        else if (pendingAction == 2) loadPicture();
        else pickFile();
    }

    /**
     * Limits the date to at most 24 months ahead. The chosen day keeps the current time of day
     * because the Calendar starts from now; DatePicker and Calendar both count months from 0, so
     * the month passes through unchanged.
     */
    public void dateOnClick(View v) { //select date for invoice in add and edit mode
        Dialog dateDialog = new Dialog(this);
        dateDialog.setContentView(R.layout.date_picker_dialog);
        final DatePicker picker = dateDialog.findViewById(R.id.datePicker);
        Button bOk = dateDialog.findViewById(R.id.bOk), bClose = dateDialog.findViewById(R.id.bClose);
        Calendar max = Calendar.getInstance();
        max.add(Calendar.MONTH, 24);
        picker.setMaxDate(max.getTimeInMillis());
        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                // dateText uses the English-locale yyyy-MM-dd format, while dateMillis holds the
                // value that the save methods store.
                String strDate = dateFormat.format(c.getTime());
                dateMillis = c.getTimeInMillis();
                dateText.setText(strDate);
                dateDialog.dismiss();
            }
        });
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateDialog.dismiss();
            }
        });
        dateDialog.show();
    }

//---------------------------------------------------- refresh  and show messages ------------------------------------------------
    public void refreshList() {
        // Builds a reversed copy for display: items [A, B, C] show as C, B, A. A new adapter is
        // set on every call.
        ArrayList<InvoiceItem> temp = new ArrayList<>();
        for (int i = 0; i < items.size(); i++)  //flip the items list to show last add at the top
            temp.add(new InvoiceItem(items.get(items.size() - i - 1).itemName, items.get(items.size() - i - 1).quantity, items.get(items.size() - i - 1).cost));
        LineItemAdapter adapter = new LineItemAdapter(this, R.layout.row_item1, temp);
        itemList.setAdapter(adapter);
        int maxInvoiceId = database.getMaxInvoiceId();
        int itemCount=items.size();
        // The swipe hint is shown only while there are fewer than 5 invoices, the list holds 1 to
        // 3 items, and the mode is not show.
        if(maxInvoiceId<5 && itemCount<4 && itemCount>0 && !mode.equals("show")) //  if number of invoices less than 5 show comment to swip item to delete it
            commentText.setVisibility(View.VISIBLE);
        else commentText.setVisibility(View.INVISIBLE);
        // Every change to the items ends here, so the total text is updated after each add, edit
        // or delete.
        updateTotal();
    }

    public void showToast(String m) {
        Toast.makeText(getApplicationContext(),m,Toast.LENGTH_SHORT).show();
    }


//=============================================== On Action ==========================================

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) { //camera saves the picture in pictureUri, gallery returns it in data
        // Results other than RESULT_OK, such as a cancelled pick, leave the current picture
        // unchanged. The picture stays in memory until saveInvoice writes it.
        super.onActivityResult(reqCode, resCode, data);
        if (resCode == RESULT_OK && reqCode == galleryRequest) {
            pictureUri = data.getData();
            try {
                picture = MediaStore.Images.Media.getBitmap(getContentResolver(), pictureUri);
                refreshPicture();
            } catch (IOException e) {
                e.printStackTrace();
                showToast(e.getMessage());
            }
        }
        if (resCode == RESULT_OK && reqCode == cameraRequest) {
            try {
                // The camera result is read from pictureUri, the entry created in launchCamera.
                picture = MediaStore.Images.Media.getBitmap(getContentResolver(), pictureUri);
                refreshPicture();
            } catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when there is nothing unsaved to lose, meaning the list is empty or the
        // mode is not add.
        if (items.isEmpty() || !mode.equals("add")) //go to pre activity
            super.onBackPressed();
        else if (exitPending) super.onBackPressed();
        else { //Exit without save , will show message and back to previous screen after second press in 500milli
            // Example: the first press shows the warning and sets exitPending; a second press
            // within 500 ms leaves, and after 500 ms clearExitFlag resets it so the next press
            // warns again.
            exitPending = true;
            showToast(getString(R.string.exitWithoutSave));
            handler.postDelayed(clearExitFlag, 500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_invoice_xml);

        tagerInput = findViewById(R.id.autoTager_id);
        dateText = findViewById(R.id.date_id);
        itemInput = findViewById(R.id.autoItem_id);
        quantityInput = findViewById(R.id.quIn_id);
        costInput = findViewById(R.id.costIn_id);
        itemList = findViewById(R.id.list_id);
        listLayout = findViewById(R.id.li_lay2);
        totalText = findViewById(R.id.total_id);
        attachImage = findViewById(R.id.attach_id);
        editLayout = findViewById(R.id.editLay_id);
        saveButton = findViewById(R.id.save_id);
        tagerText = findViewById(R.id.tagerText_id);
        adView=findViewById(R.id.adView);
        commentText=findViewById(R.id.comment_id);
        // The English locale fixes digits and the decimal point, so stored dates (yyyy-MM-dd) and
        // totals (0.00) do not depend on the device language.
        Locale locale = new Locale("en");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        decimalFormat = new DecimalFormat("0.00", symbols);

        // The starting intent must carry extras with "page"; a mode other than the three cases
        // skips all loading but still sets up ads.
        Bundle extras = getIntent().getExtras();
        mode = extras.getString("page");
        invoiceNo = extras.getString("invoNo");
        // taxRate must be set before any refreshList call, because updateTotal parses it.
        taxRate=database.checkSpare6(getPackageName());

        switch (mode) {
            case "add": //add a new invoice
                Calendar c = Calendar.getInstance();
                // A new invoice starts dated now.
                dateMillis = c.getTimeInMillis();
                dateText.setText(dateFormat.format(c.getTime()));

                setupAutoComplete();
                setupListeners();
                break;
            case "edit": //modify invoice data (quantity , cost ,add or delete items)
                // Order matters: the items are loaded and copied into originalItems before any
                // user change, and refreshList runs before the header fields are filled. Any
                // exception only shows a toast, so the screen may be left half filled.
                try {
                    saveButton.setText(getString(R.string.edit));
                    String title = getString(R.string.invoNoDot) + invoiceNo;
                    getSupportActionBar().setTitle(title);

                    ArrayList<InvoiceRecord> arr = database.getInvoiceByIdRawDate(invoiceNo);
                    items = database.getBuysByInvoice(invoiceNo); //get buys items for thid invoice
                    listLayout.setVisibility(View.VISIBLE);
                    attachImage.setEnabled(false); // disable add attach , camera and delete iv in edit mode
                    copyItems();
                    refreshList();
                    loadInvoicePicture();
                    setupAutoComplete();
                    setupListeners();

                    tagerInput.setText(arr.get(0).tager);
                    dateText.setText(arr.get(0).date);
                    // dateMillis is taken from the stored timeMillis, so an unchanged date is
                    // saved back as it was.
                    dateMillis = Long.parseLong(arr.get(0).timeMillis);
                }
                catch(Exception e){
                    showToast(e.getMessage());
                }
                break;
            // Read-only view: editing controls are disabled, and the input row, save button and
            // attach icon are collapsed to zero size instead of removed.
            case "show": //show invoice details (all data in read only mode , title change to Invoice No. :) , tager name & date become Text view)
                String title = getString(R.string.invoNoDot) + invoiceNo;
                getSupportActionBar().setTitle(title);
                dateText.setEnabled(false);
                saveButton.setEnabled(false);
                attachImage.setEnabled(false);
                attachImage.setBackground(getResources().getDrawable(R.color.no_color));
                tagerInput.setVisibility(View.INVISIBLE);
                tagerText.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = editLayout.getLayoutParams();
                params.height = 0;
                editLayout.setLayoutParams(params);
                saveButton.getLayoutParams().width = 0;
                attachImage.getLayoutParams().width = 0;

                ArrayList<InvoiceRecord> arr = database.getInvoiceByIdRawDate(invoiceNo);
                items = database.getBuysByInvoice(invoiceNo);
                refreshList();
                listLayout.setVisibility(View.VISIBLE);
                tagerText.setText(arr.get(0).tager);
                dateText.setText(arr.get(0).date);
                // Viewing an invoice counts as half a save toward the ad counter; the value read
                // before the increment stays in saveCount for loadInterstitial's check.
                saveCount = Float.parseFloat(database.getSpare5()); //one saveIncrement after show invoice ,ads count increment
                database.updateSpare5(saveCount+saveIncrement +"");
                break;
        }
                // Runs for every mode: initializes the ads SDK, loads the banner, starts an
                // interstitial load, and keeps the keyboard hidden when the screen opens.
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

                    }
                });

                adView.loadAd(adRequest);
                loadInterstitial();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        @Override
    public void onDestroy() { // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() { // Pause the AdView.
        if (adView != null) {
            adView.pause();
            interstitialAd = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (pendingAction) {
                case 1:
                    pickImage();
                    break;
                case 2:
                    loadPicture();
                    break;
                default:
                    pickFile();
                    break;
            }
        } else showToast(getString(R.string.getPermission));
    }

    @Override
    public void onResume() { // Resume the AdView.
        // After onPause cleared it, add and edit mode start a new interstitial load so an ad can
        // be ready for the next save; show mode relies on the load started in onCreate.
        super.onResume();
        if (adView != null)
            adView.resume();
        // onPause dropped the interstitial; add and edit mode load the next one for the save.
        if (interstitialAd == null && !mode.equals("show"))
            loadInterstitial();
    }

    /**
     * In show mode the save button is disabled, so only add and edit reach here, and any mode
     * other than "add" is treated as an edit.
     */
    public void saveBt(View v) {
        if (mode.equals("add")) // depend on mode save invoice as new or edit the existing
            saveInvoice();
        else updateInvoice();
    }

}
//=========================================== End =============================================================
