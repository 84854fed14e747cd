package cn.velvinor.block.mine;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvinor.block.core.ItemViewFactory;
import cn.velvinor.maintab.TLMineFragment;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.event.page.MinePageEvent;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sorting goes by orderNum, while equality goes by sortId and myPageName.
 */
public class MineMyPageItem implements ItemViewFactory, Comparable {
    String activityUrlType;
    String describe;
    String iconUrl;
    /**
     * Page ids that get the red side text and the integral dot, and that need a login before
     * opening.
     */
    private int[] integralPageIds = new int[]{124, 158};
    /**
     * Page ids that get the member side text and the member dot.
     */
    private int[] memberPageIds = new int[]{127, 159, 164, 170, 171};
    String myPageName;
    String myPageUrl;
    int myPageId;
    int orderNum;
    boolean showTitle;
    int sortId;
    int status;
    String title;

    public MineMyPageItem(JSONObject js) {
        load(js);
    }

    public int compareTo(Object obj) {
        return compareOrder((MineMyPageItem) obj);
    }

    public void load(JSONObject js) {
        sortId = js.optInt("sortId");
        title = js.optString("title");
        if (TextUtils.isEmpty(title)) {
            title = js.optString("sortName");
        }
        status = js.optInt("status");
        orderNum = js.optInt("orderNum");
        // Unlike title, the fields below are read from "properties", which must be present.
        JSONObject p = js.optJSONObject("properties");
        myPageName = p.optString("myPageName");
        myPageId = p.optInt("myPageId");
        describe = p.optString("describe");
        iconUrl = p.optString("picAddress");
        myPageUrl = p.optString("myPageUrl");
        activityUrlType = p.optString("myPageUrlType");
        showTitle = p.optInt("showTitle") != 0;
    }

