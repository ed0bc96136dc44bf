/*
 * Shows, replaces or deletes the stored picture of one invoice, named by the "invoNo" extra. The
 * "showAdd" extra chooses between opening the picture chooser ("add") and loading the saved image.
 * onCreate goes through startImagePick, which asks for storage read permission when needed and
 * then calls loadInvoice either directly or from onRequestPermissionsResult. Gallery and camera
 * picks return through onActivityResult into bitmap, and applyNewBitmap displays it, marks the
 * invoice in the database and saves it. Images live under a fixed folder with an "invoice images"
 * subfolder: above Android Q through MediaStore in the Documents tree, otherwise as a file on
 * external storage, and the save, delete and load methods branch the same way.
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
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.teltatra.gmail.latestInvoices.R;
import com.teltatra.gmail.latestInvoices.utils.InvoiceDatabase;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShowPic extends AppCompatActivity {
    ImageView picView;
    Bitmap bitmap=null;
    Uri imageUri=null;
    /**
     * Top-level folder shared by the save, delete and load paths; changing it hides images saved
     * under the old name.
     */
    String folderName="invoices";
    String showAddMode,invoiceNo;
    InvoiceDatabase database = new InvoiceDatabase(this);
    //Pick setting
    int pickImageRequest =300;
    int cameraRequest = 400;
    /**
     * Also decides where startImagePick and the permission callback continue: 0 loads the invoice
     * view, 1 opens the gallery.
     */
    int pickSource=0; //0 load invoice, 1 pick from gallery
    /**
     * Writes bitmap as the invoice's image, replacing an earlier one; it needs bitmap set and
     * invoiceNo known.
     */
    private void saveImageToStorage(){ //Add Update image at storage
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                // Rows of the external files collection are narrowed to the
                // Documents/<folder>/invoice images/ relative path, then matched by title against
                // the invoice number.
                Uri collection = MediaStore.Files.getContentUri("external");
                String[] selectionArgs = {Environment.DIRECTORY_DOCUMENTS + "/" + folderName + "/invoice images/"};
                String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";

                //Delete old image
                Cursor cursor = getContentResolver().query(collection, null, selection, selectionArgs, null);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                    // Only the first matching row is deleted before the loop stops.
                    if (name.equals(invoiceNo)) {
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        Uri uri= ContentUris.withAppendedId(collection, id);
                        getApplicationContext().getContentResolver().delete(
                                uri,selection,selectionArgs);
                        break;
                    }
                    }
                cursor.close();

                //add new image
                ContentValues contentValues = new ContentValues();
                // The new entry is named after the invoice number and placed in the same relative
                // path that the load and delete queries search.
                contentValues.put(MediaStore.Files.FileColumns.DISPLAY_NAME,invoiceNo + ".png");
                contentValues.put(MediaStore.Files.FileColumns.MIME_TYPE, "*/*");
                contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH,Environment.DIRECTORY_DOCUMENTS + "/" + folderName + "/invoice images/");
                Uri fileUri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
                if (fileUri != null) {
                    // The bitmap is compressed into a stream opened on the new entry's URI; if
                    // insert returns null, nothing is written and a toast reports it.
                    OutputStream fos = getContentResolver().openOutputStream(fileUri);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } else { showToast(getString(R.string.imageNotAdd)); }
            }catch (IOException ioException){Toast.makeText(getApplicationContext(), ioException.getMessage(),Toast.LENGTH_SHORT ).show();
            }catch (Exception exception){Toast.makeText(getApplicationContext(), exception.getMessage(),Toast.LENGTH_SHORT ).show();}
        } else {
            // On Android Q and earlier the image is a plain file; mkdirs creates the folder and
            // subfolder when absent and does nothing when they exist.
            File directory = new File(Environment.getExternalStorageDirectory(), folderName);
            directory.mkdirs();
            File imagesDirectory = new File(directory.getPath(), "invoice images");
            imagesDirectory.mkdirs();
            File file = new File(imagesDirectory.getPath(), invoiceNo + ".png");
            FileOutputStream outputStream = null;
            try {
                // FileOutputStream replaces an existing file of that name, so saving again
                // overwrites the old image.
                outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // The written file is also inserted into the shared image collection.
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(),file.getName(), file.getName());
            } catch (IOException e) {
                e.printStackTrace();
                showToast(e.getMessage());
            } catch (Exception exception) { exception.printStackTrace();
            showToast(exception.getMessage());
            }
        }
    }
    /**
     * Removes the saved image for invoiceNo with the same lookup as saveImageToStorage. The toast
     * appears only when a match is removed or the file delete succeeds; otherwise nothing is
     * shown.
     */
    private void deleteImageFromStorage(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                Uri collection = MediaStore.Files.getContentUri("external");
                String[] selectionArgs = {Environment.DIRECTORY_DOCUMENTS + "/" + folderName + "/invoice images/"};
                String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
                Cursor cursor = getContentResolver().query(collection, null, selection, selectionArgs, null);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                    if (name.equals(invoiceNo)) {
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        Uri uri= ContentUris.withAppendedId(collection, id);
                        getApplicationContext().getContentResolver().delete(
                                uri,selection,selectionArgs);
                        showToast(getString(R.string.imageDeleted));
                        break;
                    }
                }
                cursor.close();
            } catch (Exception exception) {Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();}
        } else {
            // Creates the folders even when only deleting, matching the save path's layout.
            File directory = new File(Environment.getExternalStorageDirectory(), folderName);
            directory.mkdirs();
            File imagesDirectory = new File(directory.getPath(), "invoice images");
            imagesDirectory.mkdirs();
            File file = new File(imagesDirectory.getPath(), invoiceNo + ".png");
                try {
                    if (file.delete()) { showToast(getString(R.string.imageDeleted)); }
                } catch (Exception exception) { exception.printStackTrace();
                showToast(exception.getMessage()); }
        }
    }
    /**
     * Confirmation dialog; agreeing deletes the stored image, clears the invoice's photo value in
     * the database and closes the activity.
     */
    private void showDeleteDialog(){
        final Dialog dialog = new Dialog(ShowPic.this);
        dialog.setContentView(R.layout.dialog_conferm);
        final TextView textDetails = dialog.findViewById(R.id.details_id);
        final Button buttonAgree = dialog.findViewById(R.id.bOk);
        final Button buttonClose = dialog.findViewById(R.id.bClose);
        textDetails.setText(getString(R.string.picWillDelete));

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); }
        });

        buttonAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             dialog.dismiss();
                bitmap=null;
                imageUri=null;
                deleteImageFromStorage();
                database.updateInvoicePhoto(invoiceNo,null);
                finish();

            }
        });
        dialog.show();
    }
    /**
     * Reads the extras, opens the chooser in "add" mode or loads the saved image otherwise, and
     * titles the action bar with the invoice number. A missing extra or action bar throws, and the
     * catch shows the exception message instead of closing.
     */
    private void loadInvoice(){ //initializes view
        // The image view is looked up here, before showPicChooser or loadExistingImage can use it.
        picView=findViewById(R.id.image_id);
        try {
            Bundle bundle = getIntent().getExtras();
            invoiceNo=bundle.getString("invoNo");
            showAddMode=bundle.getString("showAdd");
            if (showAddMode.equals("add")){
                showPicChooser();
            }else {loadExistingImage();}
            String title= getString(R.string.invoNoDot)+invoiceNo;

            getSupportActionBar().setTitle(title);
            // Attaches PhotoView's zoom and pan handling to the image view.
            new PhotoViewAttacher(picView).update();

        }catch (Exception e){showToast(e.getMessage());}
    }
   /**
    * Inserts an empty image entry first and passes its URI to the camera as the output target, so
    * the photo is written there. imageUri keeps that URI so onActivityResult can read the photo
    * back.
    */
   private void takePhoto(){
       ContentValues values = new ContentValues();
       values.put(MediaStore.Images.Media.TITLE, "New Picture");
       values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
       imageUri = getContentResolver().insert(
               MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
       Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
       cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
       startActivityForResult(cameraIntent, cameraRequest);
   }
    /**
     * Offers gallery, camera and delete; the gallery and camera choices always close the dialog.
     */
    private void showPicChooser(){
        final Dialog dialog = new Dialog(ShowPic.this);
        dialog.setContentView(R.layout.picture_chooser_dialog);
        LinearLayout layoutGallery = dialog.findViewById(R.id.layout_gallery);
        LinearLayout layoutCamera = dialog.findViewById(R.id.layout_camera);
        LinearLayout layoutDelete=dialog.findViewById(R.id.deleteLay_id);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        layoutGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {pickSource=1;
                startImagePick();
                dialog.dismiss();
            }
        });
        layoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                dialog.dismiss();
            }
        });
        layoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete acts only when an image is loaded; otherwise the tap does nothing and the
                // chooser stays open.
                if (bitmap!=null){
                showDeleteDialog();
                dialog.dismiss();
                }
            }
        });

        dialog.show();
    }
    /**
     * Runs only with a decoded bitmap. It shows the image, stores the invoice number as the
     * invoice's photo value, then writes the image to storage.
     */
    private void applyNewBitmap(){
        if (bitmap !=null){
            picView.setImageBitmap(bitmap);
            database.updateInvoicePhoto(invoiceNo,invoiceNo);
            saveImageToStorage();
            showToast(getString(R.string.picchanged));
        }}
    private  void showToast(String message){
      Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    /**
     * The chooser lists apps that return any image type; the result arrives under
     * pickImageRequest.
     */
    public void pickFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, "File"),  pickImageRequest);
    }
    /**
     * On Android M and later without read permission, asks for it with request code 200 and leaves
     * onRequestPermissionsResult to continue. Otherwise it continues at once according to
     * pickSource.
     */
    public void startImagePick(){
        if (ContextCompat.checkSelfPermission(ShowPic.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
            },200);
        }else {
          if (pickSource==0) {
                loadInvoice();
            } else {pickFromGallery();
            }}
    }
    /**
     * Finds the saved image for invoiceNo with the same path and title lookup as the save path and
     * shows it, or toasts imageNotFound. A match also sets bitmap, which enables the chooser's
     * delete entry.
     */
    public void loadExistingImage(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) { //later than Android Q
            try {
                Uri collection = MediaStore.Files.getContentUri("external");
                String[] selectionArgs = {Environment.DIRECTORY_DOCUMENTS + "/" + folderName + "/invoice images/"};
                String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
                Cursor cursor = getContentResolver().query(collection, null, selection, selectionArgs, null);
                boolean fileExists =false;
                while (cursor.moveToNext()) {
                    //get file name code
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                    if (name.equals(invoiceNo)) {
                        fileExists=true;
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        Uri uri= ContentUris.withAppendedId(collection, id);
                        //get bitmap of Image
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        picView.setImageBitmap(bitmap);

                        break;
                    }
                }
                /*  if file not exists show a message */
                if (!fileExists || cursor.getCount()==0){showToast(getString(R.string.imageNotFound));}
                cursor.close();

            }catch (IOException ioException){Toast.makeText(getApplicationContext(), ioException.getMessage(),Toast.LENGTH_SHORT ).show();
            }catch (Exception exception){Toast.makeText(getApplicationContext(), exception.getMessage(),Toast.LENGTH_SHORT ).show();
            }

        } else {
            File directory = new File(Environment.getExternalStorageDirectory(), folderName);
            directory.mkdirs();
            File imagesDirectory = new File(directory.getPath(), "invoice images");
            imagesDirectory.mkdirs();
            File file = new File(imagesDirectory.getPath(), invoiceNo + ".png");
            // decodeFile returns null for content it cannot decode, which leaves the view empty
            // without a toast.
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                picView.setImageBitmap(bitmap);
            }else {showToast(getString(R.string.imageNotFound));}
        }
    }
    //onClick Methods............
    public void changePic(View view) {
        // Click handler named in the layout that reopens the chooser.
        showPicChooser();
    }
    public void deletePic(View view) {
        // Click handler named in the layout that opens the delete confirmation.
        showDeleteDialog();
    }
    //onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results carry the picked image's URI in the returned intent; results other than
        // RESULT_OK change nothing.
        if (resultCode == RESULT_OK && requestCode == pickImageRequest) {
            imageUri = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(),
                        imageUri);
                applyNewBitmap();
            } catch (IOException e) { e.printStackTrace();
            showToast(e.getMessage());}
        }

        // Camera results are read from the imageUri set in takePhoto, since the capture was
        // written to that URI.
        if (resultCode == RESULT_OK && requestCode == cameraRequest) {
            try { bitmap = MediaStore.Images.Media.getBitmap(
                    getContentResolver(),
                    imageUri);
                applyNewBitmap();
            } catch (IOException e) { e.printStackTrace();
            showToast(e.getMessage());}}
    }//end onActivityResult

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_pic);
        // pickSource starts at 0, so this first pass loads the invoice once permission is settled.
        startImagePick();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as from an interrupted request, counts as refused. On refusal the
        // activity closes only when it was loading the invoice; a refused gallery pick leaves the
        // current screen in place.
        if (requestCode==200 && grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED ){
            if (pickSource==0){
                loadInvoice();
            } else {pickFromGallery();
            }
        } else {showToast(getString(R.string.getPermission));
            if (pickSource==0) { finish();
            }
        }
    }
}
