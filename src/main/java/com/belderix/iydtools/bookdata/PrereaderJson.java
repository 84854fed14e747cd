/*
 * Converts PrereaderInfo to and from a flat JSON object, one key per field with matching names.
 * Both directions return null instead of throwing, so callers must check for null.
 */
package com.belderix.iydtools.bookdata;

import android.text.TextUtils;

import org.json.JSONObject;

public class PrereaderJson {

    /**
     * Empty input or unparsable JSON returns null. Keys missing from valid JSON become "".
     */
    public static PrereaderInfo fromJson(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            PrereaderInfo result = new PrereaderInfo();
            JSONObject obj = new JSONObject(str);
            result.bookId = obj.optString("bookId");
            result.bookAuthor = obj.optString("bookAuthor");
            result.bookName = obj.optString("bookName");
            result.starLevel = obj.optString("starLevel");
            result.previewUrl = obj.optString("previewUrl");
            result.summary = obj.optString("summary");
            result.incipit = obj.optString("incipit");
            result.url = obj.optString("url");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null fields are dropped by put, so the output has only the non-null fields. fromJson reads
     * the missing ones back as "".
     */
    public static String toJson(PrereaderInfo inputBook) {
        if (inputBook == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("bookId", inputBook.bookId);
            obj.put("bookAuthor", inputBook.bookAuthor);
            obj.put("bookName", inputBook.bookName);
            obj.put("starLevel", inputBook.starLevel);
            obj.put("previewUrl", inputBook.previewUrl);
            obj.put("summary", inputBook.summary);
            obj.put("incipit", inputBook.incipit);
            obj.put("url", inputBook.url);
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
