/*
 * Builds and shows a share sheet for a book. A ShareRequestEvent is handled on a background
 * thread. The book is loaded by bookId. If a saved incipit file exists, its text becomes the
 * incipit and shareBook runs at once; otherwise a "share_book" GetBookInfoEvent is posted when the
 * network is up. A ShareBookEvent also reaches shareBook, but only for the three reader
 * activities. shareBook packs per-platform data into one ShareContent and posts it in a
 * ShowShareEvent.
 */
package com.belderix.iyd.iydaction.reader;

import android.app.Activity;
import android.content.Context;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcartoonreader.IydCartoonReaderActivity;
import com.belderix.iydcore.dao.share.ShareContent;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.book.ShareBookEvent;
import com.belderix.iydcore.event.book.GetBookInfoEvent;
import com.belderix.iydcore.event.share.ShareRequestEvent;
import com.belderix.iydcore.event.share.ShowShareEvent;
import com.belderix.iydcore.utils.BookUtils;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.share.data.ExtendedShareData;
import com.belderix.iydtools.share.data.QQShareData;
import com.belderix.iydtools.share.data.QzoneShareData;
import com.belderix.iydtools.share.data.ShareWebPage;
import com.belderix.iydtools.share.data.SinaShareData;
import com.belderix.iydtools.share.data.WeChatShareData;
import com.belderix.iydtools.share.sharemgr.ShareUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.ShareChannel;
import com.belderix.iydtools.utils.ShareConfigs;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.FileUtils;

import java.io.File;

import ui.IydReaderActivity;

public class ReaderShareAction extends BaseAction {

    public ReaderShareAction(Context iydApp) {
        super(iydApp);
    }

    public void onEventBackgroundThread(ShareRequestEvent event) {
        if (!event.isValid()) return;
        // The cast requires the application context to be an IydVenusApp; its data manager
        // supplies the book table used for the lookup.
        IydBaseData bookData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);
        // A bookId with no matching row ends the request here.
        Book book = (Book) bookData.querySingleData(BookDao.Properties.BookId.eq(event.bookId));
        if (book == null) return;
        IydLog.e("ReaderShareAction", "incipt=" + book.getIncipit() + " detail=" + book.getDetail());
        // No separator is inserted between the book directory string and the bookId, so for bookId
        // 42 the path is that string, 42, a separator and incript.txt.
        String pathString = PathUtils.getBookDir() + book.getBookId() + File.separator + "incript.txt";
        File file = new File(pathString);
        IydLog.i("sharefile", "share file exists:" + file.exists());
        if (file.exists()) {
            String text = FileUtils.readString(pathString);
            IydLog.e("ReaderShareAction", "incipt=" + book.getIncipit());
            // The file's text replaces the incipit only on this in-memory Book; nothing here
            // writes it back to the database.
            book.setIncipit(text);
            shareBook(book, event.activityClass);
            IydLog.e("--qiuincript", text);
        } else {
            if (NetworkUtils.isNetworkAvailable(mIydApp)) {
                IydLog.i("sharefile", "GetBookInfoEvent share_book");
                // No share is built on this path; only the request for book info is posted,
                // carrying the bookId, the "share_book" tag and the requesting activity class.
                mEventBus.post(new GetBookInfoEvent(book.getBookId(), "share_book", event.activityClass));
            } else {
                ToastUtils.show(mIydApp, mIydApp.getString(R.string.no_network));
            }
        }
    }

    public void onEventMainThread(ShareBookEvent event) {
        // Classes are compared by name, and a ShareBookEvent whose class is not the reader,
        // cartoon reader or MuPDFActivity is ignored.
        if (event.activityClass.getName().equals(IydReaderActivity.class.getName()) || event.activityClass.getName().equals(IydCartoonReaderActivity.class.getName()) || event.activityClass.getName().equals(MuPDFActivity.class.getName())) {
            IydLog.e("--qiucls",event.activityClass.getName());
            shareBook(event.book, event.activityClass);
        }
    }

    public void shareBook(Book book, Class<? extends Activity> cls) {
        ShareChannel shareChannel = ShareConfigs.getShareChannel();
        String incipit = "";
        // A null or empty incipit falls back to the detail text; for incipit "" and detail "A
        // tale" the incipit used below is "A tale".
        if (book.getIncipit() == null || book.getIncipit().equals("")) {
            incipit = book.getDetail();
        } else {
            incipit = book.getIncipit();
        }
        String incString = mIydApp.getString(shareChannel.nameRes);
        ShareUtils.format(incString, book.getBookName());
        // For book name Dune and incipit A tale this gives the name between # signs, the incipit,
        // then the fixed suffix; only the generic web page data uses it.
        String text = "#" + book.getBookName() + "#" + incipit + "@BookApp";
        if ("HaiWai".equals(IydLog.getChannel())) {
            String title = "#" + book.getBookName() + "#";
        }
        String url = "";
        // Books whose addedFrom passes either BookUtils check get a link carrying their bookId;
        // every other book shares the same fixed redirect link.
        if (BookUtils.hasTypeState0(book.getAddedFrom()) || BookUtils.hasTypeState4(book.getAddedFrom())) {
            url = "http://www.bookshare.example/ibookstore/share-Book-Info?bookid=" + book.getBookId();
        } else {
            url = "http://www.bookshare.example/Ibookstore/book-Redirect2";
        }
        ShareContent shareContent = new ShareContent();
        shareContent.setSubject("readerbook");
        shareContent.setImageResId(R.drawable.default_image_small);
        shareContent.setBookId(book.getBookId());

        ShareWebPage webPageData = new ShareWebPage(book.getCoverUri(), text, url, "", "");
        QzoneShareData qzoneShareData = new QzoneShareData(book.getCoverUri(), incipit, url, book.getBookName());
        ExtendedShareData extendedData = new ExtendedShareData("/pages/newIndex/newIndex?channelId=fenxiang&version=893000029", "", "你看书我买单，小说免费看！", url, "你看书我买单，小说免费看！");
        // Unlike Qzone, Sina and WeChat, which pass the plain book name as their last argument, QQ
        // passes the name and incipit joined by a newline.
        QQShareData qqShareData = new QQShareData(book.getCoverUri(), incipit, url, book.getBookName() + "\n" + incipit);
        SinaShareData sinaShareData = new SinaShareData(book.getCoverUri(), incipit, url, book.getBookName());
        WeChatShareData weChatData = new WeChatShareData(book.getCoverUri(), incipit, url, book.getBookName());

        shareContent.add(webPageData);
        shareContent.add(qzoneShareData);
        shareContent.add(extendedData);
        shareContent.add(qqShareData);
        shareContent.add(sinaShareData);
        shareContent.add(weChatData);
        ShowShareEvent event = new ShowShareEvent(cls, shareContent);
        mEventBus.post(event);
    }

}
