/*
 * Answers ad lookups on background-thread events by reading the cached ad list from the
 * application's data manager and posting matches back on the event bus. The first handler maps a
 * named screen slot to stored ad positions and posts each hit as a new AdReceiveEvent. When
 * nothing matched, it posts an empty event tagged 2 instead. The second handler groups cached ads
 * by numeric position for each requested type and posts one RequestAdsEvent tagged 1. Both
 * handlers ignore events whose isRequest() is false.
 */
package com.belderix.iyd.iydaction.adAction;

import android.content.Context;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.event.ad.RequestAdsEvent;
import com.belderix.iyddata.data.AdData;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.AdReceiveEvent;
import com.belderix.iydtools.utils.IydLog;

import java.util.ArrayList;
import java.util.List;

public class AdReceiveDataAction extends BaseAction {

    public AdReceiveDataAction(Context context) {
        super(context);
    }

    /**
     * Matching walks the list in stored order, and for most actions the first model with the
     * paired position wins and the loop stops. For example, action "reader_chaping" posts the
     * first "ReaderInterstitial" model. Depending on the slot, the posted event carries either the
     * request's action or the position name.
     */
    public void onEventBackgroundThread(AdReceiveEvent event) {
        if (!event.isRequest()) {
            return;
        }
        // Stays null unless some slot matched, and it decides whether the empty fallback event is
        // posted after the loop.
        AdModel adModel = null;
        // Any exception from the lookup or a post is printed and swallowed, so the fallback check
        // below still runs.
        try {
            AdData adData = (AdData) ((IydVenusApp) mIydApp).getDataManager().getData(DataType.AD);
            if (adData != null) {
                List<AdModel> adModelList = adData.queryData();

                for (int i = 0; i < adModelList.size(); i++) {
                    AdModel model = adModelList.get(i);

                    // A matched model counts as found even if posting it fails
                    if ("ReaderBottom".equals(event.action) && "ReaderBottom".equals(model.getPosition())) {
                        adModel = model;
                        mEventBus.post(new AdReceiveEvent(event.action, model));
                        break;
                    }

                    if ("reader_chaping".equals(event.action) && "ReaderInterstitial".equals(model.getPosition())) {
                        adModel = model;
                        mEventBus.post(new AdReceiveEvent(event.action, model));
                        break;
                    }

                    // The bookshelf request collects two slots at once, so it keeps scanning
                    // instead of breaking. Every "bookshelf_top" and "ShelfBottom" model is posted
                    // under its own position name, and a non-matching model skips the remaining
                    // checks.
                    if ("bookshelf_top_footer".equals(event.action)) {
                        if ("bookshelf_top".equals(model.getPosition())) {
                            adModel = model;
                            mEventBus.post(new AdReceiveEvent("bookshelf_top", model));
                        } else if ("ShelfBottom".equals(model.getPosition())) {
                            adModel = model;
                            mEventBus.post(new AdReceiveEvent("ShelfBottom", model));
                        }
                        continue;
                    }

                    if ("yulei_jingxuan".equals(event.action) && "JingXuanBanner".equals(model.getPosition())) {
                        adModel = model;
                        mEventBus.post(new AdReceiveEvent("JingXuanBanner", model));
                        break;
                    }
                    if ("yulei_game".equals(event.action) && "GameBanner".equals(model.getPosition())) {
                        adModel = model;
                        mEventBus.post(new AdReceiveEvent("GameBanner", model));
                        break;
                    }
                    if ("yulei_application".equals(event.action) && "ApplicationBanner".equals(model.getPosition())) {
                        adModel = model;
                        mEventBus.post(new AdReceiveEvent("ApplicationBanner", model));
                        break;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        IydLog.i("wwwwwwww", "event.object3333311333ReceiveData=" + adModel);
        // With no match, listeners get an event with no action or model, marked by tag 2, rather
        // than nothing.
        if (adModel == null) {
            IydLog.i("wwwwwwww", "event.object3333322333ReceiveData=" + adModel);
            AdReceiveEvent adReceiveEvent = new AdReceiveEvent();
            adReceiveEvent.tag = 2;
            mEventBus.post(adReceiveEvent);
            IydLog.i("wwwwwwww", "event.object3333443333ReceiveData=" + adModel);
        }
    }

    /**
     * Answers a screen's request with the cached ads of each asked type: those whose position is
     * the type's number (the splash asks for 8).
     */
    public void onEventBackgroundThread(RequestAdsEvent event) {
        if (!event.isRequest()) {
            return;
        }
        // The result reuses the request's target class and types so the asker can recognise its
        // reply.
        RequestAdsEvent result = new RequestAdsEvent(event.targetClass, event.types);
        List<AdModel> models = ((AdData) ((IydVenusApp) mIydApp).getDataManager().getData(DataType.AD)).queryData();
        // Each requested type gets its own list, empty when no cached ad has that position. With
        // types {8} and cached positions "8", "3", "8", adsByType maps 8 to the two "8" models.
        for (int type : event.types) {
            List<AdModel> list = new ArrayList<AdModel>();
            for (AdModel model : models) {
                // Positions are stored as strings, so the numeric type is compared by its decimal
                // text.
                if (String.valueOf(type).equals(model.getPosition())) {
                    list.add(model);
                }
            }
            result.adsByType.put(type, list);
        }
        // Tag 1 marks a filled reply, as opposed to the tag 2 empty fallback of the other handler.
        result.tag = 1;
        mEventBus.post(result);
    }
}
