package com.belderix.iydbookshelf.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belderix.ad.parse.AdConfig;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydbookshelf.R;
import com.belderix.iydbookshelf.ui.BookShelfAdTopLayout;
import com.belderix.iydbookshelf.ui.BookShelfContentLayout;
import com.belderix.iydbookshelf.ui.ptr.PtrFrameLayout;
import com.belderix.iydcore.ads.TypedDataEvent;
import com.belderix.iydcore.dao.ShelfAction;
import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookClassification;
import com.belderix.iydcore.event.bookshelf.EditBookSortEvent;
import com.belderix.iydcore.event.bookshelf.EditShelfSortEvent;
import com.belderix.iydcore.event.bookshelf.GetShelfSortEvent;
import com.belderix.iydcore.event.collect.CollectResultEvent;
import com.belderix.iydcore.event.shelf.RefreshBookshelfEvent;
import com.belderix.iydcore.event.shelf.RefreshShelfEvent;
import com.belderix.iydcore.model.ImportFile;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydfileimport.IydFileImportResultActivity;
import com.belderix.iydnetdisk.IydNetDiskFileListActivity;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.adutils.AdInfo;
import com.belderix.iydtools.app.IydBaseFragment;
import com.belderix.iydtools.event.AdReceiveEvent;
import com.belderix.iydtools.utils.ChannelUtils;
import com.belderix.iydwifideliverybook.WifiDeliveryBookActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bookshelf page: the books of the database, one row each, under the header ad. A tap opens a
 * book in the reader, a long press moves it into a shelf category; the menu opens the local
 * import, the Wi-Fi transfer and the net disk, the categories button adds, renames and deletes
 * categories. Its top ad area is run by BookShelfTopAdManager, which tags the header ad slots on
 * it for click statistics.
 */
public class BookShelfFragment extends IydBaseFragment {

    /** GetShelfSortEvent's action when the categories are asked for to move a book into one. */
    private static final int SORT_FOR_MOVE = 1;

