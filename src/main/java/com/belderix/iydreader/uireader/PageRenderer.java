package com.belderix.iydreader.uireader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.belderix.iydreader.reader.Engine;

import java.util.List;

/**
 * One chapter laid out in pages, drawn into the page buffers.
 */
public class PageRenderer {

    public int pageCount;
    private final String chapterId;
    private final List<List<Engine.Line>> pages;
    private final int[] pageStarts;
    private final ReaderView readerView;
    private final Engine engine;

    PageRenderer(ReaderView readerView, Engine engine, String chapterId, List<List<Engine.Line>> pages) {
        this.chapterId = chapterId;
        this.readerView = readerView;
        this.engine = engine;
        this.pages = pages;
        // layout always gives at least one page, so the count is at least 1.
        this.pageCount = pages.size();
        pageStarts = new int[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // Only an empty chapter has an empty page; it starts at 0.
            pageStarts[i] = pages.get(i).isEmpty() ? 0 : pages.get(i).get(0).start;
        }
    }

    /** Gives the page this chapter's count and page starts; a page past the end becomes the last. */
    public void updatePage(PageInfo page) {
        page.pageStarts = pageStarts;
        page.setPageCount(pageCount);
        // After a relayout with fewer pages the index becomes the last page.
        if (page.pageIndex >= pageCount) {
            page.pageIndex = pageCount - 1;
        }
        // A laid-out chapter has its text on this device.
        page.contentState = 1;
    }

    /** The index of the page that holds the chapter's character at offset. */
    int pageAt(int offset) {
        int index = 0;
        // Linear scan: with starts 0, 800 and 1650, offset 900 gives 1; an offset before the first
        // start gives 0, one past the last start the last page.
        while (index + 1 < pageCount && pageStarts[index + 1] <= offset) {
            index++;
        }
        return index;
    }

    /** The text of a page, its lines one a line. */
    String pageText(int pageIndex) {
        StringBuilder sb = new StringBuilder();
        // An index out of range gives "".
        if (pageIndex >= 0 && pageIndex < pageCount) {
            for (Engine.Line line : pages.get(pageIndex)) {
                sb.append(line.text).append('\n');
            }
        }
        return sb.toString();
    }

    /** The line of a page drawn at y, or null. */
    Engine.Line lineAt(int pageIndex, float y) {
        if (pageIndex < 0 || pageIndex >= pageCount) {
            return null;
        }
        List<Engine.Line> lines = pages.get(pageIndex);
        // The same paint and baselines as Engine.drawPage, so a tap hits the line drawn there.
        float ascent = engine.textPaint(readerView.engineProperties).ascent();
        float[] baselines = engine.baselines(lines, readerView.engineProperties, ascent);
        int lineHeight = engine.lineHeight(readerView.engineProperties);
        for (int i = 0; i < lines.size(); i++) {
            // Each band runs one line height down from the line's top; taps on paragraph space
            // between them give null.
            if (y >= baselines[i] + ascent && y < baselines[i] + ascent + lineHeight) {
                return lines.get(i);
            }
        }
        return null;
    }

    public void drawPage(PageDecorator decorator, Bitmap bitmap, String bookName, int pageIndex,
                         String title, int chapterPosition, int count) {
        if (bitmap == null || pageIndex < 0 || pageIndex >= pageCount) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // Background first, as the bitmap is reused; the footer and status are drawn on it
        // afterwards by the cache.
        readerView.drawBackground(canvas);
        decorator.drawHeader(canvas, title == null ? bookName : title);
        // count comes from the caller, not from this chapter's pageCount.
        engine.drawPage(canvas, pages.get(pageIndex), readerView.engineProperties, readerView.notesOf(chapterId));
        decorator.drawPageNumber(canvas, pageIndex, count);
    }

    public void drawChapterPage(PageDecorator decorator, Bitmap bitmap, String bookName, String chapterId,
                                int pageIndex, String title, int chapterPosition, int count) {
        drawPage(decorator, bitmap, bookName, pageIndex, title, chapterPosition, count);
    }

    /** The book's head page: its cover on top, then its name and the head text. */
    public void drawHeadPage(PageDecorator decorator, Bitmap bitmap, String bookName, String headText,
                             Bitmap cover, boolean coverFirst) {
        if (bitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        readerView.drawBackground(canvas);
        Paint paint = engine.textPaint(readerView.engineProperties);
        float y = readerView.engineProperties.getInt("crengine.page.margin.top", 0);
        if (cover != null && coverFirst) {
            // The cover is centred at its own size, not scaled to the page.
            canvas.drawBitmap(cover, (canvas.getWidth() - cover.getWidth()) / 2f, y, paint);
            y += cover.getHeight();
        }
        paint.setTextAlign(Paint.Align.CENTER);
        // drawText takes the baseline, so y moves down a line before each text.
        y += engine.lineHeight(readerView.engineProperties);
        // A null name is drawn as "null".
        canvas.drawText(String.valueOf(bookName), canvas.getWidth() / 2f, y, paint);
        if (headText != null) {
            y += engine.lineHeight(readerView.engineProperties);
            canvas.drawText(headText, canvas.getWidth() / 2f, y, paint);
        }
    }
}
