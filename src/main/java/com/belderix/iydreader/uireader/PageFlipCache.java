/*
 * Keeps a three-slot window of pages: slot 0 is the previous page, slot 1 the current page and
 * slot 2 the next page. Only two bitmaps back them. Slot 1 always shows centerBitmap, and only the
 * neighbour picked by forward draws into nextBitmap. Moving to a neighbour rotates the slot
 * objects and swaps the two bitmaps, so the pre-drawn neighbour becomes current without copying
 * pixels. refreshAll draws the current page, derives both neighbours from it through
 * PageInfo.nextPage/previousPage using the view's chapter and catalog lists, then draws them.
 * Bitmap swaps, resizes and recycling all lock on readerView.
 */
package com.belderix.iydreader.uireader;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belderix.iydcore.event.reader.ChapterLoadEvent;
import com.belderix.iydreader.catalog.CatalogData.CatalogEntry;
import com.belderix.iydtools.utils.IydLog;

import java.util.List;
import java.util.Map;

import ui.IydReaderActivity;

/**
 * 维护三页循环缓存（前一页、当前页、后一页）的 Bitmap。
 * 采用双缓冲复用策略：centerBitmap 为当前页显示缓冲，nextBitmap 为绘制缓冲，
 * 翻页时两者交换，避免新分配。
 */
public class PageFlipCache {
    /**
     * Set only by setChapterPosition. Together with pageIndex it marks the one page that
     * loadChapterPage draws as the head page and that drawSlotOverlay leaves without a footer.
     */
    String chapterId;
    int pageIndex;
    /**
     * Fixed positions: index 0 previous, 1 current, 2 next. The slot objects move between
     * positions, while their PageInfo references travel with them.
     */
    private PageSlot[] pages = new PageSlot[3];
    private final ReaderView readerView;
    private Bitmap centerBitmap;
    private Bitmap nextBitmap;//画到本bm上，贴到centerBitmap
    /**
     * True lends nextBitmap to slot 2 and false lends it to slot 0. The other neighbour then has
     * no bitmap at all.
     */
    private boolean forward = true;//用来控制在取哪一页。
    /**
     * One decorator shared by every renderer draw call made from here.
     */
    private PageDecorator pageDrawer;

    /**
     * If allocation throws, memory is released and allocation is retried once. A second failure
     * reports an error to the view and construction still completes with whatever buffers exist.
     */
    PageFlipCache(ReaderView readerView, int width, int height) {
        this.readerView = readerView;
        try {
            resizeBuffers(width, height);
        } catch (Throwable e) {
            IydReaderActivity.releaseMemory();
            try {
                resizeBuffers(width, height);
            } catch (Throwable e2) {
                PageFlipCache.this.readerView.onError("内存不足，请清理内存后重新打开");
            }
        }

        // Slots are created after the buffers, so a failed allocation still leaves three usable
        // slots.
        for (int i = 0; i < pages.length; ++i) {
            if (pages[i] == null) {
                pages[i] = new PageSlot();
            }
        }
        pageDrawer = new PageDecorator(PageFlipCache.this.readerView);
    }

    /**
     * Frees memory before allocating. The lock on readerView is the same monitor used by
     * swapBuffers and recycleBitmaps, so the view never sees a half-replaced pair.
     */
    private void resizeBuffers(int width, int height) {
        IydReaderActivity.releaseMemory();
        synchronized (readerView) {
            centerBitmap = ensureBitmap(centerBitmap, width, height);
            nextBitmap = ensureBitmap(nextBitmap, width, height);
        }
    }

