/*
 * Keeps a per-book JSON file of read chapter ids, a global read-chapter counter in preferences,
 * and a report of that counter to the server. onEventBackgroundThread checks that the book exists,
 * passes BookUtils.hasTypeState0 and has a file path. It then loads the book's chapterReaded file
 * and replies false if the chapter is already listed. Otherwise it appends the chapter, rewrites
 * the file, replies true, increments READ_CHAPTER_COUNT and hands the new total to notifyServer.
 * notifyServer reports once the total reaches the threshold in READ_NOTIFY_CHAPTER_COUNT, and the
 * threshold moves to the next multiple of ten only when the server answers with flag 1.
 */
package com.belderix.iyd.iydaction.reader;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.utils.BookUtils;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.StaticReadChapterEvent;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticReadChapterAction extends BaseAction {

    public StaticReadChapterAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(StaticReadChapterEvent event) {
        // isValid is checked before anything else, so an event rejected here gets no reply event
        // at all.
        if(!event.isValid()){
            return;
        }
        IydLog.e("SRCAction", "StaticReadChapterEvent event=" + event);


        // A missing chapter id or book id is answered with a false result in the else branch at
        // the end.
        if (!TextUtils.isEmpty(event.chapterId) && !TextUtils.isEmpty(event.bookId)) {
            // The book is looked up by its primary key Id, compared with event.bookId.
            Book book = (Book) ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK).querySingleData(BookDao.Properties.Id.eq(event.bookId));

            if (book == null) {
                mEventBus.post(new StaticReadChapterEvent(false));
                return;
            }

            if (!BookUtils.hasTypeState0(book.getAddedFrom())) {
                mEventBus.post(new StaticReadChapterEvent(false));
                return;
            }

            if (TextUtils.isEmpty(book.getFilePath())) {
                mEventBus.post(new StaticReadChapterEvent(false));
                return;
            }

            // One file per book, at <baseDir>/bookChapter/<bookId>/chapterReaded.
            String chapterFile = PathUtils.getBaseDir() + File.separator + "bookChapter"
                    + File.separator + event.bookId + File.separator + "chapterReaded";
            String data = FileUtils.readString(chapterFile);

            IydLog.e("SRCAction", "StaticReadChapterEvent data=" + data);
            try {
                JSONObject jsonObject;
                JSONArray jsonChapters;

                // An empty or missing file starts an empty list, so the first chapter read for a
                // book creates the file.
                if (TextUtils.isEmpty(data)) {
                    jsonObject = new JSONObject();
                    jsonChapters = new JSONArray();
                } else {
                    jsonObject = new JSONObject(data);
                    jsonChapters = jsonObject.optJSONArray("chapterList");
                }

                boolean isRead = false;
                // The loop does not break on a match, so it always walks the whole list; a match
                // at any index marks the chapter as already read.
                for (int i = jsonChapters.length() - 1; i >= 0; i--) {
                    JSONObject chapterJson = jsonChapters.getJSONObject(i);
                    String chapterId = chapterJson.getString("chapterId");
                    if (event.chapterId.equals(chapterId)) {
                        isRead = true;
                    }
                }

                // A chapter that is already recorded gets a false result and leaves the counter
                // unchanged.
                if (isRead) {
                    mEventBus.post(new StaticReadChapterEvent(false));
                    return;
                }

                // After this step the file holds, e.g.,
                // {"chapterList":[{"chapterId":"c1"},{"chapterId":"c2"}]}.
                JSONObject one = new JSONObject();
                one.put("chapterId", event.chapterId);
                jsonChapters.put(one);
                jsonObject.put("chapterList", jsonChapters);
                FileUtils.writeString(jsonObject.toString(), chapterFile);

                // The true result is posted before the counter is updated, so listeners get it
                // whether or not a report follows.
                mEventBus.post(new StaticReadChapterEvent(true));

                // The stored count only ever grows: it adds one for each newly read chapter,
                // so it is a running total over all books.
                long count = PrefUtils.getLong(SPKey.READ_CHAPTER_COUNT, 0);
                count++;

                IydLog.e("SRCAction", "notifyServer count=" + count);
                PrefUtils.putLong(SPKey.READ_CHAPTER_COUNT, count);
                IydLog.e("SRCAction", "notifyServer 11111  count=" + count);
                notifyServer(count);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mEventBus.post(new StaticReadChapterEvent(false));
        }
    }

    private void notifyServer(final long count) {
        // Totals below 10 never reach the server.
        if (count < 10) {
            return;
        }

        // The threshold is 10 until a successful report stores a new one.
        long notifyCount = PrefUtils.getLong(SPKey.READ_NOTIFY_CHAPTER_COUNT, 10);

        IydLog.e("SRCAction", "notifyServer notifyCount=" + notifyCount + " count=" + count);

        // Example: with a stored threshold of 20 and a count of 23, a request is sent with
        // readNum=23. A failed request leaves the threshold at 20, so each further chapter sends
        // another request until one succeeds.
        if (count >= notifyCount) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("readNum", "" + count);
            mIydApp.getNetManager().request(NetConfig.READ_CHAPTER_URL, StaticReadChapterAction.class, StaticReadChapterAction.class.getName(), map, new NetCallback() {
                @Override
                public void onFailure(int statusCode, String error, Throwable tr) {
                    IydLog.e("SRCAction", "onFailure statusCode=" + statusCode);
                }

                @Override
                public void onSuccess(int statusCode, Response response, String s) {
                    IydLog.e("SRCAction", "onSuccess s=" + s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int state = jsonObject.optInt("flag");
                        // Only flag 1 moves the threshold; any other reply leaves it as it was, so
                        // the next chapter reports again.
                        if (state == 1) {
                            // 下次上报的阈值：下一个10的倍数
                            long tmpNotifyCount = count / 10 * 10 + 10;
                            IydLog.e("SRCAction", "notifyServer  tmpNotifyCount=" + tmpNotifyCount);
                            PrefUtils.putLong(SPKey.READ_NOTIFY_CHAPTER_COUNT, tmpNotifyCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