    /**
     * Only "my_frame_style" builds a row; "getInfosync" maps to 1, which has no case here, so it
     * returns null just like unknown styles.
     */
    public View createView(IydBaseActivity activity, Object tag, String style, boolean isLast) {
        int styleInt = -1;
        switch (style) {
            case "getInfosync":
                styleInt = 1;
                break;
            case "my_frame_style":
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
        final TLMineFragment fragment = (TLMineFragment) tag;
        View viewGroup = LayoutInflater.from(activity).inflate(R.layout.layout_mine_my_frame_style, null);
        LinearLayout my_frame_style = (LinearLayout) viewGroup.findViewById(R.id.mine_item);
        TextView my_frame_style_text = (TextView) viewGroup.findViewById(R.id.mine_item_text);
        TextView my_frame_style_text2 = (TextView) viewGroup.findViewById(R.id.mine_item_text2);
        ImageView my_frame_style_img = (ImageView) viewGroup.findViewById(R.id.mine_item_img);
        final ImageView my_frame_style_dot = (ImageView) viewGroup.findViewById(R.id.mine_item_dot);
        View my_frame_style_line_divide = viewGroup.findViewById(R.id.mine_item_line_divide);
        View my_frame_style_divide = viewGroup.findViewById(R.id.mine_item_divide);
        // Member rows have priority; an id in both lists would never reach the integral branch.
        if (containsId(myPageId, memberPageIds)) {
            String subText = PrefUtils.getString(SPKey.USER_SUBTEXT, "享更多特权");
            my_frame_style_text2.setVisibility(View.VISIBLE);
            my_frame_style_text2.setText(subText);
            // The fragment keeps these views so it can update the text and dot after the row is
            // built.
            fragment.memberSubText = my_frame_style_text2;
            fragment.memberDot = my_frame_style_dot;
            // The dot shows until the first click turns the flag off; it defaults to on.
            if (PrefUtils.getBoolean(SPKey.MINE_MEMBER_DOT, true)) {
                my_frame_style_dot.setVisibility(View.VISIBLE);
            }
        } else if (containsId(myPageId, integralPageIds)) {
            my_frame_style_text2.setVisibility(View.VISIBLE);
            my_frame_style_text2.setTextColor(Color.parseColor("#FF0000"));
            fragment.integralDot = my_frame_style_dot;
            fragment.integralText = my_frame_style_text2;
            if (PrefUtils.getBoolean(SPKey.MINE_INTEGRAL_DOT, true)) {
                fragment.integralDot.setVisibility(View.VISIBLE);
            }
        }
        my_frame_style_text.setText(title);
        IydBaseApplication application = activity.getApp();
        application.imageLoader.displayImage(iconUrl, my_frame_style_img, application.displayOptions);
        if (isLast) {
            my_frame_style_divide.setVisibility(View.VISIBLE);
            my_frame_style_line_divide.setVisibility(View.GONE);
        } else {
            my_frame_style_divide.setVisibility(View.GONE);
            my_frame_style_line_divide.setVisibility(View.VISIBLE);
        }
        my_frame_style.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dot is hidden on every click, but the flags below are saved only for member
                // or integral ids.
                my_frame_style_dot.setVisibility(View.GONE);
                if (containsId(myPageId, integralPageIds)) {
                    if (PrefUtils.getBoolean(SPKey.MINE_INTEGRAL_DOT, true)) {
                        PrefUtils.putBoolean(SPKey.MINE_INTEGRAL_DOT, false);
                    }
                }
                if (containsId(myPageId, memberPageIds)) {
                    if (PrefUtils.getBoolean(SPKey.MINE_MEMBER_DOT, true)) {
                        PrefUtils.putBoolean(SPKey.MINE_MEMBER_DOT, false);
                    }
                }
                if (activityUrlType.equals("url")) {
                    // With logging on, swap the URL's host for the configured server host
                    if (IydLog.on()) {
                        try {
                            IydLog.i("MINE_HOST00000", myPageUrl);
                            URL host = new URL(myPageUrl);
                            // A port after the host stays in the kept part, e.g. ":8080/p".
                            int pathStart = myPageUrl.indexOf(host.getHost()) + host.getHost().length();
                            myPageUrl = NetConfig.serverHost + myPageUrl.substring(pathStart);
                            IydLog.i("MINE_HOST2222", myPageUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                    if (containsId(myPageId, integralPageIds)) {
                        // Without a login, the user goes to login with this URL as the redirect
                        // and the click is not recorded.
                        if (!PrefUtils.getBoolean(SPKey.IS_LOGIN_USER, false)) {
                            com.belderix.iydcore.event.login.LoginEvent waitLoginEvent = new com.belderix.iydcore.event.login.LoginEvent(activity.getClass());
                            waitLoginEvent.redirectUrl = myPageUrl;
                            activity.getEventBus().post(waitLoginEvent);
                            return;
                        }
                    }
                    OpenUrlEvent opEvent = new OpenUrlEvent(activity.getClass(), myPageUrl, "mine_custom");
                    opEvent.setShowTitle(showTitle);
                    activity.getEventBus().post(opEvent);
                } else if (myPageId == 123) {
                    activity.getEventBus().post(new MinePageEvent(activity.getClass()));
                }
                EventUtils.trackFragmentClassClick(fragment.getClass(), sortId + "");
            }
        });
        return viewGroup;
    }

    /**
     * Consistent with equals, since equal items share a sortId.
     */
    public int hashCode() {
        return sortId;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MineMyPageItem)) {
            return false;
        }
        MineMyPageItem item = (MineMyPageItem) obj;
        return sortId == item.sortId && myPageName.equals(item.myPageName);
    }

    /**
     * Never returns 0, so items with equal orderNum have no fixed order.
     */
    public int compareOrder(MineMyPageItem item) {
        return item.orderNum >= orderNum ? 1 : -1;
    }

    /**
     * A linear scan, which is enough for these short lists.
     */
    private boolean containsId(int id, int[] ids) {
        boolean match = false;
        int length = ids.length;
        int index = 0;
        while (index < length) {
            if (id == ids[index]) {
                match = true;
                break;
            }
            index++;
        }
        return match;
    }
}
