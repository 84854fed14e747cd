/*
 * Helpers for reading and setting flags on a Book's type bit field and addedFrom code, building
 * Book records for imported files, and taking a file name from a backslash-separated path.
 */
package com.belderix.iydcore.utils;

import android.text.TextUtils;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.model.ImportFile;
import com.belderix.iydtools.utils.FileUtils;

import java.util.Date;

public class BookUtils {

    /**
     * 是否有当前位1的标识
     * @param book
     * @return
     */
    public static boolean hasTypeBit1(Book book){
        return (book.getType() & 1) == 1;
    }

    /**
     * 是否有当前位16的标识
     * @param book
     * @return
     */
    public static boolean hasTypeBit16(Book book){
        // Shifts right by 4 and tests the lowest bit, which is the bit worth 16. For example, type
        // 17 has both this bit and bit 1 set.
        return ((book.getType() >> 4) & 1)== 1;
    }

    /**
     * 类型是否为2
     * @param book
     * @return
     */
    public static boolean isType2(Book book){
        // Exact equality, not a bit test, so a type of 3 (bits 1 and 2) returns false.
        return book.getType() == 2;
    }

    /**
     * 设置当前位1的标识
     * @param book
     */
    public static void setTypeBit1(Book book){
        book.setType(book.getType() | 1);
    }

    /**
     * 清除当前位1的标识
     * @param book
     */
    public static void clearTypeBit1(Book book){
        // Clears only the lowest bit. For example, 19 becomes 18 and 18 stays 18.
        book.setType(book.getType() & ~1);
    }

    /**
     * 设置当前位64的标识
     * @param book
     */
    public static void setTypeBit64(Book book){
        book.setType(book.getType() | 64);
    }

    /**
     * 添加来源是否为4
     * @param book
     */
    public static boolean isAddedFrom4(Book book){
        return book.getAddedFrom() == 4;
    }

    /**
     * 设置添加来源为2
     * @param book
     */
    public static void setAddedFromType2(Book book){
        book.setAddedFrom((byte)2);
    }

    public static boolean hasTypeState0(int type) {
        return type == 0;
    }

    public static boolean hasTypeState4(int type) {
        return type == 4;
    }

    /**
     * Returns one Book per input, or null for no input. A null ImportFile leaves a null slot at
     * the same index, so callers must skip nulls.
     */
    public static Book[] createBooksFromImports(ImportFile... lists){
        if(lists != null && lists.length > 0){
            Book[] books = new Book[lists.length];
            ImportFile fb;

            for (int i = 0; i < lists.length; i++) {
                fb = lists[i];

                if(fb != null){
                    Book b = new Book();
                    b.setAddedDate(new Date(System.currentTimeMillis()));
                    b.setLastReadDate(new Date(System.currentTimeMillis()));
                    // The display and custom names are the imported file name without its
                    // extension.
                    String fname = FileUtils.getNameWithoutExtension(fb.name);
                    b.setBookName(fname);
                    b.setCustomName(fname);
                    b.setAddedFrom((byte) 1);
                    b.setDownloaded(true);
                    b.setFilePath(fb.path);
                    b.setFirstLetter("a");
                    books[i] =  b;
                }
            }

            return books;
        }
        return null;
    }
    /**
     * Splits only on backslashes, so a path with forward slashes and no backslash comes back
     * unchanged. For example, "a\\b\\c.txt" gives "c.txt".
     */
    public static String getFileNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else if (path.indexOf("\\") == -1) {
            return path;
        } else if (path.endsWith("\\")) {
            // Trailing backslashes are removed one at a time by recursion. For example, "a\\b\\"
            // gives "b", and "\\" reduces to "" and then null.
            return getFileNameFromPath(path.substring(0, path.length() - 1));
        }
        return path.substring(path.lastIndexOf("\\") + 1);
    }

    /**
     * Counts both addedFrom codes 5 and 6 as local. A null book is false.
     */
    public static boolean isAddedFromLocal(Book book) {
        if (book == null) {
            return false;
        }
        return book.getAddedFrom() == 5 || book.getAddedFrom() == 6;
    }

    public static boolean isAddedFrom6(Book book) {
        if (book == null) {
            return false;
        }
        return book.getAddedFrom() == 6;
    }
}
