package com.belderix.iyd.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydtools.app.IydBaseFragment;

/**
 * One page of the about screen: its title and text over the screen, back closes it.
 */
public class SoftwarePageFragment extends IydBaseFragment {

    private final int titleId;
    private final int textId;

    /**
     * Package-private, so only the pages in this package supply a title and text. Both are string
     * resource ids.
     */
    SoftwarePageFragment(int titleId, int textId) {
        this.titleId = titleId;
        this.textId = textId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.software_page, container, false);
        ((TextView) rootView.findViewById(R.id.software_page_title)).setText(titleId);
        ((TextView) rootView.findViewById(R.id.software_page_text)).setText(textId);
        rootView.findViewById(R.id.software_page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back removes only this page and leaves the about screen under it.
                popSelf();
            }
        });
        return rootView;
    }
}
