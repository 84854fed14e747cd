package cn.velvinor.share;

/**
 * One channel on the share panel: its label, icon and share type.
 */
public class ShareItem {

    public String name;
    public int iconRes;
    public int type;
    /**
     * selected is kept on the item; the adapter does not draw it.
     */
    public boolean selected;

    public ShareItem(String name, int iconRes, int type, boolean selected) {
        this.name = name;
        this.iconRes = iconRes;
        this.type = type;
        this.selected = selected;
    }

    /**
     * Returns this so a call can be chained.
     */
    public ShareItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }
}
