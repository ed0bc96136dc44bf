package com.teltatra.gmail.latestInvoices.Activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.teltatra.gmail.latestInvoices.R;

public class Spalsh_screen extends AppCompatActivity {

    Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.spalsh_screen);
        // Waits 2 seconds on a background thread, then opens MainActivity and finishes the splash
        // so Back does not return to it. Leaving or recreating the splash interrupts the wait.
        thread= new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    sleep(2000);
                    Intent intent= new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(intent);
                    finish();

                }catch (InterruptedException e){e.printStackTrace();}}
        };

        thread.start();
    }

    @Override
    protected void onDestroy() {
        thread.interrupt();
        super.onDestroy();
    }
}
