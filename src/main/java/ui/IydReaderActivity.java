package ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydbooknote.BookNoteStyleActivity;
import com.belderix.iydcartoonreader.view.BatteryView;
import com.belderix.iydcartoonreader.view.CustomProgressView;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.bookshelf.BookMarkDao;
import com.belderix.iydcore.common.Constants;
import com.belderix.iydcore.event.download.DownloadProgressEvent;
import com.belderix.iydcore.event.listen.ListenBookEvent;
import com.belderix.iydcore.event.reader.BookmarkSavedEvent;
import com.belderix.iydcore.event.reader.SaveBookmarkEvent;
import com.belderix.iydcore.event.reader.SaveNoteEvent;
import com.belderix.iydcore.event.reader.TouchBookmarkEvent;
import com.belderix.iydcore.event.share.ShareRequestEvent;
import com.belderix.iydcore.event.book.ShareBookEvent;
import com.belderix.iydcore.event.reader.ChapterLoadEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydreader.R;
import com.belderix.iydreader.catalog.CatalogData.CatalogEntry;
import com.belderix.iydreader.listen.ListenTimer;
import com.belderix.iydreader.menu.ChapterListFragment;
import com.belderix.iydreader.menu.NoteEditActivity;
import com.belderix.iydreader.menu.NoteImpotSelActivity;
import com.belderix.iydreader.menu.ReaderSettingManager;
import com.belderix.iydreader.reader.Engine;
import com.belderix.iydreader.uireader.PageInfo;
import com.belderix.iydreader.uireader.ReaderView;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.IydBaseActivity;

import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * The reading screen. Extras: "id", the Book row id of the book to open, with "chapterId" to
 * open it at that chapter and "showCatalog" to show its catalogue; or, from the note editor,
 * "bookmarkId", "remark" and "isNote" to store a note's remark and open its book.
 * A long press on a line offers a note on it; a tap on a note's text opens its remark.
 */
public class IydReaderActivity extends IydBaseActivity {

    /** Jumps in the open book, for the catalogue. */
    public class CatalogMenu {
        public void jumpToChapter(String chapterId) {
            settingManager.setChapterId(chapterId);
        }
    }

    public String headText;
    public final CatalogMenu catalogMenu = new CatalogMenu();

