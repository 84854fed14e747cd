/*
 * Converts RecommendBook to and from a JSON object string with the keys srcBookId, bookId,
 * bookName, author and bookSummary, so a book can travel as one string. Both directions return
 * null instead of throwing on bad input.
 */
package com.belderix.iydcore.CmRecommend;

import android.text.TextUtils;

import org.json.JSONObject;

public class RecommendBookJson {

    public static String toJson(RecommendBook recommendBook) {
        if (recommendBook == null) {
            return null;
        }
        // Null fields are replaced by empty strings on the caller's object itself, so the object
        // is changed as a side effect and all five keys are written.
        if (recommendBook.srcBookId == null)
            recommendBook.srcBookId = "";
        if (recommendBook.bookId == null)
            recommendBook.bookId = "";
        if (recommendBook.bookName == null)
            recommendBook.bookName = "";
        if (recommendBook.bookSummary == null)
            recommendBook.bookSummary = "";
        if (recommendBook.author == null)
            recommendBook.author = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("srcBookId", recommendBook.srcBookId);
            jsonObject.put("bookId", recommendBook.bookId);
            jsonObject.put("bookName", recommendBook.bookName);
            jsonObject.put("author", recommendBook.author);
            jsonObject.put("bookSummary", recommendBook.bookSummary);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static RecommendBook fromJson(String jsonStr) {
        // Null or empty input returns null, as does malformed JSON through the catch below.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            RecommendBook recommendBook = new RecommendBook();
            // optString yields an empty string for a missing key, so absent fields come back as ""
            // rather than null.
            recommendBook.srcBookId = jsonObject.optString("srcBookId");
            recommendBook.bookId = jsonObject.optString("bookId");
            recommendBook.bookName = jsonObject.optString("bookName");
            recommendBook.author = jsonObject.optString("author");
            recommendBook.bookSummary = jsonObject.optString("bookSummary");
            return recommendBook;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
