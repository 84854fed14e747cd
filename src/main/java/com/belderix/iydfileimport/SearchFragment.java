package com.belderix.iydfileimport;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Set;

/**
 * The search page: finds the phone's book files whose name contains the typed words.
 */
public class SearchFragment extends ZNImportFileFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final EditText edit = (EditText) view.findViewById(R.id.import_search_edit);
        edit.setVisibility(View.VISIBLE);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action starts a scan. The text is trimmed; an empty text matches
                // every name.
                scan(edit.getText().toString().trim());
                return true;
            }
        });
    }

    @Override
    protected void onScanned(Set<String> paths) {
        // setFiles sorts and refreshes the list itself, so no other step is needed.
        setFiles(paths);
    }
}
