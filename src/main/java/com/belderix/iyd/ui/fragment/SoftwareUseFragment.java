package com.belderix.iyd.ui.fragment;

import com.garlanor.reader.mamabidu.R;

/** About page: How to use the app. */
public class SoftwareUseFragment extends SoftwarePageFragment {

    public SoftwareUseFragment() {
        // The usage page's title and text resources.
        super(R.string.str_about_software_use, R.string.str_about_software_use_text);
    }
}
