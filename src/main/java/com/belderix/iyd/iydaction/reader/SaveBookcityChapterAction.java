/*
 * Stores a book's chapter list as JSON in the book cache on a background thread when a
 * SaveChapterEvent arrives. The JSON goes to a temporary file first and replaces the previous list
 * only after that write succeeds. Nothing is posted back, so a failed save leaves the old file in
 * place without notice.
 */
package com.belderix.iyd.iydaction.reader;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.iydcore.event.book.SaveChapterEvent;
import com.belderix.iydtools.bookdata.BookInfo;
import com.belderix.iydtools.bookdata.BookJson;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.FileUtils;

import java.io.File;

public class SaveBookcityChapterAction extends BaseAction {

    public SaveBookcityChapterAction(Context shareActivity) {
        super(shareActivity);
    }

    public void onEventBackgroundThread(SaveChapterEvent event) {
        if (!event.isValid()) return;
        IydLog.e("SaveChapter", "SaveChapter 11111111");
        BookInfo bookInfo = event.bookInfo;
        // A missing bookInfo, empty bookId, or null or empty chapter list stops the save before
        // any directory is created.
        if (bookInfo == null || TextUtils.isEmpty(bookInfo.bookId) || bookInfo.chapters == null || bookInfo.chapters.size() == 0) {
            IydLog.e("SaveChapter", "SaveChapter 2222222");
            return;
        }

        // For bookId b7 the list goes to the cache root followed by .book/b7/chapterList, with the
        // temporary file at .book/b7/tmp.
        String path = PathUtils.getBookCacheRoot() + ".book" + File.separator + bookInfo.bookId + File.separator + "chapterList";
        final File cacheFile = new File(path);
        String parentPath = cacheFile.getParent();
        FileUtils.makeDirs(parentPath);
        final String tmpCachePath = parentPath + File.separator + "tmp";
        final File tmpCacheFile = new File(tmpCachePath);

        String chapterInfo = BookJson.toJson(bookInfo);
        IydLog.e("SaveChapter", "SaveChapter 333333333");
        if (!TextUtils.isEmpty(chapterInfo)) {
            boolean isSuccess = FileUtils.writeBytes(chapterInfo.getBytes(), tmpCachePath, false);
            IydLog.e("SaveChapter", "SaveChapter 44444");
            if (isSuccess) {
                IydLog.e("SaveChapter", "SaveChapter 55555555");
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                tmpCacheFile.renameTo(cacheFile);
            }
        }
    }
}
