package cn.velvinor.block.core;

import android.view.View;
import android.view.ViewGroup;

import com.belderix.iydtools.app.IydBaseActivity;

import java.util.List;

import org.json.JSONObject;

public class Block implements Comparable {
    int blockId;
    int order;
    boolean showTitle;
    String style;
    String title;
    String type;
    List<ItemViewFactory> viewFactories;

    /**
     * Missing keys fall back to 0 or an empty string, so a block always has a non-null title,
     * style and type.
     */
    Block(JSONObject js) {
        loadFromJson(js);
    }

    private void loadFromJson(JSONObject js) {
        showTitle = js.optInt("showTitle") == 1;
        blockId = js.optInt("blockId");
        order = js.optInt("orderNum");
        title = js.optString("title");
        style = js.optString("style");
        type = js.optString("type");
    }

    /**
     * Never returns 0, even for equal order values, so sorting by it gives no stable tie order.
     */
    public int compareTo(Object obj) {
        return compareOrder((Block) obj);
    }

    public void addViews(IydBaseActivity activity, ViewGroup vg, ViewGroup.LayoutParams params, Object tag) {
        if (viewFactories == null) {
            return;
        }
        int count = viewFactories.size();
        for (int index = 0; index < count; index++) {
            ItemViewFactory factory = viewFactories.get(index);
            // Only the final factory gets isLast true, so just one row draws the wide bottom
            // divider.
            View v = factory.createView(activity, tag, style, index == count - 1);
            if (v != null) {
                if (params == null) {
                    vg.addView(v);
                } else {
                    vg.addView(v, params);
                }
            }
        }
    }

    public int hashCode() {
        return blockId;
    }

    /**
     * Matches hashCode: equal blocks share a blockId, so their hashes agree.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Block)) {
            return false;
        }
        Block item = (Block) obj;
        return blockId == item.blockId && title.equals(item.title);
    }

    public int compareOrder(Block item) {
        return item.order >= order ? 1 : -1;
    }
}
