package com.belderix.iyd.iydaction.reader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.velvinor.share.ShareReadActivity;

import com.belderix.iydcore.dao.share.ShareContent;
import com.belderix.iydcore.event.share.ShowShareEvent;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.OpenActivityEvent;
import com.belderix.iydtools.share.data.QQShareData;
import com.belderix.iydtools.share.data.QzoneShareData;
import com.belderix.iydtools.share.data.ShareData;
import com.belderix.iydtools.share.data.SinaShareData;
import com.belderix.iydtools.share.data.WeChatShareData;
import com.belderix.iydtools.utils.JsonUtils;

/**
 * Turns a ShowShareEvent into a request to open the share panel over the screen that asked: each
 * channel's payload goes to the panel as JSON under the channel's name (the one WeChat payload
 * serves both WeChat chat and timeline), the first image as the cover.
 */
public class ShowShareAction extends BaseAction {

    public ShowShareAction(Context iydApp) {
        super(iydApp);
    }

    public void onEventMainThread(ShowShareEvent event) {
        ShareContent content = event.shareContent;
        // Without content, nothing opens.
        if (content == null) return;

        Intent intent = new Intent();
        intent.setClass(mIydApp, ShareReadActivity.class);
        // A later payload of the same channel replaces an earlier one. Payloads of other types add
        // no channel, but can still give the cover.
        for (ShareData data : content.shareDataList) {
            String json = JsonUtils.toJson(data);
            if (data instanceof SinaShareData) {
                intent.putExtra("WeiBo", json);
            } else if (data instanceof WeChatShareData) {
                intent.putExtra("WeChat", json);
                intent.putExtra("WechatFriends", json);
            } else if (data instanceof QQShareData) {
                intent.putExtra("QQ", json);
            } else if (data instanceof QzoneShareData) {
                intent.putExtra("Qzone", json);
            }
            // The cover is the first non-empty image in list order; later images never replace it.
            if (!intent.hasExtra("bookCoverUrl") && !TextUtils.isEmpty(data.getImgUrl())) {
                intent.putExtra("bookCoverUrl", data.getImgUrl());
            }
        }
        intent.putExtra("subject", content.subject);
        // a page's share gives its id (and column) as id and actionId, the app's own a bookId
        intent.putExtra("id", content.bookId != null ? content.bookId : content.id);
        intent.putExtra("actionId", content.actionId);
        mEventBus.post(new OpenActivityEvent(event.activityClass, intent));
    }
}
