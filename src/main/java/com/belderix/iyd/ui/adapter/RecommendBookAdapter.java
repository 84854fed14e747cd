/*
 * Feeds a list of recommended books into rows showing cover, title and author, each row with two
 * click targets. The start button posts a BookDetailEvent, and the cover posts an OpenUrlEvent for
 * the book's detail URL. Both go on the hosting activity's event bus, and both clicks are tracked
 * with urlPrefix plus the book id. The adapter keeps its own copy of the list given to the
 * constructor.
 */
package com.belderix.iyd.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.ui.activity.RecommendBookActivity;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iydcore.event.book.BookDetailEvent;
import com.belderix.iydtools.bookdata.BookBrief;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.EventUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendBookAdapter extends BaseAdapter {

    private List<BookBrief> books = new ArrayList<>();

    private IydBaseActivity activity;

    private LayoutInflater mInflater;
    /**
     * Read when a click happens, so setUrlPrefix also affects rows already on screen; with the
     * default empty prefix the tracking label is just the book id.
     */
    private String urlPrefix = "";

    public RecommendBookAdapter(List<BookBrief> books, IydBaseActivity activity) {
        // Copies the caller's list, so later changes to it do not reach the adapter; null or empty
        // input gives zero rows.
        this.books.clear();
        if (books != null && 0 != books.size()) {
            this.books.addAll(books);
        }
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int i) {
        return getBook(i);
    }

    public BookBrief getBook(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return books.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        RecommendBookViewHolder holder;
        // Inflates and looks up child views only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if (view == null) {
            holder = new RecommendBookViewHolder();
            view = mInflater.inflate(R.layout.recommend_book_item, viewGroup, false);
            holder.nameView = (TextView) view.findViewById(R.id.book_name);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.author = (TextView) view.findViewById(R.id.book_author);
            holder.startButton = (Button) view.findViewById(R.id.start_read);
            view.setTag(holder);
        } else {
            holder = (RecommendBookViewHolder) view.getTag();
        }
        final BookBrief book = books.get(position);
        holder.nameView.setText(book.bookName);
        // The cover is loaded through the image loader and display options held by the activity's
        // app object.
        activity.getApp().imageLoader.displayImage(book.previewUrl, holder.icon, activity.getApp().displayOptions);
        holder.author.setText(book.bookAuthor);
        // Listeners are set on every bind, not only on inflate, so a recycled row acts on the book
        // it now shows, captured in the final local.
        holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventUtils.trackClickEvent(urlPrefix + book.bookId, RecommendBookActivity.class.getSimpleName());
                BookDetailEvent event = new BookDetailEvent(activity.getClass(), book.bookId, "", null);
                activity.getEventBus().post(event);
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventUtils.trackClickEvent(urlPrefix + book.bookId, RecommendBookActivity.class.getSimpleName());
                // The detail link is the configured base URL with the book id appended; the key
                // passed with it is the same urlPrefix plus id used for tracking.
                String url = NetConfig.BOOK_DETAIL_URL + book.bookId;
                OpenUrlEvent event = new OpenUrlEvent(activity.getClass(), url, urlPrefix + book.bookId);
                activity.getEventBus().post(event);
            }
        });
        return view;
    }

    class RecommendBookViewHolder {
        TextView nameView;
        ImageView icon;
        TextView author;
        Button startButton;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }
}
