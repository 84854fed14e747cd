package com.belderix.iyd.ui.fragment;

import com.garlanor.reader.mamabidu.R;

/** About page: How to reach the app's makers. */
public class SoftwareContactFragment extends SoftwarePageFragment {

    public SoftwareContactFragment() {
        // The contact page's title and text resources.
        super(R.string.str_about_software_contact, R.string.str_about_software_contact_text);
    }
}
