package com.belderix.iydreader.uireader;

import com.belderix.iydcore.event.reader.SaveBookmarkEvent;
import com.belderix.iydreader.catalog.CatalogData.CatalogEntry;
import com.belderix.iydreader.reader.Engine;
import com.belderix.iydtools.app.IydBaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The laid-out chapters of the open book, by chapter id, and the saving of the reading position.
 */
public class PageStore {

    private final ReaderView readerView;
    private final Engine engine;
    private final Map<String, PageRenderer> renderers = new HashMap<String, PageRenderer>();

    PageStore(ReaderView readerView, Engine engine) {
        this.readerView = readerView;
        this.engine = engine;
    }

    /**
     * The chapter laid out for the view's size and properties, laid out now when it is not yet or
     * when relayout is asked; null when the chapter's text is not on this device.
     */
    public PageRenderer getRenderer(String chapterId, boolean relayout) {
        PageRenderer renderer = renderers.get(chapterId);
        // Kept by chapter id alone: after a change of size or properties, relayout or clear is
        // needed.
        if (renderer != null && !relayout) {
            return renderer;
        }
        for (CatalogEntry entry : readerView.getAllCatalogList()) {
            if (entry.chapterId.equals(chapterId)) {
                String text = engine.chapterText(entry);
                // Width 0 means the view is not measured yet; nothing is kept, so the next call
                // tries again.
                if (text == null || readerView.getWidth() == 0) {
                    return null;
                }
                renderer = new PageRenderer(readerView, engine, chapterId, engine.layout(text,
                        readerView.engineProperties, readerView.getWidth(), readerView.getHeight()));
                // Replaces any earlier layout of the chapter.
                renderers.put(chapterId, renderer);
                return renderer;
            }
        }
        return null;
    }

    void clear() {
        renderers.clear();
    }

    /** Posts the page as the book's reading position (a type 0 bookmark). */
    public void savePosition(PageInfo page) {
        ((IydBaseApplication) readerView.getContext().getApplicationContext()).getEventBus()
                .post(bookmark(new SaveBookmarkEvent(), 0, page));
    }

    /** The event, of the given type, set to the book and the page's chapter and position. */
    public SaveBookmarkEvent bookmark(SaveBookmarkEvent event, int type, PageInfo page) {
        event.type = type;
        event.bookId = page.bookId;
        // The key is the view's, not the page's.
        event.bookKey = readerView.getBookKey();
        event.chapterId = page.chapterId;
        event.chapterName = page.chapterTitle;
        // "chapterId:offset"; percent is -1 when the position goes by offset alone.
        event.startPos = page.getLocation();
        event.percent = page.percent;
        return event;
    }
}
