/*
 * Runs the tag-180 note sync: it uploads the queued type-100 sync marks as a JSON list and, when
 * asked to, merges the notes the server returns into the local bookmarks as type-2 rows.
 * onEventBackgroundThread locks CloudSyncEvent and builds the request with getNote180Params, which
 * also saves the last queued mark's id under key 180 in the app's temp map. It then sends the
 * request with the callback from getNote180Handler. On success that callback deletes queued marks
 * up to the saved id and posts a CloudSyncEvent with tag 1; on failure it posts tag 2, and both
 * outcomes release the lock. The serSynVersion from a merged reply is stored and sent back as
 * cliSynVersion next time.
 */
package com.belderix.iyd.iydaction.sync;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.sync.SyncBookMarkDao;
import com.belderix.iydcore.dao.sync.SyncMark;
import com.belderix.iydcore.event.sync.CloudSyncEvent;
import com.belderix.iydcore.event.sync.CloudSyncParams;
import com.belderix.iyddata.DataManager;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.IydLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.dao.query.WhereCondition;

public class NoteSyncAction extends BaseAction {

    public NoteSyncAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(CloudSyncEvent event) {
        // The other tags are ShelfSyncAction's.
        if(!event.isValid() || event instanceof CloudSyncParams && ((CloudSyncParams) event).syncTag != 180){
            return;
        }

        final String userId = PrefUtils.getString(SPKey.USER_ID, null);
        // Without a logged-in user id, no request is made and the lock is not taken.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The lock is released only in sendCloudSuccessEvent or sendCloudFileEvent. While a
        // request is in flight, SyncMasterAction therefore drops further CloudSyncEvent posts.
        mIydApp.setEventLocked(CloudSyncEvent.class, true);

        IydBaseData syncMarkData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.SYNC_BOOKMARK);

        Map<String, String> map = getNote180Params(syncMarkData);

        // event.syncEvent decides whether the reply is merged into the local bookmarks.
        NetCallback handler = getNote180Handler(event.syncEvent);

