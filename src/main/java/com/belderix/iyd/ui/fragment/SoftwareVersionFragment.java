package com.belderix.iyd.ui.fragment;

import com.garlanor.reader.mamabidu.R;

/** About page: The app's introduction and its version. */
public class SoftwareVersionFragment extends SoftwarePageFragment {

    public SoftwareVersionFragment() {
        // The version page's title and text resources.
        super(R.string.str_about_software_version, R.string.str_about_software_version_text);
    }
}
