/*
 * Holds one chapter's id, name, date, content, price and ordering fields. Its natural order is
 * ascending by order, which BookJson fills from the "order" key. compareTo casts its argument, so
 * it works only against other ChapterInfo objects.
 */
package com.belderix.iydtools.bookdata;

public class ChapterInfo implements Comparable {

    public String chapterId;

    public String chapterName;

    public String cdate;

    public String content;

    public int isFree;

    public String labId;

    public int order;

    public int packOrder;

    public String price;

    public boolean isLocal;

    @Override
    public int compareTo(Object another) {
        return compareByOrder((ChapterInfo)another);
    }

    public int compareByOrder(ChapterInfo another) {
        // Negative when this chapter comes first. For example, order 3 against order 5 gives -2.
        return order - another.order;
    }

    @Override
    public String toString() {
        // The text uses the JSON key names (cId, cName, labid) rather than the field names, and
        // leaves out isLocal.
        return "ChapterInfo{" +
                "cId='" + chapterId + '\'' +
                ", cName='" + chapterName + '\'' +
                ", cdate='" + cdate + '\'' +
                ", content='" + content + '\'' +
                ", isFree=" + isFree +
                ", labid='" + labId + '\'' +
                ", order=" + order +
                ", packOrder=" + packOrder +
                ", price='" + price + '\'' +
                '}';
    }
}
