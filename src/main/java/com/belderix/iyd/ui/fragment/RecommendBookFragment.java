package com.belderix.iyd.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belderix.iyd.ui.adapter.RecommendBookAdapter;
import com.belderix.iydtools.app.IydBaseFragment;
import com.belderix.iydtools.bookdata.BookBrief;

import java.util.List;

/** One page of recommended books. */
public class RecommendBookFragment extends IydBaseFragment {

    private List<BookBrief> books;

    /**
     * Must be set before the view is made; the adapter gets the list as set, null included.
     */
    public void setBooks(List<BookBrief> books) {
        this.books = books;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code, with no layout, and shows only the books set.
        ListView list = new ListView(getActivity());
        list.setAdapter(new RecommendBookAdapter(books, iydActivity));
        return list;
    }
}
