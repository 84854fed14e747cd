package com.belderix.iyd.iydaction.sync;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookClassification;
import com.belderix.iydcore.dao.bookshelf.BookClassificationDao;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.sync.SyncBookEntry;
import com.belderix.iydcore.dao.sync.SyncBookMarkDao;
import com.belderix.iydcore.dao.sync.SyncMark;
import com.belderix.iydcore.dao.sync.SyncSortEntry;
import com.belderix.iydcore.event.shelf.RefreshBookshelfEvent;
import com.belderix.iydcore.event.sync.CloudSyncEvent;
import com.belderix.iydcore.event.sync.CloudSyncParams;
import com.belderix.iydcore.utils.BookUtils;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.IydLog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.dao.query.WhereCondition;

/**
 * The cloud syncs beside the note sync (NoteSyncAction, tag 180), in its shape: 147 the shelf's
 * books (SYNC_BOOK), 177 its classifications (SYNC_SORT), 179 the bookmarks and 153 the reading
 * positions (SYNC_MARK types 101 and 102). A sync sends the pending rows of its kind with the
 * kind's last server sync version (kept as SYNC<tag>_VERSION) and clears them once the server
 * took them; the classifications' answer is merged, so each gets its server id. The sync asked
 * for from the settings (CloudSyncParams.ALL) runs every kind, one after another, merging what the
 * server holds for the user into the local data, and then hands on to the note sync.
 */
public class ShelfSyncAction extends BaseAction {

    /** The kinds in the order the full sync runs them: a classification before its books, a book before its marks. */
    private static final int[] TAGS = {177, 147, 179, 153};