        mIydApp.getNetManager().request(NetConfig.URL, CloudSyncParams.class, CloudSyncParams.NOTE180_NAME, map, handler);
    }

    /**
     * Tag 1 reports success; sendCloudFileEvent below reports failure with tag 2. Both post first
     * and then unlock.
     */
    private void sendCloudSuccessEvent() {
        CloudSyncEvent event = new CloudSyncEvent();
        event.tag = 1;
        mEventBus.post(event);
        mIydApp.setEventLocked(CloudSyncEvent.class, false);
    }

    private void sendCloudFileEvent() {
        CloudSyncEvent event = new CloudSyncEvent();
        event.tag = 2;
        mEventBus.post(event);
        mIydApp.setEventLocked(CloudSyncEvent.class, false);
    }

    public Map<String, String> getNote180Params(IydBaseData syncMarkData) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag", "180");
        map.put("option", "toClient");
        map.put("device_token", "");
        // This is 0 until a merged reply stores serSynVersion, so the first sync sends "0".
        map.put("cliSynVersion", ""
                + PrefUtils.getInt(SPKey.SYNC180_VERSION, 0));
        String userId = PrefUtils.getString(SPKey.USER_ID, "");
        map.put("user", userId);

        List<SyncMark> marksData = syncMarkData.queryDataByWhere(SyncBookMarkDao.Properties.Type.eq(100));
        if (marksData != null && marksData.size() > 0) {
            // deleteSyncNoteDB later removes only rows whose id is at most this one, so marks
            // added after this point are kept. When the query returns nothing, the earlier entry
            // under key 180 is left as it was.
            mIydApp.getTempMap().put(180, marksData.get(marksData.size() - 1).getId());
        }

        String notes = getSyncBookMarkNotes(marksData);
        map.put("notes", notes);

        return map;
    }

    private String getSyncBookMarkNotes(List<SyncMark> marks) {
        JSONArray jsonArray = new JSONArray();
        // A null list is sent as "[]".
        if (marks == null) {
            return jsonArray.toString();
        }

        // Each mark becomes one object. Offsets are sent as 0 while the real position travels in
        // "position", and clientUUID is a new random value on every request. An entry whose put
        // throws is left out, and the rest are still sent.
        for (int i = 0, k = marks.size(); i < k; i++) {
            SyncMark syncMark = marks.get(i);
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("resourceId", syncMark.getBookId());
                jsonObject.put("keyword", syncMark.getKeyword());
                jsonObject.put("comment", syncMark.getComment());
                jsonObject.put("chapterId", syncMark.getChapterId());
                jsonObject.put("startOffset", 0);
                jsonObject.put("endOffset", 0);
                jsonObject.put("action", syncMark.getAction() + "");
                jsonObject.put("localCDate", syncMark.getLocalCDate());
                jsonObject.put("resourceName", syncMark.getResourceName());
                jsonObject.put("chapterName", syncMark.getChapterName());
                jsonObject.put("position", syncMark.getPosition());
                jsonObject.put("clientUUID", UUID.randomUUID());
                jsonObject.put("decorator", getDecorator());
                jsonObject.put("uuid", syncMark.getServerId());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray.toString();
    }

    /**
     * Every uploaded note carries the same decorator: type "highlight" with an empty color.
     */
    private JSONObject getDecorator() {
        JSONObject decorator = new JSONObject();
        try {
            decorator.put("type", "highlight");
            decorator.put("color", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return decorator;
    }

    public NetCallback getNote180Handler(final boolean insertToLocal) {
        return new NetCallback() {

            @Override
            public void onFailure(int statusCode, String error, Throwable tr) {
                sendCloudFileEvent();
            }

            @Override
            public void onSuccess(int statusCode, Response response, String s) {
                DataManager dataManager = ((IydVenusApp) mIydApp).getDataManager();
                IydBaseData syncMarkData = dataManager.getData(DataType.SYNC_BOOKMARK);
                IydBaseData books = dataManager.getData(DataType.BOOK);
                IydBaseData bookMarks = dataManager.getData(DataType.BOOKMARK);

                // When insertToLocal is true this initial value is overwritten, so the reply is
                // judged only by insertDBSync180; otherwise a non-empty body accepted by
                // ShelfSyncAction.accepted counts as success.
                boolean isSuccess = insertToLocal || (!TextUtils.isEmpty(s) && ShelfSyncAction.accepted(s));
                if (insertToLocal) {
                    isSuccess = insertDBSync180(books, bookMarks, s);
                }
                // Pending marks are deleted only once the merge succeeded, or, when no merge was
                // requested, once the server replied ok.
                if (isSuccess) {
                    deleteSyncNoteDB(syncMarkData);
                    sendCloudSuccessEvent();
                } else {
                    sendCloudFileEvent();
                }
            }
        };
    }

    private void deleteSyncNoteDB(IydBaseData syncMarkData) {
        // Deletes type-100 rows up to the id saved in the temp map; with no saved id, nothing
        // is deleted.
        Long id = (Long) mIydApp.getTempMap().get(180);
        // An id of 0 or less also deletes nothing. Example: with a saved id of 57, every type-100
        // row with _id up to 57 is removed. The temp map entry is not cleared here.
        if (id != null && id > 0) {
            String sql = " TYPE = " + 100 + "  AND _id <= " + id;
            List<SyncMark> data = syncMarkData.queryDataByWhere(new WhereCondition.StringCondition(sql));
            if (data != null) {
                // All matching rows are deleted in one transaction.
                syncMarkData.deleteInTxData(data.toArray(new SyncMark[data.size()]));
            }
        }
    }

    /**
     * Returns false only for an empty body, unparsable JSON or a status other than "ok"; otherwise
     * it returns true even when some notes are skipped.
     */
    public boolean insertDBSync180(IydBaseData books, IydBaseData bookMarks, String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        List<BookMark> markList = new ArrayList<BookMark>();
        JSONObject object;
        try {
            object = new JSONObject(s);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        }
        if (!"ok".equals(object.optString("status"))) {
            return false;
        }
        int serSynVersion = object.optInt("serSynVersion");
        // The version is stored before any note is processed, so it advances even if individual
        // entries fail.
        PrefUtils.putInt(SPKey.SYNC180_VERSION, serSynVersion);
        JSONArray array = object.optJSONArray("notes");
        // A reply without a notes array counts as success with nothing inserted.
        if (array == null) {
            return true;
        }

        for (int index = 0, k = array.length(); index < k; index++) {
            try {
                JSONObject jsonBook = array.optJSONObject(index);

                String bookId = jsonBook.optString("resourceId", "");
                String chapterId = jsonBook.optString("chapterId", "");

                // The offsets are read as ints and used only as fallbacks when position gives no
                // StartPos or EndPos.
                long endOffset = jsonBook.optInt("endOffset");
                long startOffset = jsonBook.optInt("startOffset");

                // Notes are matched to shelf books by BookId rather than the primary Id; notes for
                // books not on the shelf are skipped.
                Book book = (Book) books.querySingleData(BookDao.Properties.BookId.eq(bookId));

                if (book == null) {
                    continue;
                }

                String statusType = jsonBook.optString("status");
                // Only "added" notes are handled; any other status is skipped, so nothing here
                // removes local bookmarks.
                if (!"added".equals(statusType)) {
                    continue;
                }

                String position = jsonBook.optString("position");
                String startPos = "";
                String endPos = "";

                // position is itself JSON with StartPos and EndPos keys; if parsing fails, both
                // stay empty strings.
                if (!TextUtils.isEmpty(position)) {
                    try {
                        JSONObject posObject = new JSONObject(position);

                        startPos = posObject.optString("StartPos", "");
                        endPos = posObject.optString("EndPos", "");
                    } catch (Exception e) {
                    }
                }

                String selection = "BOOK_ID = ? AND TYPE = ? AND CHAPTER_ID = ?"
                        + " AND SELECT_START_POS = ? AND SELECT_END_POS = ?";

                // An existing row must have the book's primary id, type 2, the same chapter and
                // identical start and end strings.
                BookMark bookMark = (BookMark) bookMarks.querySingleData(new WhereCondition.StringCondition(selection,
                        book.getId(), 2, chapterId, startPos, endPos));

                // A matching local bookmark only gets its server id updated; its keyword and
                // comment stay as stored locally.
                if (bookMark != null) {    //修改
                    bookMark.setServerId(jsonBook.optString("uuid"));
                    bookMarks.updateData(bookMark);
                } else {
                    bookMark = new BookMark();
                    bookMark.setBookId(book.getId());

                    bookMark.setKeyword(jsonBook.optString("keyword"));
                    bookMark.setComment(jsonBook.optString("comment"));
                    bookMark.setChapterId(chapterId);
                    bookMark.setType(2);
                    bookMark.setChapterName(jsonBook.optString("chapterName"));
                    bookMark.setServerId(jsonBook.optString("uuid"));
                    // Example: an empty position with startOffset 12 stores "12" as the start
                    // position.
                    bookMark.setStartPos(TextUtils.isEmpty(startPos) ? String.valueOf(startOffset) : startPos);
                    bookMark.setEndPos(TextUtils.isEmpty(endPos) ? String.valueOf(endOffset) : endPos);
                    bookMark.setProgress(0f);
                    long cDate = jsonBook.optLong("localCDate", 0);
                    // A missing localCDate becomes new Date(0).
                    bookMark.setLocalCDate(new Date(cDate));
                    markList.add(bookMark);
                }
            } catch (Exception e) {
                // A failing entry is logged and skipped, and the loop continues with the next
                // note.
                IydLog.logException(e);
            }
        }
        int addSize = markList.size();
        if (addSize > 0) {
            // New bookmarks are inserted together in one transaction after the loop.
            bookMarks.insertInTxData(markList.toArray(new BookMark[addSize]));
        }

        return true;
    }
}
