package com.belderix.iyd.iydaction.bookCity;

import android.content.Context;
import android.text.TextUtils;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.bookcity.DownloadBookByPreUrlEvent;
import com.belderix.iydcore.event.bookcity.ExecuteJsEvent;
import com.belderix.iydcore.event.download.DownloadAllChaptersEvent;
import com.belderix.iydcore.event.download.DownloadChapterEvent;
import com.belderix.iydcore.event.download.LoadBookEvent;
import com.belderix.iydcore.event.reader.ChapterLoadEvent;
import com.belderix.iydcore.event.web.ChapterExistsEvent;
import com.belderix.iydcore.utils.BookPathUtils;
import com.belderix.iydcore.webview.IydWebView;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.AppHttpClient;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.app.BaseEvent;
import com.belderix.iydtools.app.IydBaseEvent;
import com.belderix.iydtools.bookdata.BookInfo;
import com.belderix.iydtools.bookdata.BookJson;
import com.belderix.iydtools.bookdata.ChapterInfo;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.FileUtils;

import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * A book-city book's chapters, fetched from the server into the book's folder, where the reader
 * and its catalogue look for them (BookPathUtils.getDirectoryForPath of the book's file): the
 * catalogue as list.catalog (chapterId, title, date, free 1/0, tab separated, a chapter a line)
 * and each chapter as chapterId.txt. A book without its file gets one (its catalogue as BookJson).
 * The server gives a chapter that is free or that the user bought; a download stops at the first
 * one that is neither.
 */
public class DownloadChapterAction extends BaseAction {

    public DownloadChapterAction(Context context) {
        super(context);
    }

    /**
     * The chapters from chapterId on that are not on the device; progress posted as the class
     * progressEventClass names, to fromClass: tag 0 started, 1 index of size done, 8 the next one
     * is not bought, then 2 ended (with error when a chapter could not be had); a LoadBookEvent
     * takes its own steps, 5 for 1 and 6 for 2 without error. A book not on the device comes first
     * (DownloadBookByPreUrlEvent, which asks for its chapters again).
     */
    public void onEventAsync(DownloadChapterEvent event) {
        if (!event.isValid()) {
            return;
        }
        // Null when fromClass names no class; progress then goes to no sender.
        Class<?> sender = classOf(event.fromClass);
        Book book = book(BookDao.Properties.BookId.eq(event.bookId));
        // A book not on the device is downloaded first; that download asks for its chapters again,
        // so nothing more happens here.
        if (book == null) {
            DownloadBookByPreUrlEvent download = new DownloadBookByPreUrlEvent();
            download.bookId = event.bookId;
            download.chapterId = event.chapterId;
            download.senderClass = sender;
            download.eventClassName = event.progressEventClass;
            mEventBus.post(download);
            return;
        }
        // Tag 0: started.
        post(event.progressEventClass, sender, event.bookId, 0, 0, 0, null);
        // Preset, so any IOException below ends the download with this message; cleared only when
        // the loop finishes or stops at an unbought chapter.
        String error = mIydApp.getString(R.string.down5);
        try {
            List<ChapterInfo> missing = new ArrayList<ChapterInfo>();
            // An empty chapterId means from the first chapter; otherwise from the named one on. A
            // chapterId the catalogue lacks leaves nothing to fetch.
            boolean from = TextUtils.isEmpty(event.chapterId);
            for (ChapterInfo chapter : prepare(book)) {
                // Once the chapter is reached this stays true for every later one.
                from = from || chapter.chapterId.equals(event.chapterId);
                // Chapters already on the device are skipped, so a repeated download fetches only
                // what is left.
                if (from && !chapterFile(book, chapter.chapterId).exists()) {
                    missing.add(chapter);
                }
            }
            for (int i = 0; i < missing.size(); i++) {
                int code = fetch(book, missing.get(i).chapterId);
                // 402: the chapter is neither free nor bought. Tag 8 names its index and the
                // download stops; the end is still reported without error.
                if (code == 402) {
                    post(event.progressEventClass, sender, event.bookId, 8, i, missing.size(), null);
                    break;
                } else if (code != 200) {
                    // Any other code ends the whole download with the error; chapters already
                    // fetched stay on the device.
                    throw new IOException("HTTP " + code);
                }
                // Tag 1: index i of size done, e.g. i=2, size=10 is the third of ten.
                post(event.progressEventClass, sender, event.bookId, 1, i, missing.size(), null);
            }
            error = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Tag 2 is always posted, after success, a 402 stop or a failure alike.
        post(event.progressEventClass, sender, event.bookId, 2, 0, 0, error);
    }

    /** The page's "download all": every chapter, progress as postRef to the page's screen (preRef). */
    public void onEventAsync(DownloadAllChaptersEvent event) {
        if (event.isValid()) {
            // An empty chapterId means every chapter; preRef becomes the sender and postRef the
            // progress class.
            onEventAsync(new DownloadChapterEvent(event.bookId, "", event.preRef, event.postRef));
        }
    }

    /** The one chapter the reader reached; answered with the event, tag 1 when it is here, else 2. */
    public void onEventAsync(ChapterLoadEvent event) {
        if (!event.isValid()) {
            return;
        }
        ChapterLoadEvent reply = new ChapterLoadEvent(event.bookId, event.chapterId, event.targetClass);
        // Tag 2 unless the chapter is found or fetched below.
        reply.tag = 2;
        Book book = book(BookDao.Properties.Id.eq(event.bookId));
        try {
            if (book != null) {
                // Must come first: it gives a book without a file its file, and the chapter's
                // folder comes from that file's path.
                prepare(book);
                // An empty chapterId counts as here. The chapter is fetched only when its file is
                // missing; any code but 200 leaves tag 2.
                if (TextUtils.isEmpty(event.chapterId) || chapterFile(book, event.chapterId).exists()
                        || fetch(book, event.chapterId) == 200) {
                    reply.tag = 1;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mEventBus.post(reply);
    }

    /** Tells the page (its bridge's callback) "true" when the chapter, or any chapter of the book, is here. */
    public void onEventBackgroundThread(ChapterExistsEvent event) {
        if (!event.isValid()) {
            return;
        }
        Book book = book(BookDao.Properties.BookId.eq(event.bookId));
        String dir = book == null ? null : BookPathUtils.getDirectoryForPath(book.getFilePath());
        boolean exists = false;
        if (!TextUtils.isEmpty(dir)) {
            // With no chapterId any .txt file counts; list gives null when the folder is missing.
            String[] chapters = new File(dir).list((d, name) -> TextUtils.isEmpty(event.chapterId)
                    ? name.endsWith(".txt") : name.equals(event.chapterId + ".txt"));
            exists = chapters != null && chapters.length > 0;
        }
        ExecuteJsEvent answer = new ExecuteJsEvent();
        // Both values are quoted as JS string literals; the result goes as the string "true" or
        // "false".
        answer.setJs(IydWebView.JS_BRIDGE + ".callback(" + JSONObject.quote(event.handlerId) + ","
                + JSONObject.quote(String.valueOf(exists)) + ",false)");
        answer.setUrl(event.url);
        mEventBus.post(answer);
    }

    /** The book's catalogue as the server keeps it (BookJson); an IOException when it has none. */
    public static BookInfo catalog(String bookId) throws IOException {
        Request request = new Request.Builder().url(NetConfig.catalogUrl)
                .post(new FormBody.Builder().add("resourceId", bookId).build()).build();
        // The response is closed when the block ends, whether it returns or throws.
        try (Response response = AppHttpClient.getClient().newCall(request).execute()) {
            BookInfo info = response.isSuccessful() ? BookJson.fromJson(response.body().string()) : null;
            // An unsuccessful response, an unparseable body or a catalogue without chapters all
            // end here, with the HTTP code in the message.
            if (info == null || info.chapters.isEmpty()) {
                throw new IOException("no catalogue of " + bookId + ": HTTP " + response.code());
            }
            return info;
        }
    }

    /**
     * An event of the class named (an IydBaseEvent made by name) for the book id, to sender;
     * null when the class is none.
     */
    public static IydBaseEvent event(String className, Class<?> sender, String id, int tag, String error) {
        IydBaseEvent event = DownloadBookByPreUrlAction.getNetEvent(className, id, sender);
        if (event != null) {
            event.tag = tag;
            event.error = error;
        }
        return event;
    }

    private void post(String className, Class<?> sender, String bookId, int tag, int index, int size, String error) {
        IydBaseEvent event = event(className, sender, bookId, tag, error);
        // Only a BaseEvent carries index and size.
        if (event instanceof BaseEvent) {
            ((BaseEvent) event).index = index;
            ((BaseEvent) event).size = size;
        }
        if (event instanceof LoadBookEvent) {
            // its screens' steps (IydBaseActivity.showLoadBook): 5 the progress, 6 done, 2 failed
            ((LoadBookEvent) event).progress = size == 0 ? 0 : (index + 1) * 100 / size;
            // Tags 0 and 8, and 2 with an error, pass unchanged.
            event.tag = tag == 1 ? 5 : tag == 2 && error == null ? 6 : tag;
        }
        if (event != null) {
            mEventBus.post(event);
        }
    }

    /** The class of that name; null when there is none. */
    public static Class<?> classOf(String name) {
        try {
            // Any failure, a null name included, gives null rather than an exception.
            return Class.forName(name);
        } catch (Exception e) {
            return null;
        }
    }

    private Book book(WhereCondition condition) {
        IydBaseData books = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);
        return (Book) books.querySingleData(condition);
    }

    /**
     * The book's catalogue from the server, written as list.catalog in the book's folder; a book
     * without its file gets one first.
     */
    private List<ChapterInfo> prepare(Book book) throws IOException {
        // The catalogue is fetched on every call, so list.catalog is rewritten each time.
        BookInfo info = catalog(book.getBookId());
        // A missing or empty path, or a file that is gone, gets a new file holding the catalogue.
        if (TextUtils.isEmpty(book.getFilePath()) || !new File(book.getFilePath()).exists()) {
            String path = BookPathUtils.buildBookFilePath(book.getBookId(), null);
            if (!FileUtils.writeString(BookJson.toJson(info), path)) {
                throw new IOException("cannot write " + path);
            }
            // Stored in the book's row, so later calls find the file.
            book.setFilePath(path);
            ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK).updateData(book);
        }
        StringBuilder lines = new StringBuilder();
        for (ChapterInfo chapter : info.chapters) {
            lines.append(chapter.chapterId).append('\t').append(chapter.chapterName).append('\t')
                    .append(chapter.cdate).append('\t').append(chapter.isFree == 1 ? 1 : 0).append('\n');
        }
        // Same folder as the chapter files (chapterFile).
        FileUtils.writeString(lines.toString(), BookPathUtils.getDirectoryForPath(book.getFilePath()) + "list.catalog");
        return info.chapters;
    }

    private static File chapterFile(Book book, String chapterId) {
        return new File(BookPathUtils.getDirectoryForPath(book.getFilePath()) + chapterId + ".txt");
    }

    /** Fetches a chapter into the book's folder; the server's HTTP code (402 when not bought). */
    private int fetch(Book book, String chapterId) throws IOException {
        // user_id is empty when none is stored.
        FormBody form = new FormBody.Builder().add("bookId", book.getBookId()).add("chapterId", chapterId)
                .add("user_id", PrefUtils.getString(SPKey.USER_ID, "")).build();
        Request request = new Request.Builder().url(NetConfig.CHAPTER_URL).post(form).build();
        try (Response response = AppHttpClient.getClient().newCall(request).execute()) {
            // Written only on success; any other code is returned without touching the chapter's
            // file.
            if (response.isSuccessful() && !FileUtils.writeBytes(response.body().bytes(), chapterFile(book, chapterId).getPath(), false)) {
                throw new IOException("cannot write chapter " + chapterId);
            }
            // The caller decides by the code: 200 fetched, 402 not bought, anything else failed.
            return response.code();
        }
    }
}
