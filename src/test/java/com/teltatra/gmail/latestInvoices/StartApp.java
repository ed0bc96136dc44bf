/*
 * Starts the app through AppTestSupport.startApp and prints the main activity's title and class.
 * It then walks the content view depth-first and prints each visible TextView's text, or its hint
 * in parentheses when the text is empty.
 */
package com.teltatra.gmail.latestInvoices;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltatra.gmail.latestInvoices.Activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command (mvn test -Dtest=StartApp). It starts the app under
 * Robolectric as the launcher does and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        MainActivity main = AppTestSupport.startApp();
        System.out.println("== " + main.getTitle() + " (" + main.getClass().getSimpleName() + ") ==");
        print(main.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, since its children are never visited.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Strips the AppCompat prefix, so an AppCompatEditText prints as [EditText]; edit
            // fields and buttons are TextViews and print too.
            String kind = view.getClass().getSimpleName().replace("AppCompat", "");
            System.out.println("[" + kind + "] " + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