    private ReaderView readerView;
    private ReaderSettingManager settingManager;
    private View menuLayout;
    private BatteryView batteryView;
    private CustomProgressView downloadProgress;
    private Book book;
    private Engine engine;
    private boolean downloading;
    private int percent;
    private TextToSpeech speech;
    private boolean listening;
    private SeekBar progressBar;
    /** The background colour preset and the background image's alpha last chosen in the menu. */
    private int colorPreset = -1;
    private int bgAlpha = 255;
    /** The note tap asked about: TouchBookmarkAction answers with the same event, its tag turned to 1. */
    private TouchBookmarkEvent touched;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
            batteryView.setPower(level);
            readerView.setStatus(new SimpleDateFormat("HH:mm").format(new Date()), level + "%");
        }
    };

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            ListenTimer.timerRemaining--;
            mEvent.post(new ListenBookEvent("updatetimer"));
            if (ListenTimer.timerRemaining <= 0) {
                stopListening(true);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public static void releaseMemory() {
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setReader(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iyd_reader_layout);
        readerView = (ReaderView) findViewById(R.id.reader_view);
        menuLayout = findViewById(R.id.reader_menu);
        batteryView = (BatteryView) findViewById(R.id.reader_battery);
        downloadProgress = (CustomProgressView) findViewById(R.id.reader_download_progress);
        settingManager = new ReaderSettingManager(readerView);
        readerView.menuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listening) {
                    showListenSetting();
                } else {
                    menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    PageInfo page = readerView.getBookmarkInternal();
                    if (page != null && page.getChapterPageCount() > 0) {
                        progressBar.setProgress(page.pageIndex * 100 / page.getChapterPageCount());
                    }
                }
            }
        };
        readerView.textListener = new ReaderView.TextListener() {
            @Override
            public void onSelect(String chapterId, int start, int end, String text) {
                showNoteDialog(chapterId, start, end, text);
            }

            @Override
            public void onNoteTap(String startPos, String endPos) {
                PageInfo page = readerView.getBookmarkInternal();
                touched = new TouchBookmarkEvent(book.getId(), page.chapterId, startPos, endPos);
                mEvent.post(touched);
            }
        };
        bindMenu();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        long id = getIntent().getLongExtra("id", -1L);
        BookMark note = saveNoteRemark(getIntent());
        if (note != null) {
            id = note.getBookId();
        }
        openBook(id);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        saveNoteRemark(intent);
    }

    /** From the note editor: stores the remark on the note; returns the note, or null. */
    private BookMark saveNoteRemark(Intent intent) {
        if (!intent.getBooleanExtra("isNote", false)) {
            return null;
        }
        IydBaseData data = ((IydVenusApp) getApplication()).getDataManager().getData(DataType.BOOKMARK);
        BookMark note = (BookMark) data.querySingleData(BookMarkDao.Properties.Id.eq(intent.getLongExtra("bookmarkId", -1L)));
        if (note != null) {
            note.setComment(intent.getStringExtra("remark"));
            data.updateData(note);
        }
        return note;
    }

    private void openBook(long id) {
        IydVenusApp app = (IydVenusApp) getApplication();
        book = (Book) app.getDataManager().getData(DataType.BOOK).querySingleData(BookDao.Properties.Id.eq(id));
        if (book != null && TextUtils.isEmpty(book.getFilePath())) {
            // a book-city book without its file (collected, or synced onto the shelf): its catalogue
            // comes first, as chapter_read's does (DownloadChapterAction); the answer opens it
            mEvent.post(new ChapterLoadEvent(book.getId(), null, getThisClass()));
            return;
        }
        List<CatalogEntry> catalog = null;
        engine = (Engine) app.getReaderEngine();
        try {
            catalog = book == null ? null : engine.openBook(book.getFilePath());
        } catch (IOException e) {
            catalog = null;
        }
        if (catalog == null || catalog.isEmpty()) {
            ToastUtils.show(app, getString(R.string.reader_open_failed));
            finish();
            return;
        }
        app.setCurrentBook(book);
        PrefUtils.putLong(SPKey.CRASH_BOOK_ID, id);
        headText = book.getDetail();
        settingManager.applyStoredSettings();
        readerView.setFooter(PrefUtils.getBoolean(SPKey.READER_LAYOUT_FOOTER, true));
        readerView.setHeader(PrefUtils.getBoolean(SPKey.READER_LAYOUT_HEADER, true));
        readerView.setClickMode(PrefUtils.getBoolean(SPKey.READ_MODE_CLICK, false));
        readerView.open(engine, book.getId(), book.getBookId(), book.getBookName(), catalog, savedPosition(catalog));
        List<BookMark> notes = app.getDataManager().getData(DataType.BOOKMARK)
                .queryDataByWhere(new WhereCondition.StringCondition("BOOK_ID = ? AND TYPE = 2", book.getId()));
        for (BookMark note : notes) {
            readerView.addNote(note.getSelectStartPos(), note.getSelectEndPos());
        }
        settingManager.setChapterId(getIntent().getStringExtra("chapterId"));
        if (getIntent().getBooleanExtra("showCatalog", false)) {
            // as the menu's catalogue button shows it, once the screen is resumed
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.reader_menu_catalog).performClick();
                }
            });
        }
    }

    private PageInfo savedPosition(List<CatalogEntry> catalog) {
        BookMark position = (BookMark) ((IydVenusApp) getApplication()).getDataManager().getData(DataType.BOOKMARK)
                .querySingleData(new WhereCondition.StringCondition("BOOK_ID = ? AND TYPE = 0", book.getId()));
        return position == null ? null : readerView.pageAt(catalog, position.getSelectStartPos());
    }

    private void bindMenu() {
        findViewById(R.id.reader_menu_catalog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);
                PageInfo page = readerView.getBookmarkInternal();
                Bundle args = new Bundle();
                args.putString("chapterId", page == null ? null : page.chapterId);
                args.putString("bookStringId", book.getBookId());
                args.putString("cmBookId", book.getCmBookId());
                args.putInt("bookOrigin", book.getAddedFrom());
                args.putString("bookPath", book.getFilePath());
                showIydFragment(ChapterListFragment.class, ChapterListFragment.class.getName(), true, args);
            }
        });
        findViewById(R.id.reader_menu_night).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReaderMode(getReaderMode() == 1 ? 0 : 1, true);
            }
        });
        findViewById(R.id.reader_menu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingManager.selectLayout((PrefUtils.getInt(SPKey.READER_LAYOUT_INDEX, 1) + 1) % 3);
            }
        });
        findViewById(R.id.reader_menu_flip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingManager.setPageFlipMode((PrefUtils.getInt(SPKey.READER_MORE_FLIP, 1) + 1) % 3);
            }
        });
        findViewById(R.id.reader_menu_listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);
                startListening();
            }
        });
        View.OnClickListener item = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItem(v.getId());
            }
        };
        for (int id : new int[]{R.id.reader_menu_font_smaller, R.id.reader_menu_font_larger, R.id.reader_menu_font,
                R.id.reader_menu_header, R.id.reader_menu_footer, R.id.reader_menu_click, R.id.reader_menu_bg,
                R.id.reader_menu_bg_color, R.id.reader_menu_bg_custom, R.id.reader_menu_bg_alpha, R.id.reader_menu_prev,
                R.id.reader_menu_next, R.id.reader_menu_bookmark, R.id.reader_menu_note_export, R.id.reader_menu_share}) {
            findViewById(id).setOnClickListener(item);
        }
        progressBar = (SeekBar) findViewById(R.id.reader_menu_progress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                settingManager.jumpToPosition(readerView.getBookmarkInternal().chapterId, seekBar.getProgress() / 100f);
            }
        });
    }

    /** The menu's settings, chapter steps, bookmark, note export and share. */
    private void onMenuItem(int id) {
        if (id == R.id.reader_menu_font_smaller || id == R.id.reader_menu_font_larger) {
            int size = PrefUtils.getInt(SPKey.READER_FONT_SIZE, 30) + (id == R.id.reader_menu_font_larger ? 2 : -2);
            settingManager.setFontSize(Math.max(12, size));
        } else if (id == R.id.reader_menu_font) {
            // the app's own font, then each font file put in the font folder
            List<String> fonts = new ArrayList<String>();
            fonts.add(Constants.DEFAULT_FONT_ID);
            for (int i = 0; i + 1 < Engine.mPath.length; i += 2) {
                if (Engine.mPath[i].endsWith(".ttf")) {
                    fonts.add(Engine.mPath[i + 1]);
                }
            }
            int font = fonts.indexOf(PrefUtils.getString(SPKey.READER_FONT_ID, Constants.DEFAULT_FONT_ID));
            settingManager.setFontId(fonts.get((font + 1) % fonts.size()));
        } else if (id == R.id.reader_menu_header) {
            settingManager.setHeaderVisible(!PrefUtils.getBoolean(SPKey.READER_LAYOUT_HEADER, true));
        } else if (id == R.id.reader_menu_footer) {
            settingManager.setFooterVisible(!PrefUtils.getBoolean(SPKey.READER_LAYOUT_FOOTER, true));
        } else if (id == R.id.reader_menu_click) {
            settingManager.setClickMode(!PrefUtils.getBoolean(SPKey.READ_MODE_CLICK, false));
        } else if (id == R.id.reader_menu_bg) {
            // the four images, then the twelve colours
            settingManager.setBackground((PrefUtils.getInt(SPKey.READER_BG_INDEX, 0) + 1) % 16);
        } else if (id == R.id.reader_menu_bg_color) {
            colorPreset = (colorPreset + 1) % 12;
            settingManager.setBackgroundPreset(colorPreset);
        } else if (id == R.id.reader_menu_bg_custom) {
            // the colour shown becomes the custom background, the index past the presets
            PrefUtils.putInt(SPKey.READER_CUSTOM_BG_COLOR, readerView.getBackgroundColor());
            settingManager.setBackground(16);
        } else if (id == R.id.reader_menu_bg_alpha) {
            bgAlpha = bgAlpha > 64 ? bgAlpha - 64 : 255;
            settingManager.setBgImageAlpha(bgAlpha);
        } else if (id == R.id.reader_menu_prev || id == R.id.reader_menu_next) {
            PageInfo page = settingManager.navigateChapter(readerView.getBookmarkInternal(), getAllChapters(),
                    id == R.id.reader_menu_prev);
            if (page != null) {
                page.percent = -1;
                readerView.goToBookmark(page);
            }
        } else if (id == R.id.reader_menu_bookmark) {
            SaveBookmarkEvent bookmark = pageEvent(new SaveBookmarkEvent(), 1);
            bookmark.label = readerView.getPageText().split("\n")[0];
            mEvent.post(bookmark);
        } else if (id == R.id.reader_menu_note_export) {
            startActivity(new Intent(this, NoteImpotSelActivity.class).putExtra("bookId", book.getBookId())
                    .putExtra("cmBookId", book.getCmBookId()).putExtra("id", (long) book.getId()));
        } else if (id == R.id.reader_menu_share) {
            // a book from a file has no book id: its own row is shared
            mEvent.post(TextUtils.isEmpty(book.getBookId()) ? new ShareBookEvent(IydReaderActivity.class, book)
                    : new ShareRequestEvent(book.getBookId(), IydReaderActivity.class));
        }
    }

    /** A bookmark event of the given type for the page shown. */
    private SaveBookmarkEvent pageEvent(SaveBookmarkEvent event, int type) {
        return readerView.pageStore.bookmark(event, type, readerView.getBookmarkInternal());
    }

    /** The line pressed: a remark, then a note on it, kept or shared. */
    private void showNoteDialog(final String chapterId, final int start, final int end, final String text) {
        final EditText remark = new EditText(this);
        remark.setHint(R.string.reader_note_hint);
        DialogInterface.OnClickListener save = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SaveBookmarkEvent note = pageEvent(which == DialogInterface.BUTTON_NEUTRAL
                        ? new SaveNoteEvent(IydReaderActivity.class.getName()) : new SaveBookmarkEvent(), 2);
                note.chapterId = chapterId;
                note.startPos = chapterId + ":" + start;
                note.endPos = chapterId + ":" + end;
                note.selectedText = text;
                note.comment = remark.getText().toString();
                mEvent.post(note);
                readerView.addNote(note.startPos, note.endPos);
            }
        };
        new AlertDialog.Builder(this).setTitle(text).setView(remark)
                .setPositiveButton(R.string.str_booknote_list_note, save)
                .setNeutralButton(R.string.str_booknote_share, save)
                .setNegativeButton(R.string.str_common_cancel, null).show();
    }

    public void onEventMainThread(SaveBookmarkEvent event) {
        if (event.type == 1 && !event.isRequest() && book != null && book.getId().equals(event.bookId)) {
            ToastUtils.show(this, event.isFailed() ? event.msg : getString(R.string.reader_bookmark_added));
        }
    }

    /** A note saved to be shared: its share styles. */
    public void onEventMainThread(BookmarkSavedEvent event) {
        if (IydReaderActivity.class.getName().equals(event.requestTag)) {
            startActivity(new Intent(this, BookNoteStyleActivity.class).putExtra("id", (long) event.bookId)
                    .putExtra("bookMarkId", (long) event.bookmarkId));
        }
    }

    /** The note tapped: its remark to edit. */
    public void onEventMainThread(TouchBookmarkEvent event) {
        if (event == touched && event.tag == 1) {
            touched = null;
            startActivity(new Intent(this, NoteEditActivity.class).putExtra("bookmarkId", (long) event.bookmarkId)
                    .putExtra("content", event.keyword).putExtra("remark", event.comment));
        }
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    public Bitmap getCoverBitmap(int width, int height) {
        String cover = TextUtils.isEmpty(book.getCustomCoverUri()) ? book.getCoverUri() : book.getCustomCoverUri();
        Bitmap bitmap = cover == null || !new File(cover).exists() ? null : BitmapFactory.decodeFile(cover);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 0: the head page shows the cover first. */
    public int getHeadStyle() {
        return 0;
    }

    /** 1 night, 0 day. */
    public Integer getReaderMode() {
        return PrefUtils.getInt(SPKey.READER_DAY_NIGHT, 0);
    }

    public void setReaderMode(int mode, boolean reload) {
        settingManager.setLightMode(mode == 1, reload);
        backgroundAlpha(mode);
    }

    public List<CatalogEntry> getAllChapters() {
        return readerView.getAllCatalogList();
    }

    public boolean isDownloading() {
        return downloading;
    }

    public int getPercent() {
        return percent;
    }

    /** The book's row id. */
    public long getId() {
        return book.getId();
    }

    public String getBookId() {
        return book.getBookId();
    }

    /** Goes to a chapter not yet on this device; the reader asks for its text. */
    public void jumpToDownloadChapter(String chapterPath, String chapterId, boolean isFree) {
        popCatalogFragment();
        settingManager.setChapterId(chapterId);
    }

    public void popCatalogFragment() {
        popFg(ChapterListFragment.class.getName());
    }

    /** Hides the system buttons unless the reader's menu is showing. */
    public void hideButtonUnlessMenu(boolean force) {
        if (force || menuLayout.getVisibility() != View.VISIBLE) {
            hideButton();
        }
    }

    public void onEventMainThread(DownloadProgressEvent event) {
        if (book == null || !TextUtils.equals(event.id, book.getBookId())) {
            return;
        }
        downloading = event.tag == 0 || event.tag == 1;
        if (event.tag == 1 && event.size > 0) {
            percent = event.index * 100 / event.size;
            downloadProgress.setProgress(percent);
        }
        downloadProgress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        if (event.tag == 2) {
            reopen(readerView.getBookmarkInternal());
        }
    }

    /** The book read again from its files, at the page given: its catalogue tells what came. */
    private void reopen(PageInfo at) {
        try {
            readerView.open(engine, book.getId(), book.getBookId(), book.getBookName(),
                    engine.openBook(book.getFilePath()), at);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The chapter this reader turned to has come (the reader goes to it) or could not be had; for a
     * book not open yet, its catalogue: the book opens, or the reader closes.
     */
    public void onEventMainThread(ChapterLoadEvent event) {
        if (event.shouldIgnore() || event.targetClass != getThisClass() || book == null || !book.getId().equals(event.bookId)) {
            return;
        }
        boolean opened = !readerView.getAllCatalogList().isEmpty();
        if (event.isFailed()) {
            ToastUtils.show(getApp(), getString(R.string.down5));
            if (!opened) {
                finish();
            }
            return;
        }
        if (!opened) {
            openBook(book.getId());
            return;
        }
        reopen(readerView.getTurnedPage(event.chapterId));
        settingManager.setChapterId(event.chapterId);
    }

    //------------------------------- 听书 -------------------------------//

    private void startListening() {
        listening = true;
        speech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    setSpeechSpeed(PrefUtils.get(SPKey.LISTEN_BOOK_SPEED, 5));
                    useSpeakerVoice(PrefUtils.get(SPKey.LISTEN_BOOK_LANGUAGE, "0"));
                    resumeSpeaking();
                }
            }
        });
    }

    private void showListenSetting() {
        if (speech != null) {
            speech.stop();
        }
        showIydFragment(ListenBookSettingFragment.class, ListenBookSettingFragment.class.getName(), false, null);
    }

    /** Reads the page shown aloud. */
    public void resumeSpeaking() {
        if (speech != null) {
            speech.speak(readerView.getPageText(), TextToSpeech.QUEUE_FLUSH, null, "page");
        }
    }

    public void stopListening(boolean closePanel) {
        listening = false;
        stopSpeechEngine();
        mHandler.removeCallbacks(timerTick);
        ListenTimer.timerRemaining = 0;
        if (speech != null) {
            speech.shutdown();
            speech = null;
        }
        if (closePanel) {
            mEvent.post(new ListenBookEvent("listenover"));
        }
    }

    /** Speed 0 to 9; 5 is the normal rate. */
    public void setSpeechSpeed(int speed) {
        if (speech != null) {
            speech.setSpeechRate((speed + 1) / 6f);
        }
    }

    /** The speaker (0 to 4) the panel chose; speech goes on in its voice. */
    public void setSpeaker(String speaker) {
        PrefUtils.put(SPKey.LISTEN_BOOK_LANGUAGE, speaker);
        useSpeakerVoice(speaker);
        resumeSpeaking();
    }

    /** Speaker n speaks in the engine's n-th voice by name, when the engine has that many. */
    private void useSpeakerVoice(String speaker) {
        Set<Voice> engineVoices = speech == null ? null : speech.getVoices();
        if (engineVoices != null) {
            TreeMap<String, Voice> voices = new TreeMap<String, Voice>();
            for (Voice voice : engineVoices) {
                voices.put(voice.getName(), voice);
            }
            int n = Integer.parseInt(speaker);
            if (n < voices.size()) {
                speech.setVoice(new ArrayList<Voice>(voices.values()).get(n));
            }
        }
    }

    /** Offline only the device's speakers 0 and 1 are there. */
    public void switchSpeaker(String speaker) {
        setSpeaker(speaker);
    }

    public void stopSpeechEngine() {
        if (speech != null) {
            speech.stop();
        }
    }

    /** Asks how long to listen; at the end listening stops. */
    public void showListenTimer() {
        final int[] minutes = {15, 30, 60, 0};
        new AlertDialog.Builder(this).setItems(getResources().getStringArray(R.array.reader_listen_timer),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.removeCallbacks(timerTick);
                        ListenTimer.timerRemaining = minutes[which] * 60;
                        if (minutes[which] > 0) {
                            mHandler.postDelayed(timerTick, 1000);
                        }
                        resumeSpeaking();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        stopListening(false);
        if (isFinishing()) {
            PrefUtils.putLong(SPKey.CRASH_BOOK_ID, -1L);
        }
        super.onDestroy();
    }
}
