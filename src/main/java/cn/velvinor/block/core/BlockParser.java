package cn.velvinor.block.core;

import cn.velvinor.block.mine.MineAdItem;
import cn.velvinor.block.mine.MineCheckInItem;
import cn.velvinor.block.mine.MineMyPageItem;
import cn.velvinor.block.mine.MineUserInfoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockParser {
    /**
     * Assumes "block" is present; a missing block object fails in the Block constructor, and the
     * listed types fail on a missing blockProperty.
     */
    public static Block parse(JSONObject js) {
        JSONObject obj = js.optJSONObject("block");
        JSONObject blockProperty = js.optJSONObject("blockProperty");
        Block b = new Block(obj);
        JSONArray array;
        int count;
        int i;
        JSONObject y;
        List<ItemViewFactory> list = new ArrayList<>();
        // Unknown types leave viewFactories null, and addViews then adds nothing for that block.
        switch (b.type) {
            case "UserInfoBlockObj":
                list.add(new MineUserInfoItem(blockProperty));
                b.viewFactories = list;
                break;
            case "UrlBlockObj":
                // With no "sorts" array the factories stay null; an empty array gives an empty,
                // non-null list.
                array = blockProperty.optJSONArray("sorts");
                if (array != null) {
                    count = array.length();
                    for (i = 0; i < count; i++) {
                        // A non-object entry yields null here, and the item's load then fails on
                        // it.
                        y = array.optJSONObject(i);
                        list.add(new MineAdItem(y));
                    }
                    b.viewFactories = list;
                }
                break;
            case "Activity":
                array = blockProperty.optJSONArray("sorts");
                if (array != null) {
                    count = array.length();
                    for (i = 0; i < count; i++) {
                        y = array.optJSONObject(i);
                        list.add(new MineCheckInItem(y));
                    }
                    b.viewFactories = list;
                }
                break;
            case "MyPageObj":
                array = blockProperty.optJSONArray("sorts");
                if (array != null) {
                    count = array.length();
                    for (i = 0; i < count; i++) {
                        y = array.optJSONObject(i);
                        list.add(new MineMyPageItem(y));
                    }
                    b.viewFactories = list;
                }
                break;
        }
        return b;
    }
}
