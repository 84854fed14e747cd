/*
 * Turns one stored note into an image and hands it to the share UI. onCreate reads the ids and a
 * style index, then after a 200 ms delay posts GetBookNoteByIdEvent. When that lookup succeeds, a
 * loading dialog appears and NoteShareBitmap is bound to the book and note using the chosen style.
 * The NoteShareImgFileEvent handler dismisses the dialog and passes the image path to shareNote.
 * shareNote builds per-platform payloads around that path, posts ShowShareEvent and closes the
 * screen a second later. ShareCancelEvent is handed to the loading dialog; handling it cancels
 * network work tagged with the book id and closes the screen.
 */
package com.belderix.iydbooknote;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belderix.iydbooknote.util.NoteShareBitmap;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.share.ShareContent;
import com.belderix.iydcore.event.bookmark.GetBookNoteByIdEvent;
import com.belderix.iydcore.event.image.NoteShareImgFileEvent;
import com.belderix.iydcore.event.share.ShowShareEvent;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.LoadingCallback;
import com.belderix.iydtools.net.UrlConfig;
import com.belderix.iydtools.share.data.QQShareData;
import com.belderix.iydtools.share.data.QzoneShareData;
import com.belderix.iydtools.share.data.ShareWebPage;
import com.belderix.iydtools.share.data.SinaShareData;
import com.belderix.iydtools.share.data.WeChatShareData;
import com.belderix.iydtools.share.sharemgr.ShareUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.ShareConfigs;

/**
 * 书摘分享的Activity
 */
public class BookNoteShareActivity extends IydBaseActivity {
    /**
     * Holds the note style index from "booknote_style" that selects how NoteShareBitmap draws the
     * note; it is not a list position.
     */
    int position;

    /**
     * HTML template with two positional slots: %1$s for the note text under the heading 笔记, and
     * %2$s for the quoted source text under 原文.
     */
    private String shareHtmlFormat = "<div class=\"note\">\n"
            + "<div class=\"title\">笔记</div>\n" + "<div>%1$s</div>\n"
            + "</div>\n" +
            "<div class=\"note source\">\n" +
            "<div class=\"title\">原文</div>\n" +
            "<div>%2$s</div>\n"
            + "</div>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // getLong yields 0 for a missing key; the values are boxed so the delayed Runnable can
        // capture them as finals.
        final Long id = bundle.getLong("id");
        final Long bookMarkId = bundle.getLong("bookMarkId");

