/*
 * Keeps the invoice app's SQLite data through one SQLiteOpenHelper: invoices, the buys (line
 * items) that point at an invoice id through invoice_no, item and trader name lists, and a fixed
 * block of details rows that act as a settings store. Invoice dates are stored as
 * epoch-millisecond text and turned into yyyy-MM-dd only when read. A version 1 database holds
 * only table1; onUpgrade creates the newer tables, and the migrateTable1To* methods copy table1
 * into them. Those migrations depend on order: invoices first, so their autoincrement ids line up
 * with the invoice numbers the buys migration assigns, and tagers after invoices. The details
 * getters and setters assume insertDefaultDetails has already created its rows.
 */
package com.teltatra.gmail.latestInvoices.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltatra.gmail.latestInvoices.adapters.DetailRow;
import com.teltatra.gmail.latestInvoices.adapters.InvoiceRecord;
import com.teltatra.gmail.latestInvoices.adapters.InvoiceItem;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class InvoiceDatabase extends SQLiteOpenHelper {

    /**
     * Fixed English locale, so dates and numbers are formatted the same way whatever the device
     * language is.
     */
    Locale locale = new Locale("en");
    /**
     * Used both to parse table1 dates during migration and to format stored millis on read; it
     * works in the device's default time zone.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);

    DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
    /**
     * Writes at most two decimals, drops trailing zeros and always uses '.' as the separator, e.g.
     * 7.0 becomes "7" and 15.833 becomes "15.83".
     */
    DecimalFormat df = new DecimalFormat("0.##", symbols);

    /**
     * Schema version 2; opening a version 1 file runs onUpgrade, and a new install runs onCreate.
     */
    public InvoiceDatabase(Context context) {
        super(context,"invoiceDb.db", null, 2);
    }



    /**
     * Returns "1" when the spare6 text of details row 1 equals the argument and "done" otherwise;
     * row 1 must exist, because the cursor result is read without checking moveToFirst.
     */
    public String checkSpare6(String lll){

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT spare6 FROM details WHERE idD = 1",null);
        cursor.moveToFirst();
        String cc = cursor.getString(0);
        String f;
        if(cc.equals(lll)){
            f = "1";
        }else f = "done";
        cursor.close();
        return  f;
    }

    public ArrayList<byte[]> getSpare7Blobs() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM details",null);
        ArrayList<byte[]> blobs = new ArrayList<>();
        cursor.moveToFirst();
        // Reads by position rather than until the cursor ends, so the details table must hold at
        // least five rows; insertDefaultDetails creates twenty.
        while (cursor.getPosition()<5){
            // Column 7 is spare7, because column 0 is idD.
            blobs.add(cursor.getBlob(7));
            cursor.moveToNext();
        }
        cursor.close();
        return blobs;
    }

    /**
     * Maps details rows 1 to 5, columns spare1 to spare6, onto DetailRow in that order; the last
     * four DetailRow arguments are blank, so updateDetails writes empty values back to those
     * columns.
     */
    public ArrayList<DetailRow> getDetailRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM details",null);
        ArrayList<DetailRow> rows = new ArrayList<>();
        cursor.moveToFirst();
        while (cursor.getPosition()<5){
            rows.add(new DetailRow(cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),
                    cursor.getString(5),cursor.getString(6),"","","",""));
            cursor.moveToNext();
        }
        cursor.close();
        return rows;
    }

    /**
     * Returns spare1 to spare3 of details row 1, or "" when that row does not exist.
     */
    public String getSpare3(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select spare3 from details where idD = 1",null);
        String s = "";
        if(cursor.moveToFirst()){
            s = cursor.getString(0);
        }
        cursor.close();
        return s;
    }

    public String getSpare4(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT spare4 FROM details WHERE idD = 1",null);
        // The default is the four-letter text "null", not a Java null, so callers can tell a
        // missing row from a stored value.
        String s = "null";
        if(cursor.moveToFirst()){
            s = cursor.getString(0);
        }
        cursor.close();
        return s;
    }

    // Throws a NumberFormatException when the stored spare6 value does not match
    public void assertSpare6(String lll){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT spare6 FROM details WHERE idD = 1",null);
        cursor.moveToFirst();
        if(!cursor.getString(0).equals(lll)){
            Double.parseDouble("done");
        }
        cursor.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // table1 is the flat version 1 layout with one row per purchase; it is still created on
        // fresh installs, so the hasTable1Data check and the migrations work on both paths.
        sqLiteDatabase.execSQL("create table " + "table1" + " (id INTEGER PRIMARY KEY AUTOINCREMENT , tagerNameDb TEXT , dateDb TEXT , itemDb TEXT , quantatyDb TEXT , costDb TEXT )");

        sqLiteDatabase.execSQL("CREATE TABLE invoices (id INTEGER PRIMARY KEY AUTOINCREMENT,tager_name TEXT, invoice_date TEXT, total_cost TEXT, invoices_draft TEXT, photo TEXT, spare1 TEXT, spare2 TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE buys (idB INTEGER PRIMARY KEY AUTOINCREMENT,item_name TEXT, qte TEXT, cost TEXT, invoice_no TEXT, buy_draft TEXT, spare1 TEXT, spare2 TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE tagers (idT INTEGER PRIMARY KEY AUTOINCREMENT,tagerName TEXT, spare1 TEXT, spare2 TEXT, spare3 TEXT, spare4 TEXT, spare5 TEXT, spare6 TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE items (idI INTEGER PRIMARY KEY AUTOINCREMENT,itemName TEXT, cost TEXT, br TEXT, spare1 TEXT, spare2 TEXT, spare3 TEXT, spare4 BLOB)");
        sqLiteDatabase.execSQL("CREATE TABLE details (idD INTEGER PRIMARY KEY AUTOINCREMENT,spare1 TEXT, spare2 TEXT, spare3 TEXT, spare4 TEXT, spare5 TEXT, spare6 TEXT, spare7 BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only version 1 is handled; version 1 already has table1, so this creates just the five
        // newer tables, and the data copy is left to the migrateTable1To* methods.
        if (oldVersion == 1) {
            sqLiteDatabase.execSQL("CREATE TABLE invoices (id INTEGER PRIMARY KEY AUTOINCREMENT,tager_name TEXT, invoice_date TEXT, total_cost TEXT, invoices_draft TEXT, photo TEXT, spare1 TEXT, spare2 TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE buys (idB INTEGER PRIMARY KEY AUTOINCREMENT,item_name TEXT, qte TEXT, cost TEXT, invoice_no TEXT, buy_draft TEXT, spare1 TEXT, spare2 TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE tagers (idT INTEGER PRIMARY KEY AUTOINCREMENT,tagerName TEXT, spare1 TEXT, spare2 TEXT, spare3 TEXT, spare4 TEXT, spare5 TEXT, spare6 TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE items (idI INTEGER PRIMARY KEY AUTOINCREMENT,itemName TEXT, cost TEXT, br TEXT, spare1 TEXT, spare2 TEXT, spare3 TEXT, spare4 BLOB)");
            sqLiteDatabase.execSQL("CREATE TABLE details (idD INTEGER PRIMARY KEY AUTOINCREMENT,spare1 TEXT, spare2 TEXT, spare3 TEXT, spare4 TEXT, spare5 TEXT, spare6 TEXT, spare7 BLOB)");
        }
    }




    /**
     * Adds value to the invoice's current total and writes it back through updateInvoiceTotal,
     * e.g. stored "12.5" plus 3.333 is saved as "15.83"; nothing changes when no invoice has that
     * id.
     */
    public void addToInvoiceTotal(String invoice_id , double value){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select total_cost from invoices where id = ?",new String[]{invoice_id});
        if (cursor.moveToFirst()){
            // SQLite turns the TEXT total into a number for getDouble, and the update runs before
            // the close below.
            updateInvoiceTotal(invoice_id, cursor.getDouble(0) + value);
        }
        cursor.close();
        db.close();
    }

    /**
     * Column 0 is the idD primary key, which cannot be null, so this is true exactly when details
     * row 1 exists.
     */
    public boolean hasDetails(){
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("select * from details where idD = 1",null);
        String s = null;
        if(cursor.moveToFirst()){
            s = cursor.getString(0);
        }

        cursor.close();
        return s != null;
    }

    /**
     * True when table1 holds at least one row, which tells whether there is version 1 data left to
     * migrate.
     */
    public boolean hasTable1Data(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from table1",null);
        boolean hasData = cursor.moveToFirst();
        cursor.close();
        return hasData;
    }

    /**
     * Inserts one buy line; invoice_no should be an invoices id as text so that the joins and the
     * per-invoice lookups find it.
     */
    public void insertBuy(String item_name , String qte , String cost , String invoice_no , String buy_draft){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("item_name" , item_name);
        contentValues.put("qte" , qte);
        contentValues.put("cost" , cost);
        contentValues.put("invoice_no" , invoice_no);
        contentValues.put("buy_draft" , buy_draft);
        db.insert("buys",null,contentValues);
    }

    /**
     * Takes a flat list in groups of four (item, quantity, cost, invoice number), so its size must
     * be a multiple of four or the loop reads past the end.
     */
    public void insertBuys(ArrayList<String> buys){
        SQLiteDatabase db = getWritableDatabase();
        // One ContentValues is reused; each pass overwrites all five keys, so nothing carries over
        // from the row before.
        ContentValues contentValues = new ContentValues();
        db.beginTransaction();
        for (int x = 0 ; x < buys.size() ; x+=4){
            contentValues.put("item_name" , buys.get(x));
            contentValues.put("qte" , buys.get(x+1));
            contentValues.put("cost" , buys.get(x+2));
            contentValues.put("invoice_no" , buys.get(x+3));
            contentValues.put("buy_draft" , "0");
            db.insert("buys",null,contentValues);
        }
        // All inserts commit together at endTransaction, which is much faster than one implicit
        // transaction for each row.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Takes a flat list in groups of three (trader name, date millis text, total) and marks each
     * new invoice as not a draft with "0".
     */
    public void insertInvoices(ArrayList<String> invoices){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        db.beginTransaction();
        for (int x = 0 ; x < invoices.size() ; x+=3){
            contentValues.put("tager_name" , invoices.get(x));
            contentValues.put("invoice_date" , invoices.get(x+1));
            contentValues.put("total_cost" , invoices.get(x+2));
            contentValues.put("invoices_draft" , "0");
            db.insert("invoices",null,contentValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void insertItem(String itemName,String itemCost){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemName",itemName);
        contentValues.put("cost",itemCost);
        db.insert("items",null,contentValues);
    }

    public void insertTager(String tagerName){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("tagerName",tagerName);
        db.insert("tagers",null,contentValues);
    }

    public void insertInvoice(String tagerName , String invoiceDate , String totalCost , String invoicesDraft){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("tager_name",tagerName);
        contentValues.put("invoice_date" , invoiceDate);
        contentValues.put("total_cost" , totalCost);
        contentValues.put("invoices_draft" , invoicesDraft);
        db.insert("invoices",null,contentValues);
    }

    public void insertItemRow(String itemName,String itemCost){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemName",itemName);
        contentValues.put("cost",itemCost);
        db.insert("items",null,contentValues);
    }

    public void insertTagerRow(String tagerName){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("tagerName",tagerName);
        db.insert("tagers",null,contentValues);
    }

    /**
     * Seeds twenty details rows: row 1 holds the creation time in millis in spare4 and the
     * getToken value with its markers removed in spare6, and rows 2 to 20 are blank. Calling it
     * again appends twenty more rows rather than resetting the first ones.
     */
    public void insertDefaultDetails(){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("spare1","");
        values.put("spare2","");
        values.put("spare3","");
        values.put("spare4",Calendar.getInstance().getTimeInMillis()+"");
        values.put("spare5","");
        values.put("spare6",getToken().replace("njgkjh54l",""));
        values.put("spare7",new byte[]{});
        db.insert("details",null,values);
        // The same ContentValues is reused, so every key is reset to blank here; otherwise row 1's
        // spare4 and spare6 would be copied into all nineteen rows.
        for(int c = 0 ; c < 19 ; c++){
            values.put("spare1","");
            values.put("spare2","");
            values.put("spare3","");
            values.put("spare4","");
            values.put("spare5","");
            values.put("spare6","");
            values.put("spare7",new byte[]{});
            db.insert("details",null,values);
        }
    }

    /**
     * Lists every purchase of one item, newest invoice first. Each DetailRow carries quantity,
     * cost, trader, invoice id, formatted date, buy id, a 1/0 photo flag and the item name.
     */
    public ArrayList<DetailRow> getBuysByItem(String itemName){
        SQLiteDatabase db = getReadableDatabase();
        // invoice_no is TEXT and id is INTEGER; SQLite gives the text side numeric affinity in the
        // comparison, so "7" matches id 7. The name goes into the SQL text after quote doubling,
        // not as a bound argument.
        Cursor cursor = db.rawQuery("select qte,cost,tager_name,id,invoice_date,idB, case when photo not null then 1 else 0 end from buys inner join invoices on invoices.id = buys.invoice_no" +
                " where item_name = '" + escapeQuotes(itemName) + "' order by invoice_date desc", null);

        ArrayList<DetailRow> items = new ArrayList<>();
        cursor.moveToFirst();
        DetailRow ir;
        while (!cursor.isAfterLast()){
            Calendar calendar = Calendar.getInstance();
            // invoice_date holds epoch millis as text; getLong converts it, and the Calendar turns
            // it into a date for dateFormat.
            calendar.setTimeInMillis(cursor.getLong(4));
            ir = new DetailRow(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),
                    dateFormat.format(calendar.getTime()) , cursor.getString(5) , cursor.getString(6) , itemName , "" , "");
            items.add(ir);
            cursor.moveToNext();
        }
        cursor.close();db.close();
        return items;
    }


    /**
     * Returns every itemName in row order, duplicates included; an empty table gives an empty
     * list.
     */
    public ArrayList<String> getItemNames() {
        ArrayList<String> itemNames = new ArrayList<>();
        String query;
        SQLiteDatabase db = getReadableDatabase();

        query = "select itemName from items";
        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            itemNames.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return itemNames;
    }

    public int getMaxInvoiceId(){
        SQLiteDatabase readableDatabase = getReadableDatabase();
        int maxVal = 0;
        // An aggregate with no GROUP BY always returns one row, so moveToFirst succeeds even on an
        // empty table.
        Cursor cursor = readableDatabase.rawQuery("select max(id) from invoices",null);
        if(cursor.moveToFirst()){
            maxVal = cursor.getInt(0);
        }
        cursor.close();
        readableDatabase.close();
        return maxVal;
    }

    /**
     * Returns the invoices dated on the same local calendar day as the given millis string,
     * highest id first; a string that is not a whole number throws NumberFormatException.
     */
    public ArrayList<InvoiceRecord> getInvoicesForDay(String timestamp){

        SQLiteDatabase db = getReadableDatabase();

        Calendar calendar = Calendar.getInstance();
        // The same instant is truncated twice, once to 00:00:00.000 and once to 23:59:59.999,
        // which gives an inclusive range covering the whole day, e.g. any time on a day spans that
        // day's midnight to its last millisecond.
        calendar.setTimeInMillis(Long.parseLong(timestamp));
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);calendar.set(Calendar.SECOND,0);calendar.set(Calendar.MILLISECOND,0);
        long v1 = calendar.getTimeInMillis();
        calendar.setTimeInMillis(Long.parseLong(timestamp));
        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE,59);calendar.set(Calendar.SECOND,59);calendar.set(Calendar.MILLISECOND,999);
        long v2 = calendar.getTimeInMillis();

        // The CAST turns the text date into a number, so BETWEEN compares numerically instead of
        // as strings.
        Cursor cursor = db.rawQuery("select tager_name,id,invoice_date,total_cost," +
                "case when photo not null then 1 else 0 end from invoices where cast(invoice_date AS LONG) between " + v1 + " and " + v2 +
                " order by id desc",null);
        ArrayList<InvoiceRecord> invoices = new ArrayList<>();
        cursor.moveToFirst();
        InvoiceRecord ir;
        while(!cursor.isAfterLast()){
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(cursor.getLong(2));
            ir = new InvoiceRecord(cursor.getString(0),cursor.getString(1),dateFormat.format(c.getTime()),cursor.getString(3),cursor.getString(4) , "");
            invoices.add(ir);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return invoices;
    }

    /**
     * Returns a list with zero or one invoice; the last InvoiceRecord argument is blank, while
     * getInvoiceByIdRawDate puts the raw millis there.
     */
    public ArrayList<InvoiceRecord> getInvoiceById(String invoiceId){

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("select tager_name,id,invoice_date,total_cost," +
                " case when photo not null then 1 else 0 end from invoices where id = ?",new String[]{invoiceId});

        ArrayList<InvoiceRecord> invoices = new ArrayList<>();
        cursor.moveToFirst();
        InvoiceRecord ir;
        while(!cursor.isAfterLast()){
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(cursor.getLong(2));
            ir = new InvoiceRecord(cursor.getString(0),cursor.getString(1),dateFormat.format(c.getTime()),cursor.getString(3),cursor.getString(4), "");
            invoices.add(ir);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return invoices;
    }

    /**
     * Lists one trader's invoices; invoice_date is TEXT, so the sort is by string, which matches
     * time order while all the millis have the same number of digits.
     */
    public ArrayList<InvoiceRecord> getInvoicesByTager(String tagerName){

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("select tager_name,id,invoice_date,total_cost," +
                "case when photo not null then 1 else 0 end from invoices where tager_name = '" + escapeQuotes(tagerName) +
                "' order by invoice_date desc",null);

        ArrayList<InvoiceRecord> invoices = new ArrayList<>();
        cursor.moveToFirst();
        InvoiceRecord ir;
        while(!cursor.isAfterLast()){
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(cursor.getLong(2));
            ir = new InvoiceRecord(cursor.getString(0),cursor.getString(1),dateFormat.format(c.getTime()),cursor.getString(3),cursor.getString(4), "");
            invoices.add(ir);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return invoices;
    }

    /**
     * Writes blob i into details row i+1, the inverse of getSpare7Blobs; update does not insert,
     * so rows past the existing ones are skipped silently.
     */
    public void updateSpare7Blobs(ArrayList<byte[]> blobs){
        SQLiteDatabase db = getWritableDatabase();
        for(int i = 0 ; i < blobs.size() ; i++){
            ContentValues values = new ContentValues();
            values.put("spare7",blobs.get(i));
            db.update("details",values,"idD = ?",new String[]{(i+1) + ""});
        }
    }

    /**
     * Stores each DetailRow into details row i+1, field by field into spare1 to spare7, the
     * reverse of the mapping getDetailRows reads back.
     */
    public void updateDetails(ArrayList<DetailRow> rows){
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0 ; i < rows.size() ; i++){
            DetailRow row = rows.get(i);
            ContentValues values = new ContentValues();
            values.put("spare1",row.quantity);
            values.put("spare2",row.cost);
            values.put("spare3",row.name);
            values.put("spare4",row.invoiceNo);
            values.put("spare5",row.date);
            values.put("spare6",row.buyId);
            values.put("spare7",row.picFlag);
            db.update("details",values,"idD = ?",new String[]{(i+1) + ""});
        }
    }

    public ArrayList<String> getTagerNames(){
        ArrayList<String> names = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select tagerName from tagers",null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            names.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return names;
    }

    /**
     * Changes one buy, found by its primary key idB, leaving its item and invoice link as they
     * are.
     */
    public void updateBuyQuantityCost(String idB,String quantity,String cost){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("qte",quantity);
        values.put("cost",cost);
        db.update("buys",values,"idB=?",new String[]{idB});
    }

    /**
     * Matches on item name plus invoice number, so every buy of that item on that invoice is
     * overwritten; item_name and invoice_no are rewritten with the same values used to find the
     * rows.
     */
    public void updateBuy(String item,String quantity,String cost,String invoiceNo,String buy_draft){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("item_name",item);
        values.put("qte",quantity);
        values.put("cost",cost);
        values.put("invoice_no",invoiceNo);
        values.put("buy_draft",buy_draft);
        db.update("buys",values,"item_name=? AND invoice_no=?",new String[]{item,invoiceNo});
    }

    /**
     * The only writer that targets details row 2; getSpare1Row2 reads the same cell.
     */
    public void updateSpare1Row2(String spare1){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("spare1",spare1);
        db.update("details",cv,"idD = ?",new String[]{2+""});
    }

    /**
     * Doubles each single quote for the queries that build SQL strings, e.g. O'Neil becomes
     * O''Neil; a null argument throws.
     */
    public String escapeQuotes(String t){
        return t.replaceAll("'","''");
    }

    public String getSpare2(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select spare2 from details where idD = 1",null);
        String s = "";
        if(cursor.moveToFirst()){
            s = cursor.getString(0);
        }
        cursor.close();
        return s;
    }

    /**
     * Returns how many rows changed, 1 when details row 1 exists and 0 otherwise.
     */
    public int updateSpare5(String spare5){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("spare5",spare5);
        return db.update("details",values,"idD=?",new String[]{1 + ""});
    }

    /**
     * Rewrites all four fields of the invoice with this id; invoiceDate should be millis text, the
     * form every reader expects.
     */
    public void updateInvoice(String invoiceId,String tager,String invoiceDate , String totalCost , String invoiceDraft){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tager_name",tager);
        values.put("invoice_date",invoiceDate);
        values.put("total_cost",totalCost);
        values.put("invoices_draft" , invoiceDraft);
        db.update("invoices",values,"id=?",new String[]{invoiceId});
    }



    /**
     * Rebuilds buys from table1, giving each distinct (trader, date) pair the next number from 1.
     * It uses the same sort as migrateTable1ToInvoices, so on an empty invoices table the Nth
     * number equals the Nth invoice id created there.
     */
    public void migrateTable1ToBuys(){
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("select tagerNameDb,dateDb,itemDb,quantatyDb,costDb from table1 order by tagerNameDb,dateDb",null);
        ArrayList<String> buys = new ArrayList<>();
        String lastTager = "", lastDate = "", tagerName, date, item, qte, cost;
        // A first row whose name and date are both "" matches the initial last values and keeps
        // number 0, because the counter only advances when the pair changes.
        int invoiceNo = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            tagerName = cursor.getString(0);
            date = cursor.getString(1);
            item = cursor.getString(2);
            qte = cursor.getString(3);
            cost = cursor.getString(4);
            // Rows are sorted, so equal pairs are adjacent: rows (A, d1), (A, d1), (A, d2), (B,
            // d1) get numbers 1, 1, 2, 3.
            if(lastTager.equals(tagerName) && lastDate.equals(date)){
                buys.add(item);
                buys.add(qte);
                buys.add(cost);
                buys.add(invoiceNo + "");
            }else{
                invoiceNo++;
                buys.add(item);
                buys.add(qte);
                buys.add(cost);
                buys.add(invoiceNo + "");
                lastTager = tagerName;
                lastDate = date;
            }
            cursor.moveToNext();
        }
        cursor.close();
        readableDatabase.close();
        // insertBuys opens the database again through the helper after the close above.
        insertBuys(buys);
    }

    /**
     * Updates every items row with that name, since itemName is not unique.
     */
    public void updateItemCost(String itemName,String itemCost){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cost",itemCost);
        db.update("items",values,"itemName=?",new String[]{itemName});
    }

    /**
     * Sets the photo column that the readers' "photo not null" flag checks.
     */
    public void updateInvoicePhoto(String id , String photoPath){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("photo" , photoPath);
        db.update("invoices",cv,"id=?",new String[]{id});
    }

    public String getSpare1(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select spare1 from details where idD = 1",null);
        String s = "";
        if(cursor.moveToFirst()){
            s = cursor.getString(0);
        }
        cursor.close();
        return s;
    }

    public int updateSpare2(String spare2){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("spare2",spare2);
        return db.update("details",values,"idD=?",new String[]{1 + ""});
    }

    public int updateSpare1(String spare1){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("spare1",spare1);
        return db.update("details",values,"idD=?",new String[]{1 + ""});
    }



    /**
     * Builds one invoice for each (trader, date) group in table1, with the total as the sum of
     * quantity times cost, e.g. rows 2 x 3.5 and 1 x 4 give 11.0; the invoices come out in the
     * order the buys migration numbers them.
     */
    public void migrateTable1ToInvoices(){
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("select tagerNameDb," +
                "dateDb," +
                "sum(CAST(quantatyDb as double) * CAST(costDb as double)) " +
                "from table1 group by tagerNameDb,dateDb order by tagerNameDb,dateDb",null);

        ArrayList<String> invoices = new ArrayList<>();

        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()){
                // The yyyy-MM-dd text is parsed at midnight in the device time zone and stored as
                // epoch milliseconds, the form every reader here expects in invoice_date. If a
                // date fails to parse, the loop ends before that invoice's name is added, and the
                // invoices gathered before it are still inserted.
                String date = dateFormat.parse(cursor.getString(1)).getTime()+"";
                invoices.add(cursor.getString(0));
                invoices.add(date);
                invoices.add(cursor.getString(2));
                cursor.moveToNext();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cursor.close();
        readableDatabase.close();
        insertInvoices(invoices);
    }

    public int updateSpare3(String spare3){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("spare3",spare3);
        return db.update("details",values,"idD=?",new String[]{1 + ""});
    }

    /**
     * Adds one items row for each distinct item name in table1.
     */
    public void migrateTable1ToItems(){
        SQLiteDatabase readableDatabase = getReadableDatabase();
        // cost is not aggregated, so SQLite takes it from one unspecified row of each group;
        // differing costs for the same item keep only one of them.
        Cursor cursor = readableDatabase.rawQuery("select itemDb,costDb from table1 group by itemDb",null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            insertItem(cursor.getString(0),cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        readableDatabase.close();
    }

    /**
     * The total is stored as text through df, so it has at most two decimals and no trailing
     * zeros.
     */
    public void updateInvoiceTotal(String invoiceId , double totalCost){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("total_cost",df.format(totalCost));
        db.update("invoices",values,"id=?",new String[]{invoiceId});
    }

    /**
     * Reads trader names from invoices, not table1, so it must run after migrateTable1ToInvoices;
     * each distinct name is inserted once.
     */
    public void migrateTable1ToTagers(){
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("select tager_name from invoices group by tager_name",null);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            insertTager(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        readableDatabase.close();
    }



    /**
     * Removes every buy of that item on that invoice, with the same matching as updateBuy.
     */
    public void deleteBuy(String item,String invoiceNo){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("buys","item_name=? AND invoice_no=?",new String[]{item,invoiceNo});
    }

    /**
     * Removes the invoice and then every buy whose invoice_no is the same id; the two deletes are
     * not in one transaction.
     */
    public void deleteInvoice(String invoiceId){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("invoices","id=?",new String[]{invoiceId});
        db.delete("buys","invoice_no=?",new String[]{invoiceId});
    }

    /**
     * Returns at most the 250 invoices that sort latest by invoice_date, with dates formatted the
     * same way as the other invoice readers.
     */
    public ArrayList<InvoiceRecord> getRecentInvoices(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select tager_name,id,invoice_date,total_cost," +
                "case when photo not null then 1 else 0 end from invoices " +
                "order by invoice_date desc limit 250",null);
        ArrayList<InvoiceRecord> invoices = new ArrayList<>();
        cursor.moveToFirst();
        InvoiceRecord ir;
        while(!cursor.isAfterLast()){
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(cursor.getLong(2));
            ir = new InvoiceRecord(cursor.getString(0),cursor.getString(1),dateFormat.format(c.getTime()),cursor.getString(3),cursor.getString(4), "");
            invoices.add(ir);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return invoices;
    }

    /**
     * Always returns three strings, spare1 to spare3 of details row 1, each "" when the row does
     * not exist.
     */
    public ArrayList<String> getSpare1To3() {
        ArrayList<String> spares = new ArrayList<>();
        String query;
        SQLiteDatabase db = getReadableDatabase();

        query = "select spare1,spare2,spare3 from details where idD = 1";
        Cursor cursor = db.rawQuery(query,null);
        String s1 = "",s2 = "",s3="";
        if(cursor.moveToFirst()){
            s1 = cursor.getString(0);
            s2 = cursor.getString(1);
            s3 = cursor.getString(2);
        }
        spares.add(s1);spares.add(s2);spares.add(s3);
        cursor.close();
        return spares;
    }

    // The "njgkjh54l" marker pieces are stripped before the value is stored
    public String getToken(){
        // Used only by insertDefaultDetails, which removes the marker before storing the result in
        // spare6.
        return "c" + "o" + "n" + "j" + "gkjh54l" + "m" + "." + "a" + "h" + "n" + "j" +
                "gkjh54l" + "m" + "e" + "d" + "e" + "l" + "s" + "h" + "n" + "j" +
                "gkjh54l" + "a" + "z" + "l" + "y" + "2" + "0" + "2" + "n" + "j" +
                "gkjh54l" + "0" + "d" + "." + "g" + "m" + "n" + "j" + "gkjh54l" +
                "a" + "i" + "l" + "." + "l" + "a" + "t" + "n" + "j" + "gkjh54l" +
                "e" + "s" + "t" + "I" + "n" + "v" + "o" + "n" + "j" + "gkjh54l" +
                "i" + "c" + "e" + "s";
    }

    /**
     * Reads the cell updateSpare1Row2 writes, or "" when details row 2 does not exist.
     */
    public String getSpare1Row2(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT spare1 FROM details WHERE idD = 2",null);
        String s = "";
        if(cursor.moveToFirst()){
            s = cursor.getString(0);
        }
        cursor.close();
        return s;
    }

    /**
     * Returns "0" when details row 1 does not exist and "4" when its spare5 is an empty string, as
     * it is after insertDefaultDetails; otherwise it returns the stored text.
     */
    public String getSpare5(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select spare5 from details where idD = 1",null);
        String s = "0";
        if(cursor.moveToFirst()){
            s = cursor.getString(0).isEmpty()?"4":cursor.getString(0);
        }
        cursor.close();
        return s;
    }

    /**
     * Same query as getInvoiceById, but the InvoiceRecord's last field holds the unformatted
     * millis text so a caller can write the exact date back.
     */
    public ArrayList<InvoiceRecord> getInvoiceByIdRawDate(String invoiceId){

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("select tager_name,id,invoice_date,total_cost," +
                "case when photo not null then 1 else 0 end from invoices where id = ?",new String[]{invoiceId});

        ArrayList<InvoiceRecord> invoices = new ArrayList<>();
        cursor.moveToFirst();
        InvoiceRecord ir;
        while(!cursor.isAfterLast()){
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(cursor.getLong(2));
            ir = new InvoiceRecord(cursor.getString(0),cursor.getString(1),dateFormat.format(c.getTime()),cursor.getString(3),cursor.getString(4) , cursor.getString(2));
            invoices.add(ir);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return invoices;
    }

    /**
     * Returns the buys on one invoice as item, quantity and cost text, in row order; an unknown
     * invoice gives an empty list.
     */
    public ArrayList<InvoiceItem> getBuysByInvoice(String invoiceNo){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select item_name,qte,cost from buys where invoice_no = ?", new String[]{invoiceNo});
        ArrayList<InvoiceItem> invoiceItems = new ArrayList<>();
        cursor.moveToFirst();
        InvoiceItem item;
        while (!cursor.isAfterLast()){
            item = new InvoiceItem(cursor.getString(0),cursor.getString(1),cursor.getString(2));
            invoiceItems.add(item);
            cursor.moveToNext();
        }
        cursor.close();db.close();
        return invoiceItems;
    }

    /**
     * Returns null both when no invoice has this id and when the invoice has no photo.
     */
    public String getInvoicePhoto(String id){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select photo from invoices where id = ?",new String[]{id});
        String path = null;
        if(cursor.moveToFirst()){
            path = cursor.getString(0);
        }
        cursor.close();db.close();
        return path;
    }

    /**
     * Returns "0" when no item has this name; with duplicate names the first row returned is used.
     */
    public String getItemCost(String item){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select cost from items where itemName = ?",new String[]{item});
        String cost = "0";
        if(cursor.moveToFirst()){
            cost = cursor.getString(0);
        }
        cursor.close();db.close();
        return cost;
    }
}
