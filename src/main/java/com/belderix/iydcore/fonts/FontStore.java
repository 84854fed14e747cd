/*
 * Persists font entries as one JSON array string under the READER_FONT_DATA key via PrefUtils, and
 * reads them back. saveFonts merges two lists, drops entries whose id is empty or repeated, and
 * stores the result through toJsonArray, which serialises each entry with toJson. loadFonts
 * reverses this through fromJsonArray and fromJson, and findFontById searches the list that
 * loadFonts returns. The two language checks parse an entry's property JSON and look for a code in
 * its comma-separated language value.
 */
package com.belderix.iydcore.fonts;

import android.text.TextUtils;

import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontStore {

    public static String DEFAULT_LANGUAGE = "0";
    public static String LANGUAGE_TW = "ZH_TW";
    public static String LANGUAGE_CN = "ZH_CN";

    /**
     * Entries from source come before fontDatas, and only the first entry with each id is kept, so
     * a source entry beats a new one with the same id. For example, source [a] and fontDatas [a2
     * with a's id, b] save [a, b]. Entries with an empty id are dropped, and the method always
     * returns true.
     */
    public static boolean saveFonts(List<FontData> fontDatas, List<FontData> source) {
        List<FontData> allData = new ArrayList<>();
        List<FontData> datas = new ArrayList<>();
        List<String>ids = new ArrayList<>();
        if(source != null && source.size() != 0) {
            allData.addAll(source);
        }
        if(fontDatas != null && fontDatas.size() != 0) {
            allData.addAll(fontDatas);
        }

        for(FontData data : allData) {
            if(!TextUtils.isEmpty(data.id) && !ids.contains(data.id))   {
                datas.add(data);
                ids.add(data.id);
            }
        }
        // 存储
        String fontJson = toJsonArray(datas);
        // If no entry survives, toJsonArray returns null and that null is what gets stored.
        PrefUtils.putString(SPKey.READER_FONT_DATA, fontJson);
        return true;
    }

    /**
     * Returns null for an empty id, when nothing is stored, or when no entry matches; otherwise it
     * returns the first entry whose id equals the argument.
     */
    public static FontData findFontById(String id) {
        if(TextUtils.isEmpty(id)) {
            return null;
        }
        List<FontData> datas = loadFonts();
        if(datas == null) {
            return null;
        }
        for(FontData data : datas) {
            if(id.equals(data.id)) {
                return  data;
            }
        }
        return null;
    }

    public static List<FontData> loadFonts() {
        // A missing or empty stored value yields null rather than an empty list.
        String fontJson = PrefUtils.getString(SPKey.READER_FONT_DATA, "");
        if(TextUtils.isEmpty(fontJson)) {
            return  null;
        }
        return fromJsonArray(fontJson);
    }

    public static String toJson(FontData data) {
        if(data == null) {
            return null;
        }
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("id", data.id);
            jObj.put("name", data.name);
            jObj.put("url", data.url);
            jObj.put("img", data.img);
            jObj.put("imageId", data.imageId);
            jObj.put("property", data.property);

            return jObj.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static FontData fromJson(String json) {
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jObj = new JSONObject(json);
            // optString gives an empty string for a missing key and imageId defaults to 0, so
            // partial objects still produce an entry; only unparseable text returns null.
            String id = jObj.optString("id");
            String name = jObj.optString("name");
            String url = jObj.optString("url");
            String img = jObj.optString("img");
            int imageId = jObj.optInt("imageId", 0);
            String property = jObj.optString("property");

            FontData data = new FontData(id, name, url, img, imageId, property);

            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJsonArray(List<FontData> datas) {
        if(datas == null || datas.size() == 0) {
            return null;
        }

        JSONArray jArr = new JSONArray();
        try {
            for(FontData item : datas) {
                // Each entry is serialised to text and parsed back into an object before it is
                // added; any failure ends the loop, and the array built so far is returned.
                String dds = toJson(item);

                JSONObject jObj = new JSONObject(dds);
                jArr.put(jObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jArr.toString();
    }

    public static List<FontData> fromJsonArray(String json) {
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        List<FontData> mDatas = new ArrayList<FontData>();
        try {
            // A parse failure part way through returns the entries read before it, possibly an
            // empty list.
            JSONArray mJArr = new JSONArray(json);
            for (int i = 0; i < mJArr.length(); i ++) {
                JSONObject mJObj = mJArr.getJSONObject(i);
                FontData mData = fromJson(mJObj.toString());
                mDatas.add(mData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mDatas;
    }


    /**
     * 判断字体数据是否支持中文繁体
     */
    public static boolean supportsTraditionalChinese(FontData data) {
        // property must be JSON such as {"language":"ZH_CN,ZH_TW"}, which gives true here. Codes
        // are compared exactly, with no trimming of spaces, and an empty or malformed property
        // gives false.
        String property = data.property;
        try {
            if(TextUtils.isEmpty(property)) {
                return false;
            }
            JSONObject jObj = new JSONObject(property);
            String languages = jObj.optString("language");
            String[] langArray = languages.split(",");
            for(int i=0; i < langArray.length; i++) {
                if(LANGUAGE_TW.equals(langArray[i])) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断字体数据是否支持中文简体
     */
    public static boolean supportsSimplifiedChinese(FontData data) {
        String property = data.property;
        try {
            // An entry with no property counts as supporting simplified Chinese, the opposite of
            // the traditional check. A property that lacks ZH_CN, or is malformed, gives false.
            if(TextUtils.isEmpty(property)) {
                return true;
            }
            JSONObject jObj = new JSONObject(property);
            String languages = jObj.optString("language");
            String[] langArray = languages.split(",");
            for(int i=0; i < langArray.length; i++) {
                if(LANGUAGE_CN.equals(langArray[i])) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
