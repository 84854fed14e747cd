package cn.velvinor.block.mine;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvinor.block.core.ItemViewFactory;
import cn.velvinor.maintab.TLMineFragment;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.utils.EventUtils;

import org.json.JSONObject;

public class MineCheckInItem implements ItemViewFactory {
    String activityUrl;
    String activityUrlType;
    String describe;
    String iconUrl;
    int myPageId;
    String myPageName;
    int orderNum;
    boolean showTitle;
    int sortId;
    int status;
    String title;

    /**
     * The entry must hold a "properties" object; without one, load fails on the null it reads.
     */
    public MineCheckInItem(JSONObject js) {
        load(js);
    }

    public void load(JSONObject js) {
        sortId = js.optInt("sortId");
        title = js.optString("title");
        // The title falls back to sortName only when title is missing or empty.
        if (TextUtils.isEmpty(title)) {
            title = js.optString("sortName");
        }
        status = js.optInt("status");
        orderNum = js.optInt("orderNum");
        JSONObject p = js.optJSONObject("properties");
        myPageName = p.optString("myPageName");
        myPageId = p.optInt("myPageId");
        describe = p.optString("describe");
        iconUrl = p.optString("picAddress");
        activityUrl = p.optString("activityUrl");
        activityUrlType = p.optString("activityUrlType");
        // Any non-zero value turns the page title on; a missing key reads as 0.
        showTitle = p.optInt("showTitle") != 0;
    }

    /**
     * Only the "wode_qiandao" style builds a row; every other style returns null and the row is
     * skipped.
     */
    public View createView(IydBaseActivity activity, Object tag, String style, boolean isLast) {
        int styleInt = -1;
        switch (style) {
            case "wode_qiandao":
                styleInt = 0;
                break;
        }
        switch (styleInt) {
            case 0:
                return buildView(activity, tag, isLast);
            default:
                return null;
        }
    }

    private View buildView(final IydBaseActivity activity, Object tag, boolean isLast) {
        // The tag must be a TLMineFragment, or this cast throws before any view is built.
        final TLMineFragment fragment = (TLMineFragment) tag;
        View viewGroup = LayoutInflater.from(activity).inflate(R.layout.layout_mine_my_frame_style, null);
        LinearLayout my_frame_style = (LinearLayout) viewGroup.findViewById(R.id.mine_item);
        TextView my_frame_style_text = (TextView) viewGroup.findViewById(R.id.mine_item_text);
        TextView my_frame_style_text2 = (TextView) viewGroup.findViewById(R.id.mine_item_text2);
        ImageView my_frame_style_img = (ImageView) viewGroup.findViewById(R.id.mine_item_img);
        final ImageView my_frame_style_dot = (ImageView) viewGroup.findViewById(R.id.mine_item_dot);
        View my_frame_style_line_divide = viewGroup.findViewById(R.id.mine_item_line_divide);
        View my_frame_style_divide = viewGroup.findViewById(R.id.mine_item_divide);
        my_frame_style_text.setText(title);
        IydBaseApplication application = activity.getApp();
        application.imageLoader.displayImage(iconUrl, my_frame_style_img, application.displayOptions);
        // The last row shows the wide divider and hides the thin line; other rows do the reverse.
        if (isLast) {
            my_frame_style_divide.setVisibility(View.VISIBLE);
            my_frame_style_line_divide.setVisibility(View.GONE);
        } else {
            my_frame_style_divide.setVisibility(View.GONE);
            my_frame_style_line_divide.setVisibility(View.VISIBLE);
        }
        my_frame_style.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the "url" type opens a page; other types just record the click.
                if (activityUrlType.equals("url")) {
                    // The sortId is appended with "&", which assumes activityUrl already has a
                    // query part, e.g. "...?a=1" becomes "...?a=1&sortId=7".
                    OpenUrlEvent openUrlEvent = new OpenUrlEvent(activity.getClass(), activityUrl + "&sortId=" + sortId, "mine_custom");
                    openUrlEvent.setShowTitle(showTitle);
                    activity.getEventBus().post(openUrlEvent);
                }
                // The click is recorded whether or not a page opened.
                EventUtils.trackFragmentClassClick(fragment.getClass(), sortId + "");
            }
        });
        return viewGroup;
    }
}
