package com.teltatra.gmail.latestInvoices;

import android.app.Application;

/**
 * The application class named in the manifest.
 */
public class Global_Varible extends Application {
}
