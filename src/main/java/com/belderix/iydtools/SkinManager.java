package com.belderix.iydtools;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's skin. A skin is a .iydthm file in the theme folder: a zip holding colors.properties
 * (key=#colour) and one <key>.png for each drawable it changes. The first skin there by name is
 * the one in use; what it does not change, and everything when there is none, comes from the
 * app's own resources.
 */
public class SkinManager {

    private final Context context;

    public SkinManager(Context context) {
        this.context = context;
    }

    public int getColor(String key, int resId) {
        // The skin is reopened and colors.properties parsed again on every call. An unreadable
        // skin, a missing key or a bad colour string falls back to resId.
        try (ZipFile skin = openSkin()) {
            ZipEntry entry = skin == null ? null : skin.getEntry("colors.properties");
            if (entry != null) {
                Properties colors = new Properties();
                try (InputStream in = skin.getInputStream(entry)) {
                    colors.load(in);
                }
                if (colors.getProperty(key) != null) {
                    return Color.parseColor(colors.getProperty(key).trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getResources().getColor(resId);
    }

    public Drawable getDrawable(String key, int resId) {
        try (ZipFile skin = openSkin()) {
            ZipEntry entry = skin == null ? null : skin.getEntry(key + ".png");
            if (entry != null) {
                try (InputStream in = skin.getInputStream(entry)) {
                    // decodeStream gives null for an entry that isn't an image, and the drawable
                    // then draws nothing instead of the fallback.
                    return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getResources().getDrawable(resId);
    }

    private ZipFile openSkin() throws java.io.IOException {
        File[] skins = new File(PathUtils.getThemeDir()).listFiles((dir, name) -> name.endsWith(".iydthm"));
        // listFiles gives null when the theme folder is missing or can't be read.
        if (skins == null || skins.length == 0) {
            return null;
        }
        // listFiles gives no fixed order, and sorting by path makes the choice stable: a.iydthm is
        // used over b.iydthm.
        Arrays.sort(skins);
        return new ZipFile(skins[0]);
    }
}
