package com.belderix.iyd.iydaction.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.iydaction.bookCity.DownloadChapterAction;
import com.belderix.iyd.ui.activity.BatchBuyChooseChapterActivity;
import com.belderix.iydcore.event.download.DownloadChapterEvent;
import com.belderix.iydcore.event.download.LoadBookEvent;
import com.belderix.iydcore.event.download.OpenBookOrderEvent;
import com.belderix.iydcore.event.pay.BatchBuyEvent;
import com.belderix.iydpay.paymgr.newpay.PayDataCodec;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.app.IydBaseEvent;
import com.belderix.iydtools.bookdata.BookInfo;
import com.belderix.iydtools.bookdata.ChapterInfo;
import com.belderix.iydtools.event.OpenActivityEvent;
import com.belderix.iydtools.net.NetCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Batch buying of a book-city book's chapters. From the page: the chapter picker opens over it
 * with the book's chapters from chapterId on (all when none). From the picker: the chapters from
 * the one picked on are ordered at the billing server as the app's other orders are; once bought
 * they are downloaded, eventName posted to className as their progress. An order the server
 * refuses is shown, and eventName posted to className as failed with its answer.
 */
public class BatchBuyingAction extends BaseAction {

    public BatchBuyingAction(Context context) {
        super(context);
    }

    /**
     * Only valid events are handled. A page's event opens the chapter picker; the picker's own
     * event orders the chapters.
     */
    public void onEventAsync(BatchBuyEvent event) {
        if (!event.isValid()) {
            return;
        }
        if (event.fromWeb) {
            choose(event);
        } else {
            order(event);
        }
    }

    /** A page's go_bookorder (选章): the picker opens over the page, as for batch_buying. */
    public void onEventAsync(OpenBookOrderEvent event) throws ClassNotFoundException {
        // Class.forName throws when preRef names no class, and the event then goes unhandled, with
        // no picker and no toast.
        choose(new BatchBuyEvent(Class.forName(event.preRef), event.bookId, event.chapterId, event.targetEvent, true));
    }

    private void choose(BatchBuyEvent event) {
        BookInfo info;
        try {
            info = DownloadChapterAction.catalog(event.bookId);
        } catch (IOException e) {
            ToastUtils.show(mIydApp, mIydApp.getString(R.string.down5));
            return;
        }
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        for (ChapterInfo chapter : info.chapters) {
            // Once the first match is added, ids is no longer empty, so every later chapter is
            // taken too. With no chapterId, all chapters are taken. A chapterId matching none
            // leaves both lists empty.
            if (!ids.isEmpty() || TextUtils.isEmpty(event.chapterId) || chapter.chapterId.equals(event.chapterId)) {
                ids.add(chapter.chapterId);
                names.add(chapter.chapterName);
            }
        }
        Intent intent = new Intent(mIydApp, BatchBuyChooseChapterActivity.class).putExtra("bookId", event.bookId)
                .putExtra("className", event.className).putExtra("eventName", event.eventName)
                .putStringArrayListExtra("chaptersIdList", ids).putStringArrayListExtra("chaptersNameList", names);
        // The picker opens over the screen that asked, and the ids and names lists stay
        // index-aligned.
        mEventBus.post(new OpenActivityEvent(event.activityClass, intent));
    }

    private void order(final BatchBuyEvent event) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("chapter_id", event.chapterId);
        NetCallback answer = new NetCallback() {
            @Override
            public void onSuccess(int statusCode, Response response, String body) {
                JSONObject order;
                try {
                    order = new JSONObject(body);
                } catch (Exception e) {
                    // A body that is not JSON counts as a failure, so the caller still hears the
                    // order failed.
                    onFailure(statusCode, body, e);
                    return;
                }
                // Only flag 1 means bought. A missing flag reads as 0 through optInt, and is a
                // refusal. The server's message is shown when given, else down5.
                if (order.optInt("flag") == 1) {
                    mEventBus.post(new DownloadChapterEvent(event.bookId, event.chapterId, event.className, event.eventName));
                } else {
                    refused(event, order.optString("message", mIydApp.getString(R.string.down5)));
                }
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                refused(event, mIydApp.getString(R.string.down5));
            }
        };
        // When the payment cannot be started, the callback is driven by hand with -1, so the
        // refusal is still reported.
        if (!PayDataCodec.makePayment("chapter", event.bookId, params, answer, mIydApp, null)) {
            answer.onFailure(-1, null, null);
        }
    }

    private void refused(BatchBuyEvent event, String message) {
        IydBaseEvent failed = DownloadChapterAction.event(event.eventName, DownloadChapterAction.classOf(event.className),
                event.bookId, 2, message);
        // A null event is not a LoadBookEvent, so the toast shows even when no failure event can
        // be built.
        if (!(failed instanceof LoadBookEvent)) {
            // a LoadBookEvent's screen shows it (IydBaseActivity.showLoadBook)
            ToastUtils.show(mIydApp, message);
        }
        if (failed != null) {
            mEventBus.post(failed);
        }
    }
}
