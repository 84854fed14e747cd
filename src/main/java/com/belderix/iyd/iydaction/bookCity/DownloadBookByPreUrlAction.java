/*
 * Makes sure a book can be downloaded from a pre-read request, and fetches book details for share
 * requests. An existing shelf row is downloaded only when it is not already downloaded. A missing
 * row is built from the current book, from the JSON stored under PREDOWNLOAD_INFO, or from
 * NetConfig.URL. It is then inserted with ExtLongA 20 before a DownloadBookEvent starts. Failures
 * are reported by creating the event class named in the request by reflection and posting it with
 * tag 2 and an error text.
 */
package com.belderix.iyd.iydaction.bookCity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.velvinor.bookdownload.BookDownloadUtils;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.device.DownloadBookEvent;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.bookcity.DownloadBookByPreUrlEvent;
import com.belderix.iydcore.event.book.GetBookInfoEvent;
import com.belderix.iydcore.event.book.ShareBookEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.app.IydBaseEvent;
import com.belderix.iydtools.bookdata.PrereaderInfo;
import com.belderix.iydtools.bookdata.PrereaderJson;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.util.Date;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class DownloadBookByPreUrlAction extends BaseAction {

    public DownloadBookByPreUrlAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(DownloadBookByPreUrlEvent event) {
        if (!event.isValid()) {
            return;
        }
        IydLog.i("DBBPUA","event="+event);
        IydBaseData userData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);
        com.belderix.iydcore.dao.bookshelf.Book dbBook = (com.belderix.iydcore.dao.bookshelf.Book) userData.querySingleData(BookDao.Properties.BookId.eq(event.bookId));
        IydLog.i("DBBPUA","dbBook="+dbBook);
        if (dbBook == null) {
            // The current book is used only when its id matches the request. Otherwise the stored
            // pre-download JSON is tried, and it may describe a different book.
            Book book_tmp = ((IydVenusApp) mIydApp).getCurrentBook();
            if (book_tmp != null && book_tmp.getBookId().equals(event.bookId)) {
                dbBook = book_tmp;
            } else {
                String info = PrefUtils.getString(SPKey.PREDOWNLOAD_INFO, "");
                dbBook = getBookInfoData(info);
                IydLog.i("DBBPUA","22222 bookInfo="+dbBook);
            }
            // The id check rejects a stored record for another book. In that case, or when nothing
            // could be built, the details are fetched from the server instead.
            if (dbBook != null && dbBook.getBookId().equals(event.bookId)) {//在线或者缓存中的预刮刮本
                IydLog.i("DBBPUA","3333333333");
                // 20 is the value that DelAllPreBookAction and DelPreBookAction select for
                // deletion, so rows added here can be removed by them.
                dbBook.setExtLongA(20L);
                userData.insertData(dbBook);
                DownloadBookEvent downloadBookEvent = new DownloadBookEvent(mIydApp, event.downloadMode, event.senderClass, event.bookId, event.chapterId, event.eventClassName);
                downloadBookEvent.start();

            } else {
                downloadBookByBookInfo(event);
            }

        } else {
            IydLog.i("DBBPUA","4444444444444");
            // The default 0 is set on the object only; this branch never writes the row back to
            // the table.
            if (dbBook.getExtLongA() == null) {
                dbBook.setExtLongA(new Long(0L));
            }
            // When the book is already downloaded, the handler returns without posting any event.
            if (isDownLoaded(dbBook)){//非预刮刮本
                IydLog.i("DBBPUA","55555555");
                    return;
            }else{
                IydLog.i("DBBPUA","6666666666");
                DownloadBookEvent downloadBookEvent = new DownloadBookEvent(mIydApp, event.downloadMode, event.senderClass, event.bookId, event.chapterId, event.eventClassName);
                downloadBookEvent.start();
            }

        }
    }


    /**
     * Returns null for empty input or when parsing the stored JSON throws. A non-numeric starLevel
     * falls back to 1 star, and an empty one leaves the stars unset; for example, "4.5" gives 4.5.
     * Writing incript.txt and detail.txt happens under info.bookId before the caller compares ids,
     * so the files can be written even for a book the caller then discards.
     */
    private com.belderix.iydcore.dao.bookshelf.Book getBookInfoData(String preDownloadInfo) {
        if (TextUtils.isEmpty(preDownloadInfo)) {
            return null;
        }
        com.belderix.iydcore.dao.bookshelf.Book dbBook = null;
        try {

            PrereaderInfo info = PrereaderJson.fromJson(preDownloadInfo);

            String bookName = info.bookName;
            String author = info.bookAuthor;
            String summary = info.summary;
            Date addedDate = new Date(System.currentTimeMillis());
            String previewUrl = info.previewUrl;
            String customPreviewUrl = info.previewUrl;

            dbBook = new com.belderix.iydcore.dao.bookshelf.Book();
            dbBook.setBookId(info.bookId);
            dbBook.setAuthor(author);
            dbBook.setDetail(summary);
            dbBook.setAddedDate(addedDate);
            dbBook.setDownloaded(false);
            dbBook.setCoverUri(previewUrl);
            dbBook.setCustomCoverUri(customPreviewUrl);
            dbBook.setFirstLetter("a");
            try {
                if (!TextUtils.isEmpty(info.starLevel)) {
                    dbBook.setBookStars(Float.parseFloat(info.starLevel));
                }
            } catch (Exception e) {
                dbBook.setBookStars(1);
            }

            dbBook.setMyStars(0);
            dbBook.setBookName(bookName);
            dbBook.setCustomName(bookName);
            dbBook.setLastReadDate(addedDate);

            String inscriptPath = PathUtils.getBookDir()
                    + info.bookId + File.separator
                    + "incript.txt";
            FileUtils.writeString(info.incipit, inscriptPath);

            String detailPath = PathUtils.getBookDir()
                    + info.bookId + File.separator
                    + "detail.txt";
            FileUtils.writeString(info.summary, detailPath);

            return dbBook;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends down5 as the reason when the request fails, and the no_network string when there is no
     * network. A response that cannot be parsed passes a null reason, which sendFail turns into
     * down5.
     */
    private void downloadBookByBookInfo(DownloadBookByPreUrlEvent event) {
        if (NetworkUtils.isNetworkAvailable(mIydApp)) {
            Map<String, String> map = BookDownloadUtils.getBookInfoParams(event.bookId);
            mIydApp.getHttpClient().post(NetConfig.URL, GetBookInfoEvent.class, "TAG_GET_BOOKINFO", map, new NetCallback() {
                @Override
                public void onFailure(int statusCode, String message, Throwable throwable) {
                    sendFail(event, mIydApp.getString(R.string.down5));
                }

                @Override
                public void onSuccess(int statusCode, Response response, String body) {

                    String bookId = event.bookId;

                    com.belderix.iydcore.dao.bookshelf.Book dbBook = getBookInfoFromResponse(bookId, body);
                    if (dbBook == null) {
                        sendFail(event, null);
                        return;
                    }
                    // Fetched books get the same marker as locally built ones before insertion, so
                    // the deletion actions treat both alike.
                    dbBook.setExtLongA(20L);
                    IydBaseData userData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);
                    userData.insertData(dbBook);

                    DownloadBookEvent downloadBookEvent = new DownloadBookEvent(mIydApp, event.downloadMode, event.senderClass, event.bookId, event.chapterId, event.eventClassName);
                    downloadBookEvent.start();


                }
            });

        } else {
            sendFail(event, mIydApp.getString(R.string.no_network));
        }
    }

    /** A share's request for the book's information ("share_book"), fetched as the pre-read download fetches it. */
    @SuppressWarnings("unchecked")
    public void onEventBackgroundThread(final GetBookInfoEvent event) {
        // Only requests from "share_book" are handled here; all other GetBookInfoEvent sources are
        // ignored.
        if (!"share_book".equals(event.from)) {
            return;
        }
        mIydApp.getHttpClient().post(NetConfig.URL, GetBookInfoEvent.class, "TAG_GET_BOOKINFO", BookDownloadUtils.getBookInfoParams(event.bookId), new NetCallback() {
            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                ToastUtils.show(mIydApp, mIydApp.getString(R.string.no_network));
            }

            @Override
            public void onSuccess(int statusCode, Response response, String body) {
                Book book = getBookInfoFromResponse(event.bookId, body);
                if (book == null) {
                    // An unparseable response reuses onFailure, so the user sees the same
                    // no-network toast as for a failed request.
                    onFailure(statusCode, null, null);
                    return;
                }
                mEventBus.post(new ShareBookEvent((Class<? extends Activity>) event.activityClass, book));
            }
        });
    }

    /**
     * Unlike CollectBookAction's parser, this one also requires "incipit" and stores it on the
     * book. A missing key throws and yields null. Both text files are written before the book is
     * returned, so the callers' parse checks happen after these files exist.
     */
    private com.belderix.iydcore.dao.bookshelf.Book getBookInfoFromResponse(String bookId, String response) {
        com.belderix.iydcore.dao.bookshelf.Book dbBook = null;
        try {
            JSONObject json = new JSONObject(response);
            JSONObject bookJson = json.getJSONObject("book");

            String bookName = bookJson.getString("bookName");
            String author = bookJson.getString("bookAuthor");
            String summary = bookJson.getString("summary");
            String incipit = bookJson.getString("incipit");
            Date addedDate = new Date(System.currentTimeMillis());
            String previewUrl = bookJson.getString("previewUrl");
            String customPreviewUrl = bookJson.optString("previewUrl");
            int stars = bookJson.getInt("starLevel");

            dbBook = new com.belderix.iydcore.dao.bookshelf.Book();
            dbBook.setBookId(bookId);
            dbBook.setAuthor(author);
            dbBook.setDetail(summary);
            dbBook.setAddedDate(addedDate);
            dbBook.setDownloaded(false);
            dbBook.setCoverUri(previewUrl);
            dbBook.setCustomCoverUri(customPreviewUrl);
            dbBook.setFirstLetter("a");
            dbBook.setBookStars(stars);
            dbBook.setMyStars(0);
            dbBook.setBookName(bookName);
            dbBook.setCustomName(bookName);
            dbBook.setIncipit(incipit);
            String inscriptPath = PathUtils.getBookDir()
                    + bookId + File.separator
                    + "incript.txt";
            FileUtils.writeString(incipit, inscriptPath);

            String detailPath = PathUtils.getBookDir()
                    + bookId + File.separator
                    + "detail.txt";
            FileUtils.writeString(summary, detailPath);

            return dbBook;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates className through its no-argument constructor and fills in senderClass and id. It
     * returns null when the class cannot be found or built, or when it is not an IydBaseEvent.
     */
    static IydBaseEvent getNetEvent(String className, String bookId, Class<?> cls) {
        IydBaseEvent event = null;
        try {
            Class<?> eventClass = Class.forName(className);
            Object eventObj = eventClass.newInstance();
            if (eventObj instanceof IydBaseEvent) {
                event = (IydBaseEvent) eventObj;
                event.senderClass = cls;
                event.id = bookId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }

    private void sendFail(DownloadBookByPreUrlEvent event, String reason) {
        // When getNetEvent returns null, nothing is posted and the sender gets no failure notice.
        IydBaseEvent netEvent = getNetEvent(event.eventClassName, event.bookId, event.senderClass);
        if (netEvent != null) {
            String error = mIydApp.getString(R.string.down5);
            netEvent.tag = 2;
            // A null reason falls back to the down5 string.
            netEvent.error = reason == null ? error : reason;
            mIydApp.getEventBus().post(netEvent);
        }
    }

    /**
     * A book counts as downloaded only when it has a file path and its downloaded flag is set; a
     * null path always means not downloaded.
     */
    private boolean isDownLoaded(com.belderix.iydcore.dao.bookshelf.Book book) {
        if (book == null || book.getFilePath() == null) {
            return false;
        }
        return book.getDownloaded();
    }

}
