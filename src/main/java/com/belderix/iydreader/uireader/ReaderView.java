package com.belderix.iydreader.uireader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.belderix.iydcore.event.reader.ChapterLoadEvent;
import com.belderix.iydcore.event.reader.ReaderStateEvent;
import com.belderix.iydreader.catalog.CatalogData.CatalogEntry;
import com.belderix.iydreader.reader.Engine;
import com.belderix.iydreader.reader.Properties;
import com.belderix.iydreader.uireader.anim.PageAnim;
import com.belderix.iydtools.app.IydBaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reading view: shows the current page of the open book from the three-page cache and turns
 * pages on taps at the sides; a tap in the middle goes to the listener, or to the text listener
 * when it is on a note; a long press selects the line under it.
 */
public class ReaderView extends View {

    public interface ChapterListener {
        /** The page shown is the first of its chapter; location as PageInfo.getLocation. */
        void onChapterStart(String location);
    }

    public interface TextListener {
        /** A long press on a line: its chapter, its start and end offsets there, its text. */
        void onSelect(String chapterId, int start, int end, String text);

        /** A tap on a note's text: the note's start and end, as "chapterId:offset". */
        void onNoteTap(String startPos, String endPos);
    }

    public Properties engineProperties = new Properties();
    /** The footer's text (the time) and the status (the battery), drawn over every page. */
    public String footerInfo = "";
    public String statusInfo = "";
    public PageStore pageStore;
    /**
     * A do-nothing listener by default, so callers never check for null.
     */
    public ChapterListener chapterListener = new ChapterListener() {
        @Override
        public void onChapterStart(String location) {
        }
    };
    public OnClickListener menuListener;
    public TextListener textListener;

    private PageFlipCache cache;
    /**
     * The page to open once the view has a size, or once its chapter's text arrives.
     */
    private PageInfo pending;
    private Long bookId;
    private String bookKey;
    private List<CatalogEntry> catalog = new ArrayList<CatalogEntry>();
    private PageAnim.Anim pageAnim = PageAnim.Anim.SLIDE;
    private boolean footer = true;
    private boolean header = true;
    private boolean clickMode;
    private int bgColor = 0xFFFFFFFF;
    private Bitmap bgImage;
    private int bgImgAlpha = 255;
    private int headerColor = 0xFF524118;
    /** The notes' ranges of each chapter: start and end offsets. */
    private final Map<String, List<int[]>> notes = new HashMap<String, List<int[]>>();
    private float downY;
    private boolean longPressed;
    /**
     * Runs after the long-press timeout unless the finger lifts or the gesture is cancelled;
     * longPressed makes the coming ACTION_UP do nothing more.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            PageInfo page = cache == null ? null : cache.getCurrentPage();
            Engine.Line line = lineAt(page, downY);
            if (line != null && textListener != null) {
                // The end offset is exclusive: start plus the text's length.
                textListener.onSelect(page.chapterId, line.start, line.start + line.text.length(), line.text);
            }
        }
    };

    public ReaderView(Context context) {
        super(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the book at start (the first page of the first local chapter when null). */
    public void open(Engine engine, Long bookId, String bookKey, String bookName, List<CatalogEntry> catalog,
                     PageInfo start) {
        this.bookId = bookId;
        this.bookKey = bookKey;
        this.catalog = catalog;
        pageStore = new PageStore(this, engine);
        if (start == null) {
            start = new PageInfo(catalog);
            // The first chapter on this device, else the catalogue's first.
            start.setChapterId(getChapterList().isEmpty() ? catalog.get(0).chapterId : getChapterList().get(0).chapterId);
        }
        start.bookId = bookId;
        start.bookName = bookName;
        openBookmark(start);
    }

