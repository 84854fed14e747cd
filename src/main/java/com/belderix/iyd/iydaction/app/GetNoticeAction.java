/*
 * Fetches the notice configuration from the server when a valid InitAdEvent arrives on a
 * background thread, and spreads the JSON reply into local storage. The success callback first
 * blanks four notice preference keys. It then stores the raw "adlist" string and replaces the AD
 * table from "ads" through saveAds. Finally it parses "notices" into NoticeItem objects, which
 * handlerNotice files under a key chosen by each item's position. A failed request runs an empty
 * callback, so all stored values stay as they were.
 */
package com.belderix.iyd.iydaction.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.event.d.InitAdEvent;
import com.belderix.iydcore.d.NoticeItem;
import com.belderix.iyddata.data.AdData;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.adutils.AdUtils;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.JsonUtils;
import com.belderix.iydtools.utils.NoticeUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNoticeAction extends BaseAction {

    public GetNoticeAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(InitAdEvent event) {
        if (!event.isValid()) {
            return;
        }

        mIydApp.getNetManager().request(NetConfig.NOTICE_URL, InitAdEvent.class, GetNoticeAction.class.getName(),
                null, new NetCallback() {

                    @Override
                    public void onFailure(int i, String s, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int code, Response response, String responMsg) {
                        // An empty reply returns before anything is cleared, so the previous
                        // notices and ads stay in force.
                        if (TextUtils.isEmpty(responMsg)) {
                            return;
                        }

                        // All four keys are cleared before parsing, so a position missing from the
                        // new reply ends up empty instead of keeping an old notice. If parsing
                        // throws later, the keys stay empty.
                        PrefUtils.putString(SPKey.ORDER_BUZU, "");
                        PrefUtils.putString(SPKey.WODE_CHONGZHI, "");
                        PrefUtils.putString(SPKey.TIP_ORDER_CONFIRM, "");
                        PrefUtils.putString(SPKey.TIP_ORDER_BALANCE_TOP, "");

                        try {
                            Log.e("GetNoticeAction", "onSuccess responMsg =" + responMsg);
                            JSONObject object = new JSONObject(responMsg);
                            // the splash's ad sources for the next start
                            AdUtils.saveString(mIydApp, "adlist", object.optString("adlist"));
                            // saveAds runs before the notices are read, so a reply with a bad or
                            // absent "notices" array still refreshes the ads. In that case
                            // getJSONArray throws and the catch below ends the handling with the
                            // keys blank.
                            saveAds(object.optJSONArray("ads"));
                            JSONArray jsonArray = object.getJSONArray("notices");
                            List<NoticeItem> noticeItemList = new ArrayList<NoticeItem>();
                            // Each entry's fields are read with optString, so a missing field
                            // becomes an empty string instead of aborting the loop.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemObject = jsonArray.getJSONObject(i);
                                NoticeItem noticeItem = new NoticeItem();
                                noticeItem.id = itemObject.optString("id");
                                noticeItem.name = itemObject.optString("name");
                                noticeItem.position = itemObject.optString("position");
                                noticeItem.info = itemObject.optString("info");
                                noticeItem.style = itemObject.optString("style");
                                noticeItemList.add(noticeItem);
                            }
                            handlerNotice(noticeItemList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /** The server's ad settings become the AD table (the ads of the splash, shelf and reader slots). */
    private void saveAds(JSONArray ads) throws Exception {
        // A missing "ads" key keeps the current table, while an empty array builds no models and
        // so clears it.
        if (ads == null) {
            return;
        }
        // Every model is converted before the table is touched, so a conversion that throws leaves
        // the old rows in place.
        AdModel[] models = new AdModel[ads.length()];
        for (int i = 0; i < ads.length(); i++) {
            models[i] = (AdModel) JsonUtils.fromJson(ads.getJSONObject(i).toString(), AdModel.class);
        }
        AdData adData = (AdData) ((IydVenusApp) mIydApp).getDataManager().getData(DataType.AD);
        // Deleting and then inserting replaces the whole table, and insertInTxData receives all
        // rows in one call.
        adData.deleteAllData();
        adData.insertInTxData(models);
    }

    private void handlerNotice(List<NoticeItem> noticeItemList) {
        if (noticeItemList == null) {
            return;
        }

        // Positions other than the four listed are skipped. When two notices share a position, the
        // later one in the array overwrites the earlier.
        for (NoticeItem noticeItem : noticeItemList) {
            String noticeJson = NoticeUtils.toJson(noticeItem);
            if ("order_buzu".equals(noticeItem.position)) {
                PrefUtils.putString(SPKey.ORDER_BUZU, noticeJson);
            } else if ("wode_chongzhi".equals(noticeItem.position)) {
                PrefUtils.putString(SPKey.WODE_CHONGZHI, noticeJson);
            } else if ("tip_order_confirm".equals(noticeItem.position)) {
                PrefUtils.putString(SPKey.TIP_ORDER_CONFIRM, noticeJson);
            } else if ("tip_order_balance_top".equals(noticeItem.position)) {
                PrefUtils.putString(SPKey.TIP_ORDER_BALANCE_TOP, noticeJson);
            }

        }
    }
}
