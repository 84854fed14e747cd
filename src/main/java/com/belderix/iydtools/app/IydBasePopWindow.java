package com.belderix.iydtools.app;

import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * Popup base: shown over an app screen, with click tags for statistics.
 */
public class IydBasePopWindow extends PopupWindow {

    private final Map<Integer, String> itemTags = new HashMap<Integer, String>();

    public IydBasePopWindow(IydBaseActivity activity) {
        // Only app screens can host the popup.
        super(activity);
    }

    public void putItemTag(int id, String tag) {
        itemTags.put(id, tag);
    }

    public String getItemTag(int id) {
        // Returns null for an id with no tag.
        return itemTags.get(id);
    }
}
