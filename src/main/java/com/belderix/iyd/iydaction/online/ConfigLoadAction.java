package com.belderix.iyd.iydaction.online;

import android.content.Context;

import com.belderix.iydcore.event.online.ConfigLoadedEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.bookdata.BookBrief;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the recommended books of the server's config: its code is kept as NEW_RECOMMEND_CODE and
 * its books are answered as a ConfigLoadedEvent.
 */
public class ConfigLoadAction extends BaseAction {

    public ConfigLoadAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(ConfigLoadedEvent event) {
        // The answer posted below is a ConfigLoadedEvent as well.
        if (!event.isValid()) {
            return;
        }
        mIydApp.getHttpClient().get(NetConfig.RECOMMEND_BOOK_URL, ConfigLoadAction.class, "recommend_config", new NetCallback() {
            @Override
            public void onSuccess(int statusCode, Response response, String body) {
                ConfigLoadedEvent loaded = new ConfigLoadedEvent();
                try {
                    JSONObject config = new JSONObject(body);
                    // A body without a "books" array throws and ends as tag 2.
                    JSONArray books = config.getJSONArray("books");
                    loaded.bookList = new ArrayList<BookBrief>();
                    for (int i = 0; i < books.length(); i++) {
                        BookBrief book = new BookBrief();
                        // optString gives an empty string for a missing field, so one incomplete
                        // book does not fail the list.
                        book.bookId = books.getJSONObject(i).optString("bookId");
                        book.bookName = books.getJSONObject(i).optString("bookName");
                        book.bookAuthor = books.getJSONObject(i).optString("bookAuthor");
                        book.previewUrl = books.getJSONObject(i).optString("previewUrl");
                        loaded.bookList.add(book);
                    }
                    // The code is kept only after every book was read; a failure leaves the
                    // previous code.
                    PrefUtils.putString(SPKey.NEW_RECOMMEND_CODE, config.optString("code"));
                    loaded.tag = 1;
                } catch (JSONException e) {
                    // On a parse failure bookList may hold the books read before it.
                    loaded.tag = 2;
                }
                mEventBus.post(loaded);
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                // A failed request answers with tag 2 and no books; the kept code stays unchanged.
                ConfigLoadedEvent failed = new ConfigLoadedEvent();
                failed.tag = 2;
                mEventBus.post(failed);
            }
        });
    }
}
