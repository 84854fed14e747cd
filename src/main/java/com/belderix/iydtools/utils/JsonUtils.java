package com.belderix.iydtools.utils;

import android.content.Context;

import com.belderix.iydcore.dao.ad.AdModel;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Ad models kept as JSON files under a name in a cache folder.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    /** The ad model cached under name in dir, or null. */
    public static Object fromJson(String name, String dir) {
        if (name == null) {
            return null;
        }
        try {
            File file = new File(dir, name);
            if (!file.exists()) {
                return null;
            }
            return gson.fromJson(org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8), AdModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** The object of type cls that json holds, or null. */
    public static Object fromJson(String json, Class<?> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static void cacheAdModel(String name, Context context, AdModel adModel, String dir) {
        try {
            org.apache.commons.io.FileUtils.writeStringToFile(new File(dir, name), gson.toJson(adModel), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
