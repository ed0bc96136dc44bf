/*
 * Robolectric helpers shared by the screen tests. startApp follows the real launch path, splash
 * then MainActivity, so MainActivity's first-start setup creates the details rows.
 * passPackageCheck must run after that, because an SQL update changes only an existing row and
 * inserts nothing.
 */
package com.teltatra.gmail.latestInvoices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltatra.gmail.latestInvoices.Activites.MainActivity;
import com.teltatra.gmail.latestInvoices.Activites.Spalsh_screen;
import com.teltatra.gmail.latestInvoices.utils.InvoiceDatabase;

import org.robolectric.Robolectric;

/** Starts the app as its launcher does, and lets tests past the package-name check. */
public class AppTestSupport {

    /** Starts the splash, waits for its hand-over and starts the main screen it asked for. */
    public static MainActivity startApp() throws InterruptedException {
        Spalsh_screen splash = Robolectric.buildActivity(Spalsh_screen.class).setup().get();
        Intent next = nextStartedActivity(splash);
        if (next == null) throw new AssertionError("the splash screen handed over to nothing");
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Waits up to 5 seconds for the activity to start another; its intent, or null. */
    public static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        Intent next = null;
        // Polls 100 times, 50 ms apart, which is the 5 seconds promised, because the hand-over may
        // come later than setup returns.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** The test's own setup: details row 1 spare6 gets the app's package name. */
    public static void passPackageCheck(Context context) {
        new InvoiceDatabase(context).getWritableDatabase().execSQL(
                "update details set spare6 = ? where idD = 1", new Object[]{context.getPackageName()});
    }
}
