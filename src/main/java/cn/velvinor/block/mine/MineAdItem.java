package cn.velvinor.block.mine;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvinor.block.core.ItemViewFactory;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.utils.EventUtils;

import org.json.JSONObject;

public class MineAdItem implements ItemViewFactory {
    int linkType;
    String linkUrl;
    String iconUrl;
    int orderNum;
    boolean showTitle;
    int sortId;
    int status;
    String thirdInfo;
    String thirdName;
    String title;

    public MineAdItem(JSONObject js) {
        load(js);
    }

    public void load(JSONObject js) {
        sortId = js.optInt("sortId");
        title = js.optString("title");
        status = js.optInt("status");
        orderNum = js.optInt("orderNum");
        // Needs a "properties" object; unlike the other items, there is no sortName fallback for
        // the title.
        JSONObject p = js.optJSONObject("properties");
        thirdName = p.optString("thirdName");
        thirdInfo = p.optString("thirdInfo");
        iconUrl = p.optString("picAddress");
        linkUrl = p.optString("linkUrl");
        linkType = p.optInt("thirdLinkType");
        showTitle = p.optInt("showTitle") != 0;
    }

    /**
     * Only the "wode_ad" style builds a row; other styles return null.
     */
    public View createView(IydBaseActivity activity, Object tag, String style, boolean isLast) {
        int styleInt = -1;
        switch (style) {
            case "wode_ad":
                styleInt = 0;
                break;
        }
        switch (styleInt) {
            case 0:
                return buildView(activity, isLast);
            default:
                return null;
        }
    }

    private View buildView(final IydBaseActivity activity, boolean isLast) {
        View viewGroup = LayoutInflater.from(activity).inflate(R.layout.layout_mine_my_frame_style, null);
        LinearLayout my_frame_style = (LinearLayout) viewGroup.findViewById(R.id.mine_item);
        TextView my_frame_style_text = (TextView) viewGroup.findViewById(R.id.mine_item_text);
        TextView my_frame_style_text2 = (TextView) viewGroup.findViewById(R.id.mine_item_text2);
        ImageView my_frame_style_img = (ImageView) viewGroup.findViewById(R.id.mine_item_img);
        ImageView my_frame_style_dot = (ImageView) viewGroup.findViewById(R.id.mine_item_dot);
        View my_frame_style_line_divide = viewGroup.findViewById(R.id.mine_item_line_divide);
        View my_frame_style_divide = viewGroup.findViewById(R.id.mine_item_divide);
        my_frame_style_text.setText(title);
        // The side text is shown only when thirdInfo is not empty, and is hidden otherwise.
        if (!TextUtils.isEmpty(thirdInfo)) {
            my_frame_style_text2.setText(thirdInfo);
            my_frame_style_text2.setVisibility(View.VISIBLE);
        } else {
            my_frame_style_text2.setVisibility(View.GONE);
        }
        IydBaseApplication application = activity.getApp();
        application.imageLoader.displayImage(iconUrl, my_frame_style_img, application.displayOptions);
        // Any non-zero status shows the dot; a missing status reads as 0 and hides it.
        if (status == 0) {
            my_frame_style_dot.setVisibility(View.GONE);
        } else {
            my_frame_style_dot.setVisibility(View.VISIBLE);
        }
        if (isLast) {
            my_frame_style_divide.setVisibility(View.VISIBLE);
            my_frame_style_line_divide.setVisibility(View.GONE);
        } else {
            my_frame_style_divide.setVisibility(View.GONE);
            my_frame_style_line_divide.setVisibility(View.VISIBLE);
        }
        my_frame_style.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Type 0 opens the link inside the app; any other value hands it to the system
                // with ACTION_VIEW.
                if (linkType == 0) {
                    OpenUrlEvent openUrlEvent = new OpenUrlEvent(activity.getClass(), linkUrl, "mine_custom");
                    activity.getEventBus().post(openUrlEvent);
                } else {
                    // This throws if no app on the device can handle the URI.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkUrl));
                    activity.startActivity(intent);
                }
                // Recorded under a name built from sortId, e.g. "TLMineFragment_7".
                EventUtils.trackClickEvent("TLMineFragment_" + sortId, "TLMineFragment");
            }
        });
        return viewGroup;
    }
}