        position = bundle.getInt("booknote_style");
        IydLog.i("xxxlll", "position==" + position);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEvent.post(new GetBookNoteByIdEvent(id, bookMarkId));
            }
        }, 200L);

    }

    public void onEventMainThread(final GetBookNoteByIdEvent event) {
        // The request-phase copy of the event is ignored, so only the lookup's reply is processed.
        if (event.isRequest()) {
            return;
        }

        printLog("onEventMainThread onEventMainThread 1111111111111");

        // A failed lookup, or a missing book or note, shows the event's message and closes the
        // screen because there is nothing to render.
        if (!event.isFailed() && event.getBook() != null && event.getBookMark() != null) {
            IydLog.i("xxxlll", "BookNoteShareActivity+onEventMainThread");

            printLog("onEventMainThread onEventMainThread 2222222222222");

            final Book book = event.getBook();
            BookMark bookMark = event.getBookMark();
            String remark = bookMark.getRemark();

            TextUtils.isEmpty(remark);
            // The dialog receives a ShareCancelEvent keyed by the book's string id, the same key
            // the cancel handler passes to the net client.
            showLoadingDialog(getString(R.string.str_common_get_data), true, new ShareCancelEvent(book.getBookId()), true);

            IydLog.i("xxxlll", "BookNoteShareActivity+onEventMainThread+event.getBook()" + event.getBook().getBookName());

            NoteShareBitmap bitmap = new NoteShareBitmap(this, position);
            bitmap.bindData(event.getBook(), event.getBookMark());

            return;

        } else {
            printLog("onEventMainThread GetBookNoteByIdEvent 1111");
            ToastUtils.show(getApplication(), event.getMsg());
            finish();
        }
    }



    /**
     * 分享书摘生成的图片。
     *
     * @param event 生成分享图片的返回event
     */
    public void onEventMainThread(NoteShareImgFileEvent event) {
        if (event.isRequest()) {
            return;
        }

        Log.e("noteshare", "onEventMainThread  NoteShareImgFileEvent 1111 ");

        // The dialog is dismissed before the success check, so it closes on both outcomes.
        this.dismissLoadingDialog();
        // 弹出分享UI
        if (event.isSuccess()) {
            Log.e("noteshare", "onEventMainThread  NoteShareImgFileEvent path =  " + event.imagePath);

            Book book = event.book;
            BookMark bookMark = event.bookMark;
            if (book == null || bookMark == null) {
                finish();
                return;
            }

            String coverUri = book.getCoverUri();
            String customCoverUri = book.getCustomCoverUri();
            // The regular cover is preferred over the custom one here, the reverse of the list
            // screen. When both are empty, default_book.png under the app root path is used.
            String coverUrl = TextUtils.isEmpty(coverUri) ? customCoverUri : coverUri;
            if (TextUtils.isEmpty(coverUrl)) {
                String coverUrlLocal = PathUtils.getRootPath() + "default_book.png";
                coverUrl = coverUrlLocal;
            }



            String shareUrl = null;
            // Books whose addedFrom is 4 use the configured share URL base; other books use a
            // fixed store link, both with the book id appended.
            if(book.getAddedFrom() == 4){
                shareUrl = UrlConfig.bookShareUrl + book.getBookId();
            }else{
                shareUrl = "http://www.bookstore.example/ibookstore/share-Book-Info?bookid=" + book.getBookId();
            }

            shareNote(event.book, event.bookMark, event.imagePath);
        } else {
            finish();
        }
    }

    // 分享书摘
    private void shareNote(Book book, BookMark bookMark, String path) {
        String defD = "我在《" + book.getBookName() + "》中说：";
        // The shared text is the remark when it is non-empty, otherwise the quoted content.
        String text = !TextUtils.isEmpty(bookMark.getRemark()) ? bookMark.getRemark() : bookMark
                .getContent();

        String weChatUrl = "http://www.bookstore.example/ibookstore/share-Book-Info?bookid=" + book.getBookId();
        WeChatShareData weChatShareData = new WeChatShareData(path, text, weChatUrl, defD);
        SinaShareData sinaShareData = new SinaShareData(path, text, "", defD);
        QQShareData qqShareData = new QQShareData(path, "", "", book.getBookName());
        // The Qzone text always quotes the content after the book title, whether or not a remark
        // exists.
        QzoneShareData qzoneShareData = new QzoneShareData(path, "我在《" + book.getBookName() + "》中说：" + bookMark.getContent(), "", book.getBookName());

        ShareConfigs shareConfigs = ShareConfigs.getInstance();
        int configCover = shareConfigs.webPageUrlRes;

        // webPageUrlRes is a string resource id; ShareUtils.format fills the book name into the
        // loaded text.
        String webInfoUrl = getString(configCover);

        webInfoUrl = ShareUtils.format(webInfoUrl, book.getBookName());
        ShareWebPage webPageData = new ShareWebPage(path, webInfoUrl, "", "", book.getBookName());

        // All five payloads point at the same image path. The subject and book id label the share
        // for whoever handles ShowShareEvent.
        ShareContent shareContentObj = new ShareContent();
        shareContentObj.add(sinaShareData);
        shareContentObj.add(weChatShareData);
        shareContentObj.add(qzoneShareData);
        shareContentObj.add(qqShareData);
        shareContentObj.add(webPageData);
        shareContentObj.setSubject("note_image_share");
        shareContentObj.setBookId(book.getBookId());

        ShowShareEvent showShareEvent = new ShowShareEvent(BookNoteShareActivity.class, shareContentObj);
        mEvent.post(showShareEvent);

        // Closing is delayed by 1000 ms after posting, rather than done at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000L);
    }

    /**
     * 获取分享时调用，可撤销
     *
     * @param event 取消分享
     */
    public void onEventMainThread(ShareCancelEvent event) {
        // Cancels requests registered under the book id that was given to the loading dialog, then
        // closes the screen.
        mApp.getNetClient().cancel(event.id);
        ToastUtils.show(mApp, getString(R.string.str_booknote_common_share_cancel));
        finish();
    }

    private void printLog(String msg) {
        IydLog.i("BookNoteActivity", msg);
    }

    /**
     * Cancel callback for the loading dialog. Its id carries the book's string id to the handler
     * above.
     */
    class ShareCancelEvent extends LoadingCallback {

        String id;

        public ShareCancelEvent(String id) {
            this.id = id;
        }
    }

}
