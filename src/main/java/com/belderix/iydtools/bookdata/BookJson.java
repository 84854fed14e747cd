/*
 * Converts BookInfo to and from JSON text, with chapters under "chapter". The two directions are
 * not symmetric: toJson writes "isLocal", while fromJson ignores it and marks every chapter as not
 * local.
 */
package com.belderix.iydtools.bookdata;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookJson {

    /**
     * Never returns null. Empty input gives a BookInfo with no id and no chapters. If parsing
     * fails partway, the fields and chapters read so far are kept.
     */
    public static BookInfo fromJson(String str) {
        BookInfo bookInfo = new BookInfo();

        if (TextUtils.isEmpty(str)) {
            return bookInfo;
        }
        try {
            JSONObject valueInfoObj = new JSONObject(str);
            bookInfo.bookId = valueInfoObj.optString("bookId");
            bookInfo.isFinish = valueInfoObj.optBoolean("isFinish");

            // optJSONArray returns null when "chapter" is missing. length() then throws, and the
            // broad catch ends parsing with bookId and isFinish already set.
            JSONArray listArray = valueInfoObj.optJSONArray("chapter");
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject obj = listArray.optJSONObject(i);

                ChapterInfo chapterInfo = new ChapterInfo();
                chapterInfo.chapterId = obj.optString("cId");
                chapterInfo.chapterName = obj.optString("cName");
                chapterInfo.cdate = obj.optString("cdate");
                chapterInfo.content = obj.optString("content");
                chapterInfo.isFree = obj.optInt("isFree");
                chapterInfo.labId = obj.optString("labid");
                // Missing numbers read as 0, and missing strings read as "".
                chapterInfo.order = obj.optInt("order");
                chapterInfo.packOrder = obj.optInt("packOrder");
                chapterInfo.price = obj.optString("price");
                chapterInfo.isLocal = false;

                bookInfo.chapters.add(chapterInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookInfo;
    }

    public static String toJson(BookInfo output) {
        if (output == null) {
            // Returns null for a null book, but "" if building the JSON throws.
            return null;
        }
        String result = "";
        try {
            JSONObject valueInfoObj = new JSONObject();
            // Android's JSONObject.put drops a key whose value is null. Null string fields are
            // therefore left out, and fromJson reads them back as "".
            valueInfoObj.put("bookId", output.bookId);
            valueInfoObj.put("isFinish", output.isFinish);
            JSONArray listArray = new JSONArray();
            for (ChapterInfo info: output.chapters) {
                JSONObject obj = new JSONObject();
                obj.put("cId", info.chapterId);
                obj.put("cName", info.chapterName);
                obj.put("cdate", info.cdate);
                obj.put("content", info.content);
                obj.put("isFree", info.isFree);
                obj.put("labid", info.labId);
                obj.put("order", info.order);
                obj.put("packOrder", info.packOrder);
                obj.put("price", info.price);
                obj.put("isLocal", info.isLocal);
                listArray.put(obj);
            }
            valueInfoObj.put("chapter", listArray);
            result = valueInfoObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
