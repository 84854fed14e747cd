package com.belderix.iydcore.newsearch;

import android.os.Bundle;
import android.widget.EditText;

import com.belderix.iydtools.app.IydBaseActivity;

/**
 * The search screen, in its plainest form: a box to type what to look for.
 */
public class NewSearchActivity extends IydBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The box is the whole content view, with no listener attached to it here.
        EditText searchBox = new EditText(this);
        searchBox.setHint(android.R.string.search_go);
        setContentView(searchBox);
    }
}
