package com.teltatra.gmail.latestInvoices;

import android.app.Application;

/**
 * The application class named in the manifest; the invoice screen reaches it through
 * getApplicationContext().
 */
public class Global_Varible extends Application {
}
