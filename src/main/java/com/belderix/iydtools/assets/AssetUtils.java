package com.belderix.iydtools.assets;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtils {

    /** Copies the asset name into the folder dir, under the same name. */
    public static void copyAssetsFile(AssetManager assets, String dir, String name) throws IOException {
        File folder = new File(dir);
        // Its result is not checked. If the folder cannot be made, FileOutputStream throws
        // instead.
        folder.mkdirs();
        InputStream in = assets.open(name);
        // An existing file of the same name is overwritten.
        OutputStream out = new FileOutputStream(new File(folder, name));
        try {
            byte[] buffer = new byte[8192];
            int len;
            // read gives -1 at the end of the asset, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
