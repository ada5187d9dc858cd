package com.milaza;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the twelve names that the stotra recites; the list takes them from R.array.names.
 */
public class AllNamesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first; Android throws when an activity skips calling it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_names);
    }
}