    /**
     * Row positions of the list index this list, so it and the adapter must always be refilled
     * together and in the same order, as loadBooks does.
     */
    private final List<Book> books = new ArrayList<Book>();
    private ArrayAdapter<String> adapter;
    private View menuLayout;
    private BookShelfTopAdManager topAdManager;
    /** Cached header ads answered one by one, shown together once all have come. */
    private final List<AdModel> topAds = new ArrayList<AdModel>();
    /**
     * The manager gets a copy of the list, so clearing topAds afterwards does not empty what it
     * was given.
     */
    private final Runnable showTopAds = new Runnable() {
        @Override
        public void run() {
            topAdManager.updateHeaderView(new ArrayList<AdModel>(topAds));
            topAds.clear();
        }
    };
    /**
     * This is set on a long press and read only when the category list is tapped. A second long
     * press before then replaces it.
     */
    private Book movingBook;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bookshelf_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is built before the header ad request at the end of this method, so ad answers
        // always find a manager.
        topAdManager = new BookShelfTopAdManager(iydActivity, this, (PtrFrameLayout) view.findViewById(R.id.shelf_ptr_layout),
                (BookShelfContentLayout) view.findViewById(R.id.shelf_content_layout),
                (BookShelfAdTopLayout) view.findViewById(R.id.shelf_ad_top_layout));
        ListView list = (ListView) view.findViewById(R.id.shelf_book_list);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // as the main screen's option=open_book opens a book
                startActivity(new Intent(getActivity(), ui.IydReaderActivity.class).putExtra("id", books.get(position).getId().longValue()));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                movingBook = books.get(position);
                // SORT_FOR_MOVE makes the answer show as a move list instead of the edit list.
                mEvent.post(new GetShelfSortEvent(null, null, SORT_FOR_MOVE));
                return true;
            }
        });
        menuLayout = view.findViewById(R.id.shelf_menu_layout);
        view.findViewById(R.id.shelf_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        view.findViewById(R.id.shelf_sort_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 0 shows the edit list, which ends with a "new category" entry.
                mEvent.post(new GetShelfSortEvent(null, null, 0));
            }
        });
        ((TextView) view.findViewById(R.id.shelf_menu_wifi)).setText(ChannelUtils.getLocalImportLabel(getActivity()));
        view.findViewById(R.id.shelf_menu_import).setOnClickListener(new MenuItem(new Intent(getActivity(), IydFileImportResultActivity.class)));
        view.findViewById(R.id.shelf_menu_wifi).setOnClickListener(new MenuItem(new Intent(getActivity(), WifiDeliveryBookActivity.class)));
        // the Baidu disk (index 0) from its app folder, nothing listed yet
        Bundle disk = new Bundle();
        disk.putSerializable("diskFileList", new ArrayList<ImportFile>());
        disk.putString("currentPath", "/apps/Belderix");
        disk.putInt("diskIndex", 0);
        // The whole Bundle travels as one extra named "diskFileList", and it holds its own
        // "diskFileList" entry.
        view.findViewById(R.id.shelf_menu_netdisk).setOnClickListener(new MenuItem(new Intent(getActivity(), IydNetDiskFileListActivity.class).putExtra("diskFileList", disk)));
        loadBooks();
        // Answers come back as AdReceiveEvent. Only those for the "bookshelf_top" slot are
        // gathered below.
        AdReceiveEvent topAdRequest = new AdReceiveEvent();
        topAdRequest.action = "bookshelf_top_footer";
        mEvent.post(topAdRequest);
    }

    /**
     * Hides the menu, then starts its intent. The intent is built once in onViewCreated and
     * started again on every click.
     */
    private class MenuItem implements View.OnClickListener {
        private final Intent intent;

        MenuItem(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onClick(View v) {
            menuLayout.setVisibility(View.GONE);
            startActivity(intent);
        }
    }

    /**
     * This rebuilds the books and the row names from a fresh query, in the same order. An empty
     * query leaves an empty shelf.
     */
    private void loadBooks() {
        books.clear();
        books.addAll(((IydVenusApp) app).getDataManager().getData(DataType.BOOK).queryData());
        adapter.clear();
        for (Book book : books) {
            adapter.add(book.getBookName());
        }
    }

    /**
     * Every shelf change reloads the whole list; nothing is patched in place.
     */
    public void onEventMainThread(RefreshShelfEvent event) {
        loadBooks();
    }

    public void onEventMainThread(RefreshBookshelfEvent event) {
        loadBooks();
    }

    public void onEventMainThread(CollectResultEvent event) {
        loadBooks();
    }

    /** The cached header ads come one answer each; with none cached, the Luomi banner is asked for. */
    public void onEventMainThread(AdReceiveEvent event) {
        // Only successful answers for the "bookshelf_top" slot are cached.
        if (event.isSuccess() && "bookshelf_top".equals(event.action)) {
            topAds.add(event.adModel);
            // Removing before posting keeps at most one pending run, so ads answered in the same
            // main-loop turn reach the header in one update.
            iydActivity.getMainHandler().removeCallbacks(showTopAds);
            iydActivity.getMainHandler().post(showTopAds);
        } else if (event.isFailed()) {
            mEvent.post(new TypedDataEvent(1));
        }
    }

    public void onEventMainThread(TypedDataEvent event) {
        // Only type 1, the one asked for above, is handled here. A reply that does not parse
        // leaves the banner as it was.
        if (event.type == 1 && event.isSuccess()) {
            AdInfo info = AdConfig.parseAdInfo(event.adJson);
            if (info != null) {
                topAdManager.updateThirdBannerView(Collections.singletonList(info));
            }
        }
    }

    public void onEventMainThread(final GetShelfSortEvent event) {
        // On a failed answer no dialog is shown.
        if (!event.isSuccess()) {
            return;
        }
        // A null list is treated as no categories.
        final List<BookClassification> sorts = event.sortList == null ? new ArrayList<BookClassification>() : event.sortList;
        List<String> names = new ArrayList<String>();
        for (BookClassification sort : sorts) {
            names.add(sort.getName());
        }
        if (event.action == SORT_FOR_MOVE) {
            // With no categories there is nothing to move into, so a toast replaces the dialog.
            if (sorts.isEmpty()) {
                ToastUtils.show(app, getString(R.string.str_shelf_sort_none));
                return;
            }
            showList(getString(R.string.str_shelf_sort_move), names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // `which` indexes sorts directly, because names were built in the same order
                    // and nothing is appended in this branch.
                    mEvent.post(new EditBookSortEvent(sorts.get(which).getId(), Collections.singletonList(movingBook), BookShelfFragment.class.getName(), null));
                }
            });
            return;
        }
        // The "new" entry is appended last, so its index equals sorts.size(). For example, with 3
        // categories, tap 3 means "new".
        names.add(getString(R.string.str_shelf_sort_new));
        showList(getString(R.string.str_shelf_sort), names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == sorts.size()) {
                    askName(getString(R.string.str_shelf_sort_new), "", new NameListener() {
                        public void onName(String name) {
                            postEdit(new EditShelfSortEvent(ShelfAction.ADD, name));
                        }
                    });
                } else {
                    editSort(sorts.get(which));
                }
            }
        });
    }

    /** A category's own choices: a new name, or deletion. */
    private void editSort(final BookClassification sort) {
        List<String> choices = new ArrayList<String>();
        choices.add(getString(R.string.str_shelf_sort_rename));
        choices.add(getString(R.string.str_shelf_sort_delete));
        showList(sort.getName(), choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is rename and 1 is delete, following the order of choices above.
                if (which == 0) {
                    askName(getString(R.string.str_shelf_sort_rename), sort.getName(), new NameListener() {
                        public void onName(String name) {
                            postEdit(new EditShelfSortEvent(sort, name, ShelfAction.UPDATE));
                        }
                    });
                } else {
                    // A delete carries only the category id; the name is null.
                    EditShelfSortEvent delete = new EditShelfSortEvent(ShelfAction.DELETE, null);
                    delete.setId(sort.getId());
                    postEdit(delete);
                }
            }
        });
    }

    /**
     * The class name tags the edit, so only this fragment's own edits reopen the category list.
     */
    private void postEdit(EditShelfSortEvent event) {
        event.setClsName(BookShelfFragment.class.getName());
        mEvent.post(event);
    }

    public void onEventMainThread(EditShelfSortEvent event) {
        // A failed edit from any sender shows the "already exists" message.
        if (event.isFailed()) {
            ToastUtils.show(app, getString(R.string.str_shelf_sort_exists));
        } else if (event.isSuccess() && BookShelfFragment.class.getName().equals(event.getClsName())) {
            // the categories as they are now
            mEvent.post(new GetShelfSortEvent(null, null, 0));
        }
    }

    public void onEventMainThread(EditBookSortEvent event) {
        // The toast is shown only for moves this fragment asked for.
        if (event.isSuccess() && BookShelfFragment.class.getName().equals(event.clsName)) {
            ToastUtils.show(app, getString(R.string.str_shelf_sort_moved));
        }
    }

    private void showList(String title, List<String> items, DialogInterface.OnClickListener listener) {
        // Item order is kept, so `which` in the listener is an index into items.
        new AlertDialog.Builder(getActivity()).setTitle(title).setItems(items.toArray(new String[0]), listener).show();
    }

    private interface NameListener {
        void onName(String name);
    }

    private void askName(String title, String name, final NameListener listener) {
        final EditText edit = new EditText(getActivity());
        edit.setText(name);
        new AlertDialog.Builder(getActivity()).setTitle(title).setView(edit)
                .setPositiveButton(R.string.str_common_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed as typed, empty or not. Cancel calls nothing.
                        listener.onName(edit.getText().toString());
                    }
                })
                .setNegativeButton(R.string.str_common_cancel, null).show();
    }
}
