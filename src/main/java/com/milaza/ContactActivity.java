package com.milaza;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows how to reach the developer: the mail address of R.string.email_id, as a link.
 */
public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout shows the address; this class sets no text itself.
        setContentView(R.layout.activity_contact);
    }
}
