package cn.velvinor.block.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velvinor.block.core.ItemViewFactory;

import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseActivity;
import com.garlanor.reader.mamabidu.R;

import org.json.JSONObject;

/**
 * The user's row of the "Mine" tab: the nick name and id of the signed-in user, or the login
 * prompt.
 */
public class MineUserInfoItem implements ItemViewFactory {

    public MineUserInfoItem(JSONObject js) {
    }

    /**
     * Builds a new row on every call; the constructor's JSON is not used. The id line is shown
     * whether or not the user is signed in, and it formats an empty string when no id is stored.
     */
    public View createView(IydBaseActivity activity, Object tag, String style, boolean isLast) {
        View viewGroup = LayoutInflater.from(activity).inflate(R.layout.layout_mine_my_frame_style, null);
        TextView nameText = (TextView) viewGroup.findViewById(R.id.mine_item_text);
        TextView idText = (TextView) viewGroup.findViewById(R.id.mine_item_text2);
        // The nick name is read only while IS_LOGIN_USER is true. A signed-in user with no stored
        // nick name gets empty text, not the login prompt.
        if (PrefUtils.getBoolean(SPKey.IS_LOGIN_USER, false)) {
            nameText.setText(PrefUtils.getString(SPKey.USER_NICK_NAME, ""));
        } else {
            nameText.setText(R.string.str_mine_not_login);
        }
        idText.setText(activity.getString(R.string.str_mine_user_id, PrefUtils.getString(SPKey.USER_ID, "")));
        idText.setVisibility(View.VISIBLE);
        return viewGroup;
    }
}
