/*
 * Shows a book's chapter catalog inside the reader activity and drives a batch download of
 * chapters from it. Arguments set the current chapter and book ids, and the catalog comes from the
 * activity's full chapter list through refreshChapters or updateChapters into ChapterAdapter.
 * Tapping a row either jumps within the reader or hands the chapter to the activity to fetch. The
 * download button posts a download request, and matching DownloadProgressEvents come back through
 * handleDownloadEvent to update the button, icon, text and state. onAttach must run before the
 * view is bound, since binding and list setup use readerActivity; the reversed flag is shared by
 * the order toggle, the adapter and the start-chapter search.
 */
package com.belderix.iydreader.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belderix.iydcore.event.book.BookFlagEvent;
import com.belderix.iydcore.event.download.DownloadChapterEvent;
import com.belderix.iydcore.event.download.DownloadProgressEvent;
import com.belderix.iydcore.event.reader.ReaderStateEvent;
import com.belderix.iydcore.utils.BookPathUtils;
import com.belderix.iydreader.R;
import com.belderix.iydreader.catalog.CatalogData;
import com.belderix.iydtools.BaseListAdapter;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.BaseEvent;
import com.belderix.iydtools.app.IydBaseFragment;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ui.IydReaderActivity;

public class ChapterListFragment extends IydBaseFragment {

    /**
     * chapterId is the chapter to highlight and scroll to; an empty value also stops the download
     * button from posting a request.
     */
    private String chapterId, bookStringId, cmBookId;
    private SimpleDateFormat dateFormat;
    private TextView readerOrderText, catalogTimeText, catalogNumberText;
    private TextView downloadText;
    private View catalogTimeContainer;
    private ListView chapterListView;
    private ChapterAdapter chapterAdapter;
    private IydReaderActivity readerActivity;
    private ImageView reverseOrderImage, downloadImage;
    /**
     * True while the list is shown newest-first; replaceData re-applies the reversal so fresh data
     * keeps the chosen order, and findLastPurchasedChapterId uses it to pick its scan direction.
     */
    private boolean reversed = false;
    private int bookOrigin;
    private final int STATE_IDLE = 0;
    private final int STATE_DOWNLOADING = 4;
    /**
     * Toggled by the download button: an idle click starts a download, and a click while
     * downloading only sets it back to idle. Progress tags 1 (last chapter) and 2 also return it
     * to idle.
     */
    private int state = STATE_IDLE;
    private boolean autoRefresh = false;

    private String bookPath;
    private String catalogPath;
    private boolean downloading = false;
    /**
     * Last highlighted row that refreshChapters scrolled to; it scrolls only when this changes, so
     * repeated refreshes of the same chapter keep the user's scroll position.
     */
    private int lastSelectedPosition = -1;
    /**
     * Tag 0 resets these three counters. fibonacciIndex then grows by one per progress event, but
     * refreshChapterCount is only computed at that reset, where fibonacci(1) gives 1.
     */
    private int refreshChapterCount = 1;
    private int progressSeen = 1;
    private int fibonacciIndex = 1;

    private LinearLayout downloadLayout;
    RelativeLayout downloadButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an IydReaderActivity or the cast throws ClassCastException.
        readerActivity = (IydReaderActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chapter_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews must come first: setupList uses chapterListView and downloadText, which it
        // assigns.
        bindViews(view);
        setupList();
    }

