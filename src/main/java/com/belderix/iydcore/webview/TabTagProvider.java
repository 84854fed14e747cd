package com.belderix.iydcore.webview;

import java.util.List;

/** Tags the host's tabs for a page shown under the name tag, and gives the tab tags. */
public interface TabTagProvider {

    /**
     * tag is the simple name of the fragment's class.
     */
    List<String> getTabTags(String tag);
}