    /**
     * Returns the given bitmap untouched when it is live and already width×height. Otherwise the
     * old one is recycled and a new RGB_565 bitmap painted with the background is returned.
     * Example: a 1080×1920 buffer resized to 1080×1800 is recycled and replaced.
     */
    private Bitmap ensureBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled()
                || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            drawContent(bitmap);
        }
        return bitmap;
    }

    /**
     * Nulls each field after recycling it, so getBitmap later reports no bitmap instead of handing
     * out a recycled one.
     */
    private void recycleBitmaps() {
        synchronized (readerView) {
            if (centerBitmap != null && !centerBitmap.isRecycled()) {
                centerBitmap.recycle();
                centerBitmap = null;
            }
            if (nextBitmap != null && !nextBitmap.isRecycled()) {
                nextBitmap.recycle();
                nextBitmap = null;
            }
        }
    }

    /**
     * Paints only the view's background, which clears a buffer before reuse.
     */
    private void drawContent(Bitmap bm) {
        Canvas canvas = new Canvas(bm);
        PageFlipCache.this.readerView.drawBackground(canvas);
    }

    void resize(int width, int height) {
        resizeBuffers(width, height);
    }

    /**
     * Draws the renderer's page into the previous slot's bitmap or the current slot's bitmap. With
     * isPrev, a bitmap exists only while forward is false, because slot 0 only gets nextBitmap
     * then.
     */
    void pushPage(PageRenderer pageRenderer, boolean isPrev) {
        if (pageRenderer == null) return;
        PageInfo page = isPrev ? getPreviousPage() : getCurrentPage();
        //需要设定画的Bitmap 区别是page
        pageRenderer.drawPage(pageDrawer, isPrev ? getPrevBitmap() : getCurrentBitmap(),
                page.bookName, page.pageIndex,
                page.chapterTitle, page.chapterPosition, page.getPageCount());
    }

    /**
     * Releases both buffers but keeps the slots and their pages.
     */
    void destroy() {
        if (pages == null) {
            return;
        }

        recycleBitmaps();
    }

    /**
     * Rotates left: [A,B,C] becomes [B,C,A]. The old previous slot is reused as the new next slot
     * and marked dirty. The swap makes the buffer that held the next page the new centerBitmap.
     */
    private void shiftForward() {
        PageSlot temp = pages[0];
        System.arraycopy(pages, 1, pages, 0, pages.length - 1);
        pages[pages.length - 1] = temp;
        pages[pages.length - 1].dirty = true;
        swapBuffers();
    }

    /**
     * Rotates right: [A,B,C] becomes [C,A,B]. The old next slot becomes the new previous slot, is
     * marked dirty, and the buffers swap as in shiftForward.
     */
    private void shiftBackward() {
        PageSlot temp = pages[pages.length - 1];
        System.arraycopy(pages, 0, pages, 1, pages.length - 1);
        pages[0] = temp;
        pages[0].dirty = true;
        swapBuffers();
    }

    /**
     * Fires the chapter-start callback only when the current page is index 0. Any exception is
     * printed and swallowed.
     */
    void notifyAtChapterStart() {
        try {
            if (pages[1].page != null
                    && pages[1].page.pageIndex == 0) {
                readerView.chapterListener.onChapterStart(pages[1].page.getLocation());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers a slot that already holds an equal page. If no such slot has a usable bitmap, it
     * falls back to slot pageId; a negative pageId then abandons the draw. Nothing happens without
     * a renderer for the chapter.
     */
    void loadChapterPage(final PageInfo page, int pageId) {
        if (page == null) {
            return;
        }
        PageRenderer pageRenderer = PageFlipCache.this.readerView.pageStore.getRenderer(page.chapterId, false);
        if (pageRenderer == null || page.chapterId == null) {
            return;
        }
        PageSlot bm = findPageSlot(page);
        if (bm != null) {
            // A matching slot without a bitmap is marked clean here but is still replaced by slot
            // pageId below.
            if (bm.getBitmap() == null) {
                bm.dirty = false;
            }
        }
        if (bm == null || bm.getBitmap() == null || bm.getBitmap().isRecycled()) {
            if (pageId < 0) return;
            bm = pages[pageId];
        }
        // While drawing is suspended nothing is painted, yet the slot is still marked clean below.
        if (!PageFlipCache.this.readerView.isDrawingSuspended()) {
            if (page.chapterId.equals(chapterId)
                    && page.pageIndex == pageIndex) {
                //将文本head 画到缓存里
                IydReaderActivity readerActivity = (IydReaderActivity) readerView.getContext();
                pageRenderer.drawHeadPage(pageDrawer, bm.getBitmap(),
                        page.bookName, readerActivity.headText, readerActivity.getCoverBitmap(120, 160), readerActivity.getHeadStyle() == 0);
            } else {
                //需要设定画的Bitmap 是bm   将本章节的总页数传递
                pageRenderer.drawChapterPage(pageDrawer, bm.getBitmap(),
                        page.bookName, page.chapterId, page.pageIndex,
                        page.chapterTitle, page.chapterPosition, page.getPageCount());
            }
        }
        bm.dirty = false;
    }

    /**
     * Only leaves backward mode, so a forward cache is not cleared again.
     */
    void resetFlip() {
        if (!forward) {
            setForward(true);
        }
    }

    /**
     * Acts only on a real change. nextBitmap is wiped to the background because it now belongs to
     * the other neighbour, and that neighbour's page is sent to preparePage so it can be redrawn.
     */
    void setForward(boolean forward) {
        if (this.forward != forward) {
            this.forward = forward;
            drawContent(nextBitmap);
            if (this.forward) {
                if (pages[2] != null && pages[2].page != null) {
                    PageFlipCache.this.readerView.preparePage(pages[2].page);
                }
            } else {
                if (pages[0] != null && pages[0].page != null) {
                    PageFlipCache.this.readerView.preparePage(pages[0].page);
                }
            }
        }
    }

    /**
     * Matches by PageInfo.equals and returns the first hit, or null.
     */
    private PageSlot findPageSlot(PageInfo page) {
        PageSlot bm = null;
        for (PageSlot pg : pages) {
            if (pg != null && pg.page != null
                    && pg.page.equals(page)) {
                bm = pg;
                break;
            }
        }
        return bm;
    }

    /**
     * Needs a non-null current page. Each neighbour whose count is -2 takes its count from its
     * chapter's renderer when the page store has one.
     */
    private void refreshNeighbors() {
        PageInfo current = pages[1].page;
        pages[2].page = current.nextPage(PageFlipCache.this.readerView.getChapterList(),
                PageFlipCache.this.readerView.getAllCatalogList());
        if (pages[2].page != null && pages[2].page.getPageCount() == -2) {
            fillPageCountFrom(PageFlipCache.this.readerView.pageStore, pages[2].page);
        }
        pages[0].page = current.previousPage(PageFlipCache.this.readerView.getChapterList(),
                PageFlipCache.this.readerView.getAllCatalogList());
        if (pages[0].page != null && pages[0].page.getPageCount() == -2) {
            fillPageCountFrom(PageFlipCache.this.readerView.pageStore, pages[0].page);
        }
    }

    void markAllDirty() {
        for (PageSlot pageSlot : pages) {
            if (pageSlot != null) {
                pageSlot.dirty = true;
            }
        }
    }

    /**
     * Out-of-range indexes yield null instead of throwing.
     */
    private PageSlot slotAt(int i) {
        if (i < 0 || i >= pages.length) {
            return null;
        }
        return pages[i];
    }

    /**
     * Null when centerBitmap is missing or recycled.
     */
    Bitmap getCurrentBitmap() {
        return pages[1].getBitmap();
    }

    /**
     * Null whenever forward is false, since nextBitmap then belongs to slot 0.
     */
    Bitmap getNextBitmap() {
        return pages[2].getBitmap();
    }

    Bitmap getPrevBitmap() {
        return pages[0].getBitmap();
    }

    void setCurrentPage(PageInfo page) {
        final PageSlot pg = slotAt(1);
        if (pg != null) {
            pg.page = page;
        }
    }

    /**
     * True when the index is the last one; e.g. count 10 and index 9.
     */
    boolean isLastPage(PageInfo page) {
        return (page.getPageIndex() == page.getPageCount() - 1);
    }

    /**
     * True if any slot's page sits on the last page of its chapter.
     */
    boolean anyAtLastPage() {
        for (PageSlot pg : pages) {
            if (pg != null && pg.page != null && (pg.page.getPageIndex() == pg.page.getPageCount() - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a renderer the page keeps its old count.
     */
    private void fillPageCountFrom(PageStore pageStore, PageInfo pageInfo) {
        PageRenderer renderer = pageStore.getRenderer(pageInfo.chapterId, false);
        if (renderer != null) {
            pageInfo.setPageCount(renderer.pageCount);
        }
    }

    /**
     * Applies the count to every slot whose page belongs to chapterId.
     */
    void updatePageCount(String chapterId, int pageCount) {
        for (PageSlot pg : pages) {
            PageInfo page = pg.page;
            if (page.chapterId.equals(chapterId)) {
                page.setPageCount(pageCount);
            }
        }
    }

    /**
     * The current page is refreshed first so that the neighbours are derived from its updated
     * state before they are drawn.
     */
    void refreshAll() {
        flushSlot(1);
        refreshNeighbors();
        flushSlot(2);
        flushSlot(0);
    }

    /**
     * An empty slot is simply marked clean. A slot whose chapter has no renderer keeps its dirty
     * flag and is retried on a later refresh.
     */
    private void flushSlot(int i) {
        if (pages[i].page == null) {
            pages[i].dirty = false;
        } else {
            PageRenderer pageRenderer = this.readerView.pageStore.getRenderer(pages[i].page.chapterId, false);
            if (pageRenderer != null) {
                pageRenderer.updatePage(pages[i].page);
                loadChapterPage(pages[i].page, i);
                pages[i].dirty = false;
            }
        }
    }


    /**
     * 当前页切换至另一章节，并设置新的页数。
     */
    void changeChapterPage(int newChapterIdx, int chapterPageCount) {
        PageInfo info = pages[1].page;
        info.pageData = null;
        info.setChapterIndex(newChapterIdx);
        info.setPageCount(chapterPageCount);
        refreshNeighbors();
        if (info.contentState == 0) {
            IydReaderActivity mActivity = (IydReaderActivity) PageFlipCache.this.readerView.getContext();
            mActivity.getApp().getEventBus().post(new ChapterLoadEvent(info.bookId, info.chapterId, mActivity.getThisClass()));
        }
        this.readerView.loadPage(info, 100);
    }

    PageInfo getNextPageInfo() {
        if (pages[2] != null && pages[2].page != null) {
            return pages[2].page;
        }
        return null;
    }

    /**
     * The current slot goes first because it may fill empty neighbour slots. Those slots are then
     * checked against the same chapter in the next two calls.
     */
    void updateChapterPage(String chapterId, int chapterPageCount) {
        updateSlot(pages[1], chapterId, chapterPageCount, true);
        updateSlot(pages[2], chapterId, chapterPageCount, false);
        updateSlot(pages[0], chapterId, chapterPageCount, false);
    }

    /**
     * Only a dirty slot whose page belongs to chapterId takes the count and is prepared. For the
     * current slot, empty neighbour slots are also filled from that page.
     */
    private void updateSlot(PageSlot slot, String chapterId, int chapterPageCount, boolean isCurrent) {
        PageInfo pageInfo = slot.page;
        if (pageInfo == null) return;
        if (slot.dirty && pageInfo.chapterId.equals(chapterId)) {
            pageInfo.setPageCount(chapterPageCount);
            this.readerView.preparePage(pageInfo);
            if (!isCurrent) {
                return;
            }
            if (pages[2].page == null) {
                pages[2].page = pageInfo.nextPage(this.readerView.getChapterList(),
                        this.readerView.getAllCatalogList());
            }
            if (pages[0].page == null) {
                pages[0].page = pageInfo.previousPage(this.readerView.getChapterList(),
                        this.readerView.getAllCatalogList());
            }
        }
    }

    /**
     * True when there is no next page. False when the next page is in the same chapter or the
     * catalog is empty. Otherwise compares against the catalog entry after the current chapter.
     * Example: with catalog [c1,c2,c3] and current c2, a next page in c3 gives false and one in c1
     * gives true.
     */
    boolean isNextChapterMissing() {
        if (pages[2].page == null) {
            return true;
        }
        String currentChapterId = pages[1].page.chapterId;
        String nextPageChapterId = pages[2].page.chapterId;
        if (currentChapterId.equals(nextPageChapterId)) {
            return false;
        }
        List<CatalogEntry> catalogList = readerView.getAllCatalogList();
        if (catalogList == null || catalogList.size() <= 0) {
            return false;
        }
        String nextChapterId = null;
        for (int i = 0; i < catalogList.size(); ++i) {
            String chapterId1 = catalogList.get(i).chapterId;
            if (currentChapterId.equals(chapterId1)
                    && i < catalogList.size() - 1) {
                nextChapterId = catalogList.get(i + 1).chapterId;
                break;
            }
        }
        if (nextChapterId == null) {
            return true;
        }
        return !nextChapterId.equals(nextPageChapterId);
    }

    /**
     * Excludes the -2 and -5 counts. Example: count 12 and index 11 give true.
     */
    boolean isLastPageOfChapter() {
        return (pages[1].page != null
                && pages[1].page.getPageCount() != -2
                && pages[1].page.getPageCount() != -5
                && pages[1].page.pageIndex + 1 == pages[1].page.getPageCount());
    }

    /**
     * Mirrors isNextChapterMissing, scanning the catalog from the end for the entry before the
     * current chapter. A current chapter at index 0 or not in the catalog yields true.
     */
    boolean isPrevChapterMissing() {
        if (pages[0].page == null) {
            return true;
        }
        String currentChapterId = pages[1].page.chapterId;
        String previousPageChapterId = pages[0].page.chapterId;
        if (currentChapterId.equals(previousPageChapterId)) {
            return false;
        }
        List<CatalogEntry> catalogList = readerView.getAllCatalogList();
        if (catalogList == null || catalogList.size() <= 0) {
            return false;
        }
        String previousChapterId = null;
        for (int i = catalogList.size() - 1; i >= 0; --i) {
            String chapterId1 = catalogList.get(i).chapterId;
            if (currentChapterId.equals(chapterId1)
                    && i > 0) {
                previousChapterId = catalogList.get(i - 1).chapterId;
                break;
            }
        }
        if (previousChapterId == null) {
            return true;
        }
        return !previousChapterId.equals(previousPageChapterId);
    }

    boolean isCurrentEmpty() {
        return pages[1].page == null;
    }

    /**
     * Refreshes the page's stored position from its index before saving it through the page store.
     */
    void saveProgress(PageStore pageStore) {
        PageInfo currentPage = pages[1].page;
        if (currentPage != null && currentPage.chapterId != null) {
            currentPage.updatePosition();
            pageStore.savePosition(currentPage);
        }
    }

    /**
     * Repaints footers into the current slot and then the neighbours. postInvalidate lets the view
     * redraw even when called off the UI thread.
     */
    void drawOverlays() {
        drawSlotOverlay(1);
        drawSlotOverlay(2);
        drawSlotOverlay(0);
        readerView.postInvalidate();
    }

    /**
     * Skips slots without a live bitmap, the head page, and bitmaps whose two top corners both
     * equal -16777216.
     */
    private void drawSlotOverlay(int i) {
        PageSlot slot = pages[i];
        if (slot == null || slot.getBitmap() == null
                || slot.getBitmap().isRecycled()) {
            return;
        }
        if (slot.page != null && slot.page.chapterId.equals(chapterId)
                && slot.page.pageIndex == pageIndex) {
            return;
        }
        Bitmap bitmap = slot.getBitmap();
        if (bitmap.getPixel(0, 0) == -16777216 && bitmap.getPixel(bitmap.getWidth() - 1, 0) == -16777216) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        float height = canvas.getHeight();
        float width = canvas.getWidth();
        // Clips to the left half of a bottom strip 0.8 times the bottom margin tall. Example:
        // height 1920 and margin "60" give y from 1872 to 1920. A missing property gives an empty
        // strip.
        canvas.clipRect(0, height
                - (int) Float.parseFloat(readerView.engineProperties.getProperty("crengine.page.margin.bottom", "0"))
                * 0.8F, width / 2, height);
        readerView.drawFooter(canvas, readerView.footerInfo);
        // Uses the current page, not this slot's page, to skip the status bar on a chapter's last
        // page.
        if (pages[1].page.getPageIndex() != pages[1].page.getPageCount() - 1) {
            pageDrawer.drawStatusBar(canvas, readerView.statusInfo);
        }
    }

    /**
     * Reopens the view's bookmark only when a usable current page exists but no next page is
     * known.
     */
    void loadBookmarkIfMissing() {
        if (!hasCurrentChapter()) {
            return;
        }
        if (pages[2].page == null) {
            readerView.openBookmark(readerView.getBookmarkInternal());
        }
    }

    /**
     * If the next page's count is -2, the slot after it is left empty and the method returns true.
     * Otherwise the page after next is computed, its count is resolved, and false is returned only
     * when no such page exists. The shift happens before that page is placed in slot 2 and
     * prepared.
     */
    boolean moveToNextChapter() {
        PageInfo nextPage = pages[2].page;
        if (nextPage != null && hasCurrentChapter()) {
            boolean hasNextChapter = true;
            PageInfo nextNextPage;
            if (nextPage.getPageCount() != -2) {
                nextNextPage = nextPage.nextPage(readerView.getChapterList(),
                        readerView.getAllCatalogList());
                if (nextNextPage != null) {
                    hasNextChapter = true;
                } else {
                    hasNextChapter = false;
                }
                resolvePageCount(nextNextPage);
            } else {
                nextNextPage = null;
            }
            shiftForward();
            pages[2].page = nextNextPage;
            readerView.onChapterChanged(pages[1].page.chapterId);
            readerView.preparePage(nextNextPage);
            return hasNextChapter;
        }
        return false;
    }

    /**
     * Like moveToNextChapter, but it first posts a ChapterLoadEvent when the previous page's
     * content is not loaded and it is the last page of its chapter. A count of -2 again returns
     * true with slot 0 left empty.
     */
    boolean moveToPreviousChapter() {
        PageInfo previousPage = pages[0].page;
        if (previousPage != null && hasCurrentChapter()) {
            PageInfo pprevPage = null;
            boolean hasPrevChapter = false;
            if (previousPage.contentState == 0 && isLastPage(previousPage)) {
                IydLog.i("Mirel", "往前一章，发送获取数据的post");
                IydReaderActivity mActivity = (IydReaderActivity) readerView.getContext();
                mActivity.getApp().getEventBus()
                        .post(new ChapterLoadEvent(previousPage.bookId, previousPage.chapterId, mActivity.getThisClass()));
            }

            if (previousPage.getPageCount() != -2) {
                pprevPage = previousPage.previousPage(readerView.getChapterList(),
                        readerView.getAllCatalogList());
                hasPrevChapter = pprevPage != null;
                resolvePageCount(pprevPage);
            } else {
                pprevPage = null;
                hasPrevChapter = true;
            }
            shiftBackward();
            pages[0].page = pprevPage;
            readerView.onChapterChanged(pages[1].page.chapterId);
            readerView.preparePage(pprevPage);
            return hasPrevChapter;
        }
        return false;
    }

    /**
     * Null pages and known counts are left alone.
     */
    private void resolvePageCount(PageInfo targetPage) {
        if (targetPage != null && targetPage.getPageCount() == -2) {
            fillPageCountFrom(readerView.pageStore, targetPage);
        }
    }

    /**
     * A usable current page is non-null and has a count other than -2.
     */
    private boolean hasCurrentChapter() {
        PageInfo current = pages[1].page;
        return current != null && current.getPageCount() != -2;
    }

    /**
     * Ignores out-of-range targets; e.g. with 5 pages only 0 to 4 are accepted. A valid jump
     * rewrites the current page in place and redraws all three slots.
     */
    public void gotoPage(int pageId) {
        PageInfo current = pages[1].page;

        if (current == null || current.getPageCount() == -2) {
            return;
        }

        if (pageId < 0 || pageId >= current.getPageCount()) return;

        current.pageIndex = pageId;
        current.updatePosition();
        refreshAll();
    }

    /**
     * Marks every slot for redraw.
     */
    void invalidateAll() {
        for (PageSlot pageSlot : pages) {
            if (pageSlot != null) {
                pageSlot.dirty = true;
            }
        }
    }

    PageInfo getCurrentPage() {
        return pages[1].page;
    }

    PageInfo getPreviousPage() {
        return pages[0].page;
    }

    /**
     * Locked so the view never reads a half-swapped pair.
     */
    private void swapBuffers() {
        synchronized (readerView) {
            Bitmap t = centerBitmap;
            centerBitmap = nextBitmap;
            nextBitmap = t;
        }
    }

    /**
     * Updates the previous, next and current slots in that order.
     */
    public void updatePageCounts(Map<String, Integer> pageCountMap) {
        applyPageCounts(0, pageCountMap);
        applyPageCounts(2, pageCountMap);
        applyPageCounts(1, pageCountMap);
    }

    /**
     * Skips pages with no chapter or with a negative count, and ignores mapped values that are not
     * positive. Example: map {c2:15} changes a c2 page from 10 pages to 15.
     */
    private void applyPageCounts(int i, Map<String, Integer> pageCountMap) {
        if (pages[i] == null || pages[i].page == null) {
            return;
        }
        PageInfo tempBm = pages[i].page;
        if (tempBm.chapterId == null || tempBm.getPageCount() < 0) {
            return;
        }
        if (pageCountMap.containsKey(tempBm.chapterId)) {
            int pageCount = pageCountMap.get(tempBm.chapterId);
            if (pageCount > 0) {
                IydLog.i("77777777checkPageCount" + "pageCount=" + pageCount + "  " + "tempBm.chapterId=" + tempBm.chapterId + " id=" + i);
                tempBm.setPageCount(pageCount);
            }
        }
    }

    /**
     * Marks which chapter page gets the head page and is skipped by footer overlays.
     */
    void setChapterPosition(String chapterId, int pageIndex) {
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
    }

    /**
     * Holds no bitmap of its own. Its bitmap comes from its position in pages and from the forward
     * flag.
     */
    private class PageSlot {
        private PageInfo page;
        private boolean dirty = true;

        /**
         * Slot 1 gets centerBitmap. Slot 2 gets nextBitmap when forward is true and slot 0 gets it
         * when forward is false. Any recycled or missing buffer yields null.
         */
        private Bitmap getBitmap() {
            if (this == pages[1]) {   //当前是哪一页
                if (centerBitmap != null && !centerBitmap.isRecycled()) {
                    return centerBitmap;
                } else {
                    return null;
                }
            }
            if (nextBitmap != null && !nextBitmap.isRecycled()) {
                if (forward) {
                    if (this == pages[2]) return nextBitmap;
                } else {
                    if (this == pages[0]) return nextBitmap;
                }
                return null;
            }
            return null;
        }

        /**
         * Hashing and equality follow the held page, so slots with equal pages compare equal.
         */
        @Override
        public int hashCode() {
            return page.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return this == o
                    || o != null
                    && getClass() == o.getClass()
                    && page.equals(((PageSlot) o).page);
        }
    }
}