    public ShelfSyncAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(CloudSyncEvent event) {
        // Only CloudSyncParams carry the sync tag.
        if (!event.isValid() || !(event instanceof CloudSyncParams)) {
            return;
        }
        int tag = ((CloudSyncParams) event).syncTag;
        // ALL starts at index 0 and runs through the end. A single tag finds its own index. Any
        // other tag stays -1 and is ignored.
        int kind = tag == CloudSyncParams.ALL ? 0 : -1;
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i] == tag) {
                kind = i;
            }
        }
        // Without a logged-in user nothing is sent, and the lock is not taken.
        if (kind < 0 || TextUtils.isEmpty(PrefUtils.getString(SPKey.USER_ID, null))) {
            return;
        }
        // Locked, as the note sync locks, until the last sync of this run ends.
        mIydApp.setEventLocked(CloudSyncEvent.class, true);
        sync(kind, tag == CloudSyncParams.ALL);
    }

    private IydBaseData data(DataType type) {
        return ((IydVenusApp) mIydApp).getDataManager().getData(type);
    }

    private void sync(final int kind, final boolean all) {
        final int tag = TAGS[kind];
        // 147 reads SYNC_BOOK, 177 reads SYNC_SORT, and 179 and 153 share SYNC_BOOKMARK, split by
        // type 101 and 102.
        final IydBaseData pending = data(tag == 147 ? DataType.SYNC_BOOK : tag == 177 ? DataType.SYNC_SORT : DataType.SYNC_BOOKMARK);
        final List<?> rows = tag == 147 || tag == 177 ? pending.queryData()
                : pending.queryDataByWhere(SyncBookMarkDao.Properties.Type.eq(tag == 179 ? 101 : 102));
        JSONArray sent = new JSONArray();
        try {
            for (Object row : rows) {
                sent.put(toJson(row));
            }
        } catch (JSONException e) {
            IydLog.logException(e);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag", "" + tag);
        // 0 until a merge has stored a server version for this kind.
        map.put("cliSynVersion", "" + PrefUtils.getInt(versionKey(tag), 0));
        map.put("user", PrefUtils.getString(SPKey.USER_ID, ""));
        map.put("data", sent.toString());

        mIydApp.getNetManager().request(NetConfig.URL, ShelfSyncAction.class, "sync" + tag, map, new NetCallback() {

            @Override
            public void onFailure(int statusCode, String error, Throwable tr) {
                // Any failure ends the whole run: later kinds and the note sync are not run, and
                // the lock is released.
                finish(false);
            }

            @Override
            public void onSuccess(int statusCode, Response response, String s) {
                // A classification's answer gives it the server's id, which its rename and delete send.
                if ((all || tag == 177) ? !merge(tag, s) : !accepted(s)) {
                    finish(false);
                    return;
                }
                // Only the rows sent are cleared; rows added during the request stay pending.
                pending.deleteInTxData(rows.toArray());
                // A single kind ends here. A full run goes on to the next index, and after the
                // last one (153) hands on without unlocking.
                if (!all) {
                    finish(true);
                } else if (kind + 1 < TAGS.length) {
                    sync(kind + 1, true);
                } else {
                    // The note sync takes the lock over and releases it when it ends.
                    CloudSyncParams notes = new CloudSyncParams(180);
                    notes.syncEvent = true;
                    mEventBus.post(notes);
                }
            }
        });
    }

    private static String versionKey(int tag) {
        return "SYNC" + tag + "_VERSION";
    }

    /** Whether the server's answer says it took the rows sent. */
    static boolean accepted(String s) {
        try {
            return "ok".equals(new JSONObject(s).optString("status"));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Tag 1 means success and 2 failure. The lock is released only after the result is posted.
     */
    private void finish(boolean success) {
        CloudSyncEvent event = new CloudSyncEvent();
        event.tag = success ? 1 : 2;
        mEventBus.post(event);
        mIydApp.setEventLocked(CloudSyncEvent.class, false);
    }

    /**
     * Any row that is neither a book nor a classification entry is taken as a SyncMark. Keys are
     * the server's field names.
     */
    private static JSONObject toJson(Object row) throws JSONException {
        if (row instanceof SyncBookEntry) {
            SyncBookEntry book = (SyncBookEntry) row;
            return new JSONObject().put("bookId", book.getBookId()).put("bookName", book.getBookName())
                    .put("name", book.getName()).put("extIntA", book.getExtIntA()).put("action", book.getAction());
        }
        if (row instanceof SyncSortEntry) {
            SyncSortEntry sort = (SyncSortEntry) row;
            return new JSONObject().put("name", sort.getName()).put("extIntA", sort.getExtIntA()).put("action", sort.getAction());
        }
        SyncMark mark = (SyncMark) row;
        return new JSONObject().put("resourceId", mark.getBookId()).put("resourceName", mark.getResourceName())
                .put("chapterId", mark.getChapterId()).put("chapterName", mark.getChapterName())
                .put("keyword", mark.getKeyword()).put("position", mark.getPosition())
                .put("localCDate", mark.getLocalCDate()).put("action", mark.getAction());
    }

    /** Takes the server's rows of the kind changed since the kept version into the local data. */
    private boolean merge(int tag, String s) {
        JSONObject object;
        try {
            object = new JSONObject(s);
        } catch (JSONException e) {
            return false;
        }
        if (!"ok".equals(object.optString("status"))) {
            return false;
        }
        // The version is stored before the rows are merged, so a row that fails to merge below is
        // logged and skipped.
        PrefUtils.putInt(versionKey(tag), object.optInt("serSynVersion"));
        JSONArray array = object.optJSONArray("data");
        // A missing data array means no rows, and the merge still counts as done.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            // Any status other than "added" means removal. Only classifications act on it; removed
            // books and marks are ignored.
            boolean added = "added".equals(row.optString("status"));
            try {
                if (tag == 177) {
                    mergeSort(row, added);
                } else if (added && tag == 147) {
                    mergeBook(row);
                } else if (added) {
                    mergeMark(row, tag == 179 ? 1 : 0);
                }
            } catch (Exception e) {
                IydLog.logException(e);
            }
        }
        // The shelf refreshes only when the book sync brought rows.
        if (tag == 147 && array != null && array.length() > 0) {
            mEventBus.post(new RefreshBookshelfEvent());
        }
        return true;
    }

    /** The local classification the server's id names, else the one of that name. */
    private BookClassification classification(int serverId, String name) {
        IydBaseData sorts = data(DataType.CLASSIFICATION);
        // A server id of 0 means none, so only the name is used. Removals pass no name, so they
        // match by server id alone.
        BookClassification sort = serverId == 0 ? null
                : (BookClassification) sorts.querySingleData(BookClassificationDao.Properties.ExtIntA.eq(serverId));
        if (sort == null && name != null) {
            sort = (BookClassification) sorts.querySingleData(BookClassificationDao.Properties.Name.eq(name));
        }
        return sort;
    }

    private void mergeSort(JSONObject row, boolean added) {
        IydBaseData sorts = data(DataType.CLASSIFICATION);
        int serverId = row.optInt("extIntA");
        BookClassification sort = classification(serverId, added ? row.optString("name") : null);
        if (!added) {
            if (sort != null) {
                sorts.deleteData(sort);
            }
            return;
        }
        if (sort == null) {
            sort = new BookClassification();
            sort.setCreateTime(new Date(System.currentTimeMillis()));
            sort.setFirstLetter("A");
        }
        sort.setName(row.optString("name"));
        // The server id is kept so later renames and deletes match this row.
        sort.setExtIntA(serverId);
        sorts.insertOrReplaceData(sort);
    }

    private void mergeBook(JSONObject row) {
        IydBaseData books = data(DataType.BOOK);
        String bookId = row.optString("bookId");
        Book book = (Book) books.querySingleData(BookDao.Properties.BookId.eq(bookId));
        if (book == null) {
            // Onto the shelf as a collected book.
            book = new Book();
            book.setBookId(bookId);
            book.setBookName(row.optString("bookName"));
            book.setCustomName(row.optString("bookName"));
            book.setAddedDate(new Date(System.currentTimeMillis()));
            BookUtils.setTypeBit64(book);
            book.setExtLongA(0L);
        }
        // When no classification matches by id or name, the book keeps the one it had.
        BookClassification sort = classification(row.optInt("extIntA"), row.optString("name", null));
        if (sort != null) {
            book.setClassificationId(sort.getId());
        }
        books.insertOrReplaceData(book);
    }

    /** A bookmark (type 1) or the reading position (type 0, one a book) of a book on the shelf. */
    private void mergeMark(JSONObject row, int type) {
        // Marks of books not on the shelf are dropped.
        Book book = (Book) data(DataType.BOOK).querySingleData(BookDao.Properties.BookId.eq(row.optString("resourceId")));
        if (book == null) {
            return;
        }
        IydBaseData marks = data(DataType.BOOKMARK);
        String chapterId = row.optString("chapterId");
        String position = row.optString("position");
        // A book holds a single reading position, which is replaced. A bookmark matches on chapter
        // and start position, so the same spot updates instead of duplicating.
        BookMark mark = (BookMark) marks.querySingleData(type == 0
                ? new WhereCondition.StringCondition("BOOK_ID = ? AND TYPE = 0", book.getId())
                : new WhereCondition.StringCondition("BOOK_ID = ? AND TYPE = 1 AND CHAPTER_ID = ? AND SELECT_START_POS = ?",
                book.getId(), chapterId, position));
        if (mark == null) {
            mark = new BookMark();
            mark.setBookId(book.getId());
            mark.setType(type);
            // The create date is set only on new marks. A missing localCDate gives 0, the epoch.
            mark.setCreateDate(new Date(row.optLong("localCDate")));
        }
        mark.setChapterId(chapterId);
        mark.setChapterName(row.optString("chapterName"));
        mark.setStartPos(position);
        // The label is null when the server sends no keyword.
        mark.setLabel(row.optString("keyword", null));
        marks.insertOrReplaceData(mark);
    }
}
