package com.belderix.iydtools.utils;

import com.belderix.iydcore.d.NoticeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeUtils {

    /** The notice as the JSON the server sends it in. */
    public static String toJson(NoticeItem item) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", item.id);
            json.put("name", item.name);
            json.put("position", item.position);
            json.put("info", item.info);
            json.put("style", item.style);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }
}
