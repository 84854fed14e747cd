package com.belderix.iydreader.uireader;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws what surrounds a page's text: the chapter title in the top margin, the page number and
 * the status (battery) in the bottom margin, in the reader's header colour.
 */
public class PageDecorator {

    private final ReaderView readerView;

    public PageDecorator(ReaderView readerView) {
        this.readerView = readerView;
    }

    private Paint paint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(readerView.getHeaderColor());
        // Two thirds of the text size, at least 12: size 30 gives 20, size 15 gives 12 (10
        // raised).
        paint.setTextSize(Math.max(12, readerView.engineProperties.getInt("crengine.font.size", 30) * 2 / 3));
        return paint;
    }

    private float footerY(Canvas canvas) {
        int bottom = readerView.engineProperties.getInt("crengine.page.margin.bottom", 0);
        // The baseline sits a third of the bottom margin above the edge: a margin of 60 on a 1920
        // high canvas gives 1900.
        return canvas.getHeight() - bottom / 3f;
    }

    void drawHeader(Canvas canvas, String title) {
        if (!readerView.isHeaderVisible() || title == null) {
            return;
        }
        Paint paint = paint();
        // Left aligned at the left margin with its baseline halfway down the top margin; a long
        // title is not cut.
        canvas.drawText(title, readerView.engineProperties.getInt("crengine.page.margin.left", 0),
                readerView.engineProperties.getInt("crengine.page.margin.top", 0) / 2f, paint);
    }

    void drawPageNumber(Canvas canvas, int pageIndex, int pageCount) {
        if (!readerView.isFooterVisible()) {
            return;
        }
        Paint paint = paint();
        paint.setTextAlign(Paint.Align.RIGHT);
        // Shown 1-based: index 0 of 12 reads "1/12"; right aligned at the right margin.
        canvas.drawText((pageIndex + 1) + "/" + pageCount, canvas.getWidth()
                - readerView.engineProperties.getInt("crengine.page.margin.right", 0), footerY(canvas), paint);
    }

    /** The status, right of the footer's text in the footer's left half. */
    public void drawStatusBar(Canvas canvas, String statusInfo) {
        if (!readerView.isFooterVisible() || statusInfo == null) {
            return;
        }
        Paint paint = paint();
        // Drawn from a quarter of the width, on the same baseline as the footer and page number.
        canvas.drawText(statusInfo, canvas.getWidth() / 4f, footerY(canvas), paint);
    }

    void drawFooter(Canvas canvas, String footerInfo) {
        if (!readerView.isFooterVisible() || footerInfo == null) {
            return;
        }
        canvas.drawText(footerInfo, readerView.engineProperties.getInt("crengine.page.margin.left", 0),
                footerY(canvas), paint());
    }
}
