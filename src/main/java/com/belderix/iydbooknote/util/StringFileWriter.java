/*
 * Writes a string to a file, either replacing or appending, and reports success as a boolean.
 * Missing parent directories are created first, and the text is then copied through a 10240-char
 * buffer. Any IOException or OutOfMemoryError deletes the target file and returns false.
 */
package com.belderix.iydbooknote.util;

import android.text.TextUtils;

import com.belderix.iydtools.utils.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

public class StringFileWriter {
    public static boolean writeToFile(String content, String filePath, boolean append) {
        // A null or empty path or content returns false without touching the disk.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(content)) {
            return false;
        }
        File file = new File(filePath);
        BufferedReader stringReader = null;
        try {
            FileUtils.ensureParentDirs(filePath);
            stringReader = new BufferedReader(new StringReader(content));
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, append));
            char[] buffer = new char[10240];
            while (true) {
                int read = stringReader.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedWriter.write(buffer, 0, read);
            }
            bufferedWriter.flush();
            stringReader.close();
            bufferedWriter.close();
            return true;
        } catch (IOException e) {
            // 写入失败时删除不完整的文件
            file.delete();
            return false;
        } catch (OutOfMemoryError e) {
            // Same cleanup as for an IOException; in append mode the delete also removes what the
            // file held before the call.
            file.delete();
            return false;
        } finally {
            // Runs on every path; after a successful write the reader is already closed and this
            // second close does nothing.
            if (stringReader != null) {
                try {
                    stringReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