    /** A page of the book of this catalogue at the saved location "chapterId:offset". */
    public PageInfo pageAt(List<CatalogEntry> catalog, String location) {
        // lastIndexOf keeps any colon in the chapter id; the offset is what follows the last one.
        int colon = location == null ? -1 : location.lastIndexOf(':');
        if (colon < 0) {
            return null;
        }
        PageInfo page = new PageInfo(catalog);
        page.setChapterId(location.substring(0, colon));
        // setChapterId leaves the id null when no chapter matches.
        if (page.chapterId == null) {
            return null;
        }
        page.setOffset(Integer.parseInt(location.substring(colon + 1)));
        return page;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A hidden view can be sized 0; nothing is built until it has a size.
        if (w == 0 || h == 0) {
            return;
        }
        if (cache == null) {
            cache = new PageFlipCache(this, w, h);
        } else {
            // The cache is kept and resized; the layout depends on the size, so the book is laid
            // out again.
            cache.resize(w, h);
        }
        if (pageStore != null) {
            reload();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = cache == null ? null : cache.getCurrentBitmap();
        synchronized (this) {
            // A recycled bitmap cannot be drawn, so the bare background is shown instead.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            } else {
                drawBackground(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            longPressed = false;
            // Restarted on every ACTION_DOWN; ACTION_MOVE does not cancel it, so a finger held
            // still past the timeout still selects.
            postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(longPress);
            }
            // True keeps the rest of the gesture coming to this view.
            return true;
        }
        removeCallbacks(longPress);
        if (longPressed) {
            longPressed = false;
            return true;
        }
        float x = event.getX();
        // Width 1080: past 720 always goes forward, below 360 goes back, or forward in click mode;
        // the middle third is a note tap, else the menu.
        if (x > getWidth() * 2 / 3f || (clickMode && x < getWidth() / 3f)) {
            pageForward();
        } else if (x < getWidth() / 3f) {
            pageBack();
        } else if (!tapNote(event.getY()) && menuListener != null) {
            menuListener.onClick(this);
        }
        return true;
    }

    private Engine.Line lineAt(PageInfo page, float y) {
        // May lay the chapter out when it is not yet.
        PageRenderer renderer = page == null ? null : pageStore.getRenderer(page.chapterId, false);
        return renderer == null ? null : renderer.lineAt(page.pageIndex, y);
    }

    /** Hands a tap on a note's text to the text listener; false when it is not on one. */
    private boolean tapNote(float y) {
        PageInfo page = cache == null ? null : cache.getCurrentPage();
        Engine.Line line = lineAt(page, y);
        if (line == null || textListener == null) {
            return false;
        }
        for (int[] note : notesOf(page.chapterId)) {
            if (line.overlaps(note)) {
                // The first overlapping note wins and is reported with its whole range, not the
                // line's.
                textListener.onNoteTap(page.chapterId + ":" + note[0], page.chapterId + ":" + note[1]);
                return true;
            }
        }
        return false;
    }

    /** Marks a note's text, saved from startPos to endPos ("chapterId:offset"), on the pages. */
    public void addNote(String startPos, String endPos) {
        PageInfo start = pageAt(catalog, startPos);
        PageInfo end = pageAt(catalog, endPos);
        // An unreadable location or a chapter not in the catalogue leaves the note out.
        if (start == null || end == null) {
            return;
        }
        if (!notes.containsKey(start.chapterId)) {
            notes.put(start.chapterId, new ArrayList<int[]>());
        }
        // Notes are kept in memory only; the same range added twice is kept twice.
        notes.get(start.chapterId).add(new int[]{start.getOffset(), end.getOffset()});
        // The pages are drawn again so the highlight shows at once.
        updateBackgroundImage();
    }

    List<int[]> notesOf(String chapterId) {
        List<int[]> list = notes.get(chapterId);
        // The empty list cannot be added to; callers only read it.
        return list == null ? Collections.<int[]>emptyList() : list;
    }

    /** Turns to the next page; false at the book's last page. */
    public boolean pageForward() {
        if (cache == null || cache.getNextPageInfo() == null) {
            return false;
        }
        // openBookmark asks for the chapter and keeps the page pending; the page shown stays until
        // the text comes.
        if (cache.getNextPageInfo().contentState == 0) {
            // its chapter is not on this device: asked for, the page stays until it comes
            openBookmark(cache.getNextPageInfo().copy());
            return true;
        }
        // The direction is set before the move.
        cache.setForward(true);
        cache.moveToNextChapter();
        afterTurn();
        return true;
    }

    /** Turns to the previous page; false at the book's first page. */
    public boolean pageBack() {
        if (cache == null || cache.getPreviousPage() == null) {
            return false;
        }
        if (cache.getPreviousPage().contentState == 0) {
            openBookmark(cache.getPreviousPage().copy());
            return true;
        }
        cache.setForward(false);
        cache.moveToPreviousChapter();
        afterTurn();
        return true;
    }

    private void afterTurn() {
        // The new page is saved first, then the time and battery are drawn on its bitmap before
        // the chapter-start check and the redraw.
        cache.saveProgress(pageStore);
        cache.drawOverlays();
        cache.notifyAtChapterStart();
        invalidate();
    }

    /** The text of the page shown, its lines one a line. */
    public String getPageText() {
        PageInfo page = cache == null ? null : cache.getCurrentPage();
        PageRenderer renderer = page == null ? null : pageStore.getRenderer(page.chapterId, false);
        return renderer == null ? "" : renderer.pageText(page.pageIndex);
    }

    public PageInfo getPositionInfo(boolean update) {
        return getBookmarkInternal();
    }

    /** The page turned to in this chapter while the chapter was fetched, else the page shown. */
    public PageInfo getTurnedPage(String chapterId) {
        // The pending page only counts for the chapter asked about.
        return pending != null && pending.chapterId.equals(chapterId) ? pending.copy() : getBookmarkInternal();
    }

    public PageInfo getBookmarkInternal() {
        // The pending page stands in while the cache is missing or empty; a copy, so callers
        // cannot move the page shown.
        PageInfo page = cache == null || cache.isCurrentEmpty() ? pending : cache.getCurrentPage();
        return page == null ? null : page.copy();
    }

    public void goToBookmark(PageInfo page) {
        openBookmark(page.copy());
    }

    /**
     * Shows the page: by percent when one is given, else the page holding its offset. A chapter not
     * on this device is asked for with a ChapterLoadEvent.
     */
    public void openBookmark(PageInfo page) {
        if (page == null) {
            return;
        }
        if (cache == null || getWidth() == 0) {
            // onSizeChanged's reload opens it, as getBookmarkInternal returns the pending page
            // while the cache is empty.
            pending = page;
            return;
        }
        PageRenderer renderer = pageStore.getRenderer(page.chapterId, false);
        // kept while its chapter is fetched: the book reopens there when it comes
        pending = renderer == null ? page : null;
        if (renderer == null) {
            getApp().getEventBus().post(new ChapterLoadEvent(bookId, page.chapterId, getContext().getClass()));
            return;
        }
        // A percent above 0 wins: 0.5 of 12 pages gives page 6; the min keeps a percent near 1 on
        // the last page.
        if (page.percent > 0) {
            page.pageIndex = Math.min(renderer.pageCount - 1, (int) (page.percent * renderer.pageCount));
        } else if (page.pageIndex >= 0) {
            page.pageIndex = renderer.pageAt(page.getOffset());
        }
        renderer.updatePage(page);
        // The offset and percent follow from the page chosen.
        page.updatePosition();
        // Order: the turn is reset and the page made current before every bitmap is marked stale
        // and drawn again.
        cache.resetFlip();
        cache.setCurrentPage(page);
        cache.markAllDirty();
        cache.refreshAll();
        afterTurn();
    }

    public void preparePage(PageInfo page) {
        if (page == null) {
            return;
        }
        PageRenderer renderer = pageStore.getRenderer(page.chapterId, false);
        if (renderer != null) {
            // Without a layout the page keeps its count unknown.
            renderer.updatePage(page);
            page.updatePosition();
        }
        cache.loadChapterPage(page, -1);
    }

    public void loadPage(final PageInfo page, int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread after delay milliseconds.
                openBookmark(page);
            }
        }, delay);
    }

    public void onChapterChanged(String chapterId) {
        ReaderStateEvent event = new ReaderStateEvent();
        event.tag = 1;
        getApp().getEventBus().post(event);
    }

    /** The chapters whose text is on this device, in reading order. */
    public List<CatalogEntry> getChapterList() {
        List<CatalogEntry> local = new ArrayList<CatalogEntry>();
        for (CatalogEntry entry : catalog) {
            if (entry.isLocal) {
                local.add(entry);
            }
        }
        return local;
    }

    public List<CatalogEntry> getAllCatalogList() {
        return catalog;
    }

    public String getBookKey() {
        return bookKey;
    }

    public Properties getProperties() {
        // A copy: changes reach the view only through setProperties.
        return new Properties(engineProperties);
    }

    public void setProperties(Properties properties) {
        // Copied in; the book is not laid out again until reload.
        engineProperties = new Properties(properties);
    }

    /** Lays the book out again with the properties in force, staying at the same text. */
    public void reload() {
        if (pageStore == null) {
            return;
        }
        // Cleared first so every chapter is laid out with the new properties and size.
        pageStore.clear();
        PageInfo page = getBookmarkInternal();
        if (page != null) {
            // With no percent the page holding the same offset is found, so the reader stays at
            // the same text after a change of font or margins.
            page.percent = -1;
            openBookmark(page);
        }
    }

    public void refresh() {
        reload();
    }

    public void setPageAnim(PageAnim.Anim anim, boolean save) {
        pageAnim = anim;
    }

    public PageAnim.Anim getPageAnim() {
        return pageAnim;
    }

    public void setFooter(Boolean visible) {
        footer = visible;
    }

    boolean isFooterVisible() {
        return footer;
    }

    public void setHeader(Boolean visible) {
        header = visible;
    }

    boolean isHeaderVisible() {
        return header;
    }

    public void setClickMode(boolean clickMode) {
        this.clickMode = clickMode;
    }

    /** A background image from the drawables. */
    public void setBackground(int resId) {
        // Decoded at the drawable's size; drawBackground stretches it to the canvas.
        bgImage = BitmapFactory.decodeResource(getResources(), resId);
    }

    @Override
    public void setBackgroundColor(int color) {
        bgColor = color;
        // A plain colour drops any background image.
        bgImage = null;
    }

    public int getBackgroundColor() {
        return bgColor;
    }

    public void setHeaderColor(int color) {
        headerColor = color;
    }

    int getHeaderColor() {
        return headerColor;
    }

    public void setBgImgAlpha(int alpha) {
        // Takes effect the next time the pages are drawn.
        bgImgAlpha = alpha;
    }

    /** Draws the pages again over the background in force. */
    public void updateBackgroundImage() {
        if (cache != null && !cache.isCurrentEmpty()) {
            cache.markAllDirty();
            cache.refreshAll();
            cache.drawOverlays();
        }
    }

    public boolean isDrawingSuspended() {
        return getWidth() == 0 || getHeight() == 0;
    }

    public void onError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public void drawBackground(Canvas canvas) {
        // The colour goes under the image, so it shows through when the alpha is below 255.
        canvas.drawColor(bgColor);
        if (bgImage != null) {
            Paint paint = new Paint();
            paint.setAlpha(bgImgAlpha);
            // Stretched to the whole canvas; the aspect ratio is not kept.
            canvas.drawBitmap(bgImage, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
        }
    }

    public void drawFooter(Canvas canvas, String footerInfo) {
        // Only the background and footer, no page text.
        drawBackground(canvas);
        new PageDecorator(this).drawFooter(canvas, footerInfo);
    }

    /** New time and battery texts, drawn over the cached pages. */
    public void setStatus(String footerInfo, String statusInfo) {
        this.footerInfo = footerInfo;
        this.statusInfo = statusInfo;
        // Only the overlays are drawn again; the page text is not laid out or drawn anew.
        if (cache != null && !cache.isCurrentEmpty()) {
            cache.drawOverlays();
        }
    }

    private IydBaseApplication getApp() {
        return (IydBaseApplication) getContext().getApplicationContext();
    }
}
