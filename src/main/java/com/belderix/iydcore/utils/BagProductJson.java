/*
 * Converts between BagProductData and org.json objects and arrays, mapping each field to a short
 * JSON key such as pName, pcode or cny. Reading uses the opt accessors, so missing keys become
 * defaults instead of exceptions. Null input and empty lists come back as null rather than empty
 * results.
 */
package com.belderix.iydcore.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BagProductJson {

    /**
     * Missing or wrong-typed int keys read as 0, and missing string keys read as "", so the result
     * never holds null strings. Only a null jObj gives null.
     */
    public static BagProductData jsonToBagProductData(JSONObject jObj) {
        if (jObj == null) return null;
        BagProductData bag = new BagProductData();
        bag.pid = jObj.optInt("pid");
        bag.productName = jObj.optString("pName");
        bag.productCode = jObj.optString("pcode");
        bag.productAlias = jObj.optString("pAlias");
        bag.price = jObj.optInt("price");
        bag.productType = jObj.optInt("pType");
        bag.desc = jObj.optString("desc");
        bag.state = jObj.optInt("state");
        bag.cnyPrice = jObj.optInt("cny");
        bag.createDate = jObj.optString("cDate");
        bag.discount = jObj.optInt("discount");
        bag.period = jObj.optInt("period");
        bag.serviceType = jObj.optString("serviceType");
        bag.serviceLevel = jObj.optInt("serviceLevel");
        bag.bookbagUrl = jObj.optString("bookbagUrl");
        return bag;
    }

    /**
     * org.json removes a key when it is put with a null value, so null string fields are left out
     * of the output, and reading it back turns them into "".
     */
    public static JSONObject toJson(BagProductData bag) {
        if (bag == null) return null;
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("pid", bag.pid);
            jObj.put("pName", bag.productName);
            jObj.put("pcode", bag.productCode);
            jObj.put("pAlias", bag.productAlias);
            jObj.put("price", bag.price);
            jObj.put("pType", bag.productType);
            jObj.put("desc", bag.desc);
            jObj.put("state", bag.state);
            jObj.put("cny", bag.cnyPrice);
            jObj.put("cDate", bag.createDate);
            jObj.put("discount", bag.discount);
            jObj.put("period", bag.period);
            jObj.put("serviceType", bag.serviceType);
            jObj.put("serviceLevel", bag.serviceLevel);
            jObj.put("bookbagUrl", bag.bookbagUrl);
            return jObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when a put throws, and then the caller gets null, not a partial object.
        return null;
    }

    public static JSONArray toJsonArray(List<BagProductData> bags) {
        // An empty list gives null, not an empty array, so callers must handle null.
        if (bags == null || bags.size() == 0) return null;
        JSONArray jArr = new JSONArray();
        try {
            JSONObject jObj;
            for (BagProductData bag : bags) {
                jObj = toJson(bag);
                // Null entries in the list are skipped, so the array can be shorter than the
                // input.
                if (jObj != null) {
                    jArr.put(jObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jArr;
    }

    public static List<BagProductData> fromJsonArray(JSONArray arr) {
        if (arr == null || arr.length() == 0) return null;
        List<BagProductData> list = new ArrayList<BagProductData>();
        for (int i = 0; i < arr.length(); i++) {
            // An element that is not a JSONObject gives null from optJSONObject and is added as a
            // null entry, keeping list positions aligned with the array.
            list.add(jsonToBagProductData(arr.optJSONObject(i)));
        }
        return list;
    }
}
