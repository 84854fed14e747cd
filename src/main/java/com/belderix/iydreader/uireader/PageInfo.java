package com.belderix.iydreader.uireader;

import com.belderix.iydreader.catalog.CatalogData.CatalogEntry;

import java.util.List;

/**
 * A page of the open book: its chapter, its index in the chapter and where it starts there.
 * A page count of -2 means the chapter is not laid out yet; -5 that it has no pages to count.
 */
public class PageInfo {

    public Long bookId;
    public String bookName;
    public String chapterId;
    public String chapterTitle;
    /** The chapter's index in the book's catalogue. */
    public int chapterPosition;
    /** -1 stands for the chapter's last page until its page count is known. */
    public int pageIndex;
    /** 0 when the chapter's text is not on this device, 1 when it is. */
    public int contentState = 1;
    public String xPointer;
    /** How far into the chapter, 0 to 1; -1 when the position goes by offset alone. */
    public float percent = -1;
    public Object pageData;

    /**
     * -2 until setPageCount gives a count.
     */
    private int pageCount = -2;
    private int offset;
    int[] pageStarts;
    /** The book's whole catalogue, in reading order. */
    List<CatalogEntry> catalog;

    PageInfo(List<CatalogEntry> catalog) {
        this.catalog = catalog;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // A -1 index turns into the last page only once a positive count is known.
        if (pageIndex < 0 && pageCount > 0) {
            pageIndex = pageCount - 1;
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * The same value as getPageCount.
     */
    public int getChapterPageCount() {
        return pageCount;
    }

    /** "chapterId:offset", the form a saved position is stored in. */
    public String getLocation() {
        return chapterId + ":" + offset;
    }

    int getOffset() {
        return offset;
    }

    /** The page after this one: the next page of the chapter, or the first of the next chapter. */
    public PageInfo nextPage(List<CatalogEntry> chapterList, List<CatalogEntry> allCatalog) {
        // With the count not yet known the turn goes to the next chapter.
        if (pageCount > 0 && pageIndex + 1 < pageCount) {
            PageInfo next = copy();
            next.pageIndex++;
            // The copy shares pageStarts, so its offset and percent can follow the new index.
            next.updatePosition();
            return next;
        }
        // The whole catalogue is walked, so a chapter not on this device is stepped into too.
        CatalogEntry entry = neighbour(allCatalog, 1);
        return entry == null ? null : chapterPage(entry, 0);
    }

    /** The page before this one: the previous page, or the last page of the previous chapter. */
    public PageInfo previousPage(List<CatalogEntry> chapterList, List<CatalogEntry> allCatalog) {
        if (pageIndex > 0) {
            PageInfo previous = copy();
            previous.pageIndex--;
            previous.updatePosition();
            return previous;
        }
        CatalogEntry entry = neighbour(allCatalog, -1);
        // Page -1 stands for that chapter's last page, settled once it is laid out.
        return entry == null ? null : chapterPage(entry, -1);
    }

    /**
     * Null when this chapter is not in the list, or the step would leave either end.
     */
    private CatalogEntry neighbour(List<CatalogEntry> chapterList, int step) {
        if (chapterList == null) {
            return null;
        }
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).chapterId.equals(chapterId)) {
                int j = i + step;
                return j >= 0 && j < chapterList.size() ? chapterList.get(j) : null;
            }
        }
        return null;
    }

    private PageInfo chapterPage(CatalogEntry entry, int page) {
        PageInfo info = copy();
        // setChapterId resets the page index, so the index is set after it.
        info.setChapterId(entry.chapterId);
        info.pageIndex = page;
        // The old chapter's percent would place the page in the new chapter.
        info.percent = -1;
        return info;
    }

    /** Takes the offset and percent from the page index, once the chapter is laid out. */
    public void updatePosition() {
        if (pageStarts != null && pageIndex >= 0 && pageIndex < pageStarts.length) {
            offset = pageStarts[pageIndex];
            // The share of the chapter's pages before this one: page index 3 of 10 gives 0.3, so
            // the last page gives 0.9, never 1.
            percent = pageIndex / (float) pageStarts.length;
        }
    }

    public void setChapterIndex(int index) {
        CatalogEntry entry = catalog.get(index);
        chapterPosition = index;
        chapterId = entry.chapterId;
        chapterTitle = entry.title;
        contentState = entry.isLocal ? 1 : 0;
        pageIndex = 0;
        offset = 0;
        // The new chapter's count and page starts have to be given again.
        pageCount = -2;
        pageStarts = null;
    }

    public void setChapterId(String chapterId) {
        // An unknown id leaves the page as it was, so a new PageInfo keeps a null chapterId.
        for (int i = 0; i < catalog.size(); i++) {
            if (catalog.get(i).chapterId.equals(chapterId)) {
                setChapterIndex(i);
                return;
            }
        }
    }

    public void setPage(int page) {
        pageIndex = page;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public PageInfo copy() {
        PageInfo info = new PageInfo(catalog);
        info.bookId = bookId;
        info.bookName = bookName;
        info.chapterId = chapterId;
        info.chapterTitle = chapterTitle;
        info.chapterPosition = chapterPosition;
        info.pageIndex = pageIndex;
        info.contentState = contentState;
        info.xPointer = xPointer;
        info.percent = percent;
        info.pageCount = pageCount;
        info.offset = offset;
        // The array is shared, not copied, as is the catalogue.
        info.pageStarts = pageStarts;
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PageInfo)) {
            return false;
        }
        PageInfo other = (PageInfo) o;
        // Offset and percent are ignored; String.valueOf lets null ids compare, as "null".
        return pageIndex == other.pageIndex && String.valueOf(chapterId).equals(String.valueOf(other.chapterId))
                && String.valueOf(bookId).equals(String.valueOf(other.bookId));
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals.
        return (String.valueOf(bookId) + "/" + chapterId + "/" + pageIndex).hashCode();
    }
}
