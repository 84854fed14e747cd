package com.belderix.iyd.ui.fragment;

import com.garlanor.reader.mamabidu.R;

/** About page: What the app offers. */
public class SoftwareSpecialFragment extends SoftwarePageFragment {

    public SoftwareSpecialFragment() {
        // The features page's title and text resources.
        super(R.string.str_about_software_special, R.string.str_about_software_special_text);
    }
}