    private void setupList() {
        if (getActivity() == null) {
            return;
        }

        // The adapter is created lazily here and in both refresh methods, so whichever runs first
        // creates it and the others reuse it.
        if (chapterAdapter == null) {
            chapterAdapter = new ChapterAdapter(getActivity(), R.layout.chapter_list_item);
        }

        try {
            // For origin 0, a missing list.catalog beside the book, with the network up, only
            // triggers a toast; any exception from the path lookup is swallowed so list setup
            // still continues.
            if (bookOrigin == 0) {
                String path = BookPathUtils.getDirectoryForPath(bookPath) + "list.catalog";
                File file = new File(path);
                if (!file.exists()) {
                    if (NetworkUtils.isNetworkAvailable(app)) {
                        ToastUtils.show(readerActivity.getApplication(), getResources().getString(R.string.font_get_all_chapter));
                    }
                }
            }
        } catch (Exception e) {
        }

        chapterListView.setAdapter(chapterAdapter);
        // refreshChapters posts its work to the list view, so the data lands after this method
        // returns.
        refreshChapters(readerActivity.getAllChapters());
        chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CatalogData.CatalogEntry entry = new CatalogData.CatalogEntry();
                // position is in displayed order, so after reversal both the entry and the
                // tracking tag use the reversed index.
                entry = chapterAdapter.getItem(position);
                if (entry.isLocal) {
                    jumpToChapter(entry.chapterId);
                } else {
                    openChapter(entry.chapterPath, entry.chapterId, entry.isFree);
                }
                String prefix = ChapterListFragment.this.getClass().getSimpleName();
                EventUtils.trackClickEvent(prefix + "_chapter_" + position, prefix);
            }
        });
        // If the activity is already downloading when the view is built, its current percent is
        // shown at once.
        if (readerActivity.isDownloading()) {
            downloadText.setText(String.format(getActivity().getResources().getString(R.string.str_download_chapter2), readerActivity.getPercent()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setAutoRef(false);
    }

    private void bindViews(View view) {
        // Without arguments, every id stays null, bookPath and catalogPath stay unset, and the
        // download area is hidden below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            chapterId = bundle.getString("chapterId");
            bookStringId = bundle.getString("bookStringId");
            cmBookId = bundle.getString("cmBookId");
            bookOrigin = bundle.getInt("bookOrigin");
            bookPath = bundle.getString("bookPath");

            catalogPath = BookPathUtils.getDirectoryForPath(bookPath) + "list.catalog";
        }

        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // Both fields look up the same view id.
        catalogTimeContainer = view.findViewById(R.id.catalog_time);
        catalogTimeText = (TextView) view.findViewById(R.id.catalog_time);
        catalogNumberText = (TextView) view.findViewById(R.id.catalog_number);

        readerOrderText = (TextView) view.findViewById(R.id.reader_order);
        reverseOrderImage = (ImageView) view.findViewById(R.id.reader_order_img);
        downloadImage = (ImageView) view.findViewById(R.id.download_img);
        chapterListView = (ListView) view.findViewById(R.id.chapter_list);
        downloadText = (TextView) view.findViewById(R.id.download_tv);
        downloadButton = (RelativeLayout) view.findViewById(R.id.chapter_download_btn);

        downloadLayout = (LinearLayout) view.findViewById(R.id.download_layout);
        // The count label, roughly "N chapters in total", uses the activity's full list size, not
        // the adapter's.
        if (readerActivity.getAllChapters() != null) {
            catalogNumberText.setText("共 " + readerActivity.getAllChapters().size() + "\b章");
        }

        // Without bookStringId the download section is hidden, and onEventMainThread ignores every
        // progress event.
        if (TextUtils.isEmpty(bookStringId)) {
            downloadLayout.setVisibility(View.GONE);
        }

        // Disabling the button while the activity downloads keeps a second request from starting
        // here.
        if (readerActivity.isDownloading()) {
            downloadButton.setEnabled(false);
        }

        putItemTag(R.id.chapter_download_btn, "chapter_download_btn");
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventUtils.trackFragmentClassClick(ChapterListFragment.class, getItemTag(view.getId()));
                switch (state) {
                    case STATE_IDLE:
                        // The state changes before the chapterId check, so with no chapterId the
                        // next click only flips it back to idle.
                        state = STATE_DOWNLOADING;
                        if (TextUtils.isEmpty(chapterId)) {
                            return;
                        }
                        downloadButton.setEnabled(false);
                        downloadImage.setVisibility(View.GONE);
                        downloadText.setText(String.format(getActivity().getResources().getString(R.string.str_download_chapter2), 0));
                        // May be "" when no entry is local; it is passed to the request unchanged.
                        String tempChapterId = findLastPurchasedChapterId();
                        // The book flag event is posted before the request. The request carries
                        // the book id, the start chapter, this class's name and the progress
                        // event's class name.
                        mEvent.post(new BookFlagEvent(readerActivity.getId(), false));
                        // 发送下载请求
                        mEvent.post(new DownloadChapterEvent(readerActivity.getBookId(), tempChapterId, getThisClass().getName(), DownloadProgressEvent.class.getName()));
                        break;
                    case STATE_DOWNLOADING:
                        state = STATE_IDLE;
                        break;
                }
            }
        });

        readerOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text decides the direction. Both branches reverse the adapter's list
                // in place and look up chapterId again because positions move: with 10 rows and
                // the current chapter at index 3, it ends up at index 6.
                if (readerOrderText.getText().toString().equals("倒序")) {
                    readerOrderText.setText("正序");
                    reversed = true;
                    reverseOrderImage.setImageResource(R.drawable.order_sequence);
                    Collections.reverse(chapterAdapter.getDataList());

                    chapterAdapter.setCurrentChapter(chapterId);
                    chapterAdapter.notifyDataSetChanged();
                    // Newest-first order jumps to the top; natural order scrolls back to the
                    // highlighted chapter.
                    chapterListView.setSelection(0);

                    EventUtils.trackFragmentClick(ChapterListFragment.this, getItemTag("reverse", view.getId()));
                } else {
                    readerOrderText.setText("倒序");
                    reversed = false;
                    reverseOrderImage.setImageResource(R.drawable.order_reverse);
                    Collections.reverse(chapterAdapter.getDataList());

                    chapterAdapter.setCurrentChapter(chapterId);
                    chapterAdapter.notifyDataSetChanged();

                    chapterListView.setSelection(chapterAdapter.getCurrentPosition());

                    EventUtils.trackFragmentClick(ChapterListFragment.this, getItemTag("sequence", view.getId()));
                }
            }
        });
    }

    public void onEventMainThread(DownloadProgressEvent event) {
        // Events are handled only when their id equals this book's string id.
        if (!TextUtils.isEmpty(bookStringId)) {
            if (bookStringId.equals(event.id)) {
                handleDownloadEvent(event);
            }
        }
    }

    /**
     * 斐波拉契数列 刷新章节数计算规则
     */
    public static int fibonacci(int tag) {
        // Plain recursion with fibonacci(1) = fibonacci(2) = 1, so fibonacci(5) = fibonacci(4) +
        // fibonacci(3) = 3 + 2 = 5. Negative input returns -1, and the cost grows exponentially
        // with tag.
        if (tag < 0) return -1;
        if (tag == 0) return 0;
        if (tag == 1 || tag == 2) return 1;
        return fibonacci(tag - 1) + fibonacci(tag - 2);
    }

    private void handleDownloadEvent(BaseEvent event) {
        try {
            // Tag 0 resets counters, 1 reports progress, 2 returns to idle, 5 and 7 lock the
            // button, and 8 ends with a toast; other tags do nothing.
            switch (event.tag) {
                case 0:
                    progressSeen = 0;
                    this.fibonacciIndex = 1; // 斐波拉契数列条件值
                    refreshChapterCount = fibonacci(fibonacciIndex); // 初始为1
                    break;
                case 1: // 下载中
                    IydLog.i("ChapterListF", "index=" + event.index + " size=" + event.size);
                    IydLog.i("ChapterListF", "i=" + progressSeen + " refreshChapterCount=" + refreshChapterCount);

                    // The final chapter has index size - 1: with size 20, index 19 shows 99% and
                    // enables the button, and the finished text and idle state follow 500 ms
                    // later.
                    if (event.index == event.size - 1) {
                        downloadButton.setEnabled(true);
                        downloadText.setText(String.format(getActivity().getResources().getString(R.string.str_download_chapter2), 99));
                        // The delay keeps the 99% text visible briefly before the completion toast
                        // replaces it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadImage.setVisibility(View.VISIBLE);
                                ToastUtils.show(readerActivity.getApp(), iydActivity.getString(R.string.down3));
                                downloadText.setText(iydActivity.getString(R.string.str_download_chapter1));
                                state = STATE_IDLE;
                            }
                        }, 500);
                    } else {
                        this.fibonacciIndex++;
                        // Integer percent: index 7 of 20 gives 35. A size of 0 throws
                        // ArithmeticException here, which the outer catch prints.
                        int percent = event.index * 100 / event.size;
                        downloadText.setText(String.format(getActivity().getResources().getString(R.string.str_download_chapter2), percent));
                        this.progressSeen = 1;

                        downloadButton.setEnabled(false);
                    }
                    break;
                case 2:
                    downloadButton.setEnabled(true);
                    downloadImage.setVisibility(View.VISIBLE);
                    downloadText.setText(getString(R.string.str_download_chapter1));
                    state = STATE_IDLE;
                    break;
                case 5:
                    downloadButton.setEnabled(false);
                    downloadImage.setVisibility(View.GONE);
                    break;
                case 7:
                    downloadButton.setEnabled(false);
                    downloadImage.setVisibility(View.GONE);
                    break;
                // Restores the button, icon and idle text like tag 2 and adds a toast, but unlike
                // tag 2 it leaves state unchanged.
                case 8:// 已付费章节下载完毕
                    downloadButton.setEnabled(true);
                    downloadImage.setVisibility(View.VISIBLE);
                    ToastUtils.show(readerActivity.getApp(), "后续无已购买章节");
                    downloadText.setText(getActivity().getResources().getString(R.string.str_download_chapter1));
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    class ChapterAdapter extends BaseListAdapter<CatalogData.CatalogEntry> {
        /**
         * Index of the current chapter in the list's current order, or -1 until setCurrentChapter
         * finds it.
         */
        private int selectedPosition = -1;

        public ChapterAdapter(Context context, int i) {
            super(context, i);
        }

        public int getCurrentPosition() {
            return selectedPosition;
        }

        @Override
        public long getItemId(int i) {
            // Out-of-range positions get -1. Ids hash chapterId, isLocal and title together, so
            // one chapter gets a new id when its local flag changes, and distinct entries can
            // collide.
            if (i >= list.size()) {
                return -1;
            }
            CatalogData.CatalogEntry entry = getItem(i);
            String key = entry.chapterId + entry.isLocal + entry.title;
            return key.hashCode();
        }

        /**
         * An empty id changes nothing. A linear scan picks the first match, and if none matches,
         * selectedPosition keeps its old value.
         */
        public void setCurrentChapter(String chapterId) {
            if (TextUtils.isEmpty(chapterId)) {
                return;
            }
            int nSize = list.size();
            for (int i = 0; i < nSize; i++) {
                CatalogData.CatalogEntry entry = list.get(i);
                if (chapterId.equals(entry.chapterId)) {
                    selectedPosition = i;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void replaceData(List<CatalogData.CatalogEntry> list) {
            // Entries are copied into the adapter's own list, so the caller's list is never
            // reordered; null leaves it empty.
            this.list.clear();
            if (list != null) {
                this.list.addAll(list);
            }

            // Re-reversing keeps newest-first display after new data, and the highlight is
            // recomputed because indexes flipped.
            if (reversed) {
                Collections.reverse(this.list);
                chapterAdapter.setCurrentChapter(chapterId);
            }

            notifyDataSetChanged();
        }

        @Override
        public void convert(BaseListAdapter.ViewHolder holder, int position, CatalogData.CatalogEntry item) {
            TextView content = holder.getView(R.id.item_content);
            content.setText(item.title);
            // The highlight colour wins over the local and remote colours.
            if (selectedPosition == position) {
                content.setTextColor(readerActivity.getResources().getColor(R.color.theme_text_common_up));
            } else if (item.isLocal) {
                content.setTextColor(readerActivity.getResources().getColorStateList(R.color.text_local_true));
            } else {
                content.setTextColor(readerActivity.getResources().getColorStateList(R.color.text_local_false));
            }

            TextView free = holder.getView(R.id.item_free);
            if (item.isFree) {
                free.setVisibility(View.VISIBLE);
            } else {
                free.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created lazily in updateLastUpdateTime for parsing catalog dates.
     */
    private SimpleDateFormat parseFormat;

    /**
     * Converts the entry's cdate from "yyyy-MM-dd HH:mm:ss" into the shorter "yyyy/MM/dd HH:mm"
     * form for the update label. A parse failure or a null cdate is printed and leaves the label
     * as it was.
     */
    private void updateLastUpdateTime(CatalogData.CatalogEntry entry) {
        if (entry == null) {
            return;
        }
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        }
        if (parseFormat == null) {
            parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        try {
            Date parseData = parseFormat.parse(entry.cdate);
            String strDate = dateFormat.format(parseData);
            if (catalogTimeText != null) {
                catalogTimeText.setText(getString(R.string.str_reader_res_last_updates) + strDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as refreshChapters, except it neither re-highlights the current chapter nor scrolls;
     * the work runs on the UI thread via the list view's queue.
     */
    public void updateChapters(final List<CatalogData.CatalogEntry> chapters) {
        chapterListView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (chapterAdapter == null) {
                    chapterAdapter = new ChapterAdapter(getActivity(), R.layout.chapter_list_item);
                }
                chapterAdapter.replaceData(chapters);

                if (chapters != null && chapters.size() > 0) {
                    // The last entry's date stands for the catalog's last update.
                    updateLastUpdateTime(chapters.get(chapters.size() - 1));
                }

                if (readerActivity.getAllChapters() != null) {
                    catalogNumberText.setText("共 " + readerActivity.getAllChapters().size() + "\b章");
                }


                String prefix = ChapterListFragment.this.getClass().getSimpleName();
                if (chapters != null) {
                    for (int i = 0; i < chapters.size(); i++) {
                        putItemTag(i, prefix + "_chapter_" + i);
                        // The break after index 20000 caps tagging at 20001 rows.
                        if (i == 20000) {
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 刷新列表
     *
     * @param chapters 目录列表
     */
    public void refreshChapters(final List<CatalogData.CatalogEntry> chapters) {
        chapterListView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (chapterAdapter == null) {
                    chapterAdapter = new ChapterAdapter(getActivity(), R.layout.chapter_list_item);
                }
                chapterAdapter.replaceData(chapters);

                // Highlighting happens after replaceData, so the position matches the order just
                // applied.
                chapterAdapter.setCurrentChapter(chapterId);

                int position = chapterAdapter.getCurrentPosition();
                // Scrolls only when a match exists and differs from the last scrolled row.
                if (position != -1 && lastSelectedPosition != position) {
                    lastSelectedPosition = position;
                    chapterListView.setSelection(chapterAdapter.getCurrentPosition());
                }

                if (chapters != null && chapters.size() > 0) {
                    updateLastUpdateTime(chapters.get(chapters.size() - 1));
                }

                if (readerActivity.getAllChapters() != null) {
                    catalogNumberText.setText("共 " + readerActivity.getAllChapters().size() + "\b章");
                }

                // 添加item tag
                String prefix = ChapterListFragment.this.getClass().getSimpleName();
                if (chapters != null) {
                    for (int i = 0; i < chapters.size(); i++) {
                        putItemTag(i, prefix + "_chapter_" + i);
                        if (i == 20000) {
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Non-local chapters go to the activity with their path and free flag; nothing happens before
     * attach.
     */
    public void openChapter(String chapterPath, String chapterId, boolean isFree) {
        if (readerActivity == null) {
            return;
        }
        readerActivity.jumpToDownloadChapter(chapterPath, chapterId, isFree);
    }

    public void jumpToChapter(String chapterId) {
        if (readerActivity == null || TextUtils.isEmpty(chapterId)) {
            return;
        }

        // The catalog menu moves the reader first, then the catalog fragment is popped, closing
        // this list.
        readerActivity.catalogMenu.jumpToChapter(chapterId);
        readerActivity.popCatalogFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the reader's status bar and buttons when the list is destroyed; this relies on
        // readerActivity set in onAttach.
        readerActivity.setStateBarMainMenu(false);
        readerActivity.hideButtonUnlessMenu(false);
    }

    public void onEventMainThread(ReaderStateEvent event) {

    }

    /**
     * Returns the id of the last local entry in natural chapter order, or "" if none. The list is
     * copied so the adapter's data is untouched. When reversed, natural order's end is the display
     * start, so it scans forward; otherwise it scans backward. For local, local, remote, remote it
     * returns the second entry's id.
     */
    public String findLastPurchasedChapterId() {
        List<CatalogData.CatalogEntry> originalChapterList = new ArrayList<CatalogData.CatalogEntry>();
        originalChapterList.addAll(chapterAdapter.getDataList());
        if (reversed) {
            for (int i = 0; i < originalChapterList.size(); i++) {
                CatalogData.CatalogEntry entry = originalChapterList.get(i);
                if (entry.isLocal) {
                    return entry.chapterId;
                }
            }
        } else {
            for (int i = originalChapterList.size() - 1; i >= 0; i--) {
                CatalogData.CatalogEntry entry = originalChapterList.get(i);
                if (entry.isLocal) {
                    return entry.chapterId;
                }
            }
        }
        return "";
    }
}
