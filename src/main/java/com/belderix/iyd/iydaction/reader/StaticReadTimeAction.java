/*
 * Adds each reported reading time to the total kept by ReadTimeUtils, tells listeners to refresh,
 * and reports the total to the server when it reaches the next entry of ReadTimeUtils.LEVELS above
 * the last level the server acknowledged. The acknowledged level is stored only when the server
 * replies with flag 1.
 */
package com.belderix.iyd.iydaction.reader;

import android.content.Context;

import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.RefreshReadTimeEvent;
import com.belderix.iydtools.event.StaticReadTimeEvent;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.ReadTimeUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class StaticReadTimeAction extends BaseAction {

    public StaticReadTimeAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(StaticReadTimeEvent event) {
        if(!event.isValid()){
            return;
        }

        // The handler does anything at all only when IydLog.isDebug() is true; otherwise no time
        // is added and no event is posted.
        if (!IydLog.isDebug()) {
            return;
        }

        // Negative times are rejected with a false result; zero is accepted and adds nothing.
        if (event.readTime < 0) {
            mEventBus.post(new StaticReadTimeEvent(false));
            return;
        }

        ReadTimeUtils.addReadTime(event.readTime);

        // This is posted after addReadTime, so listeners read the updated total.
        mEventBus.post(new RefreshReadTimeEvent());

        mEventBus.post(new StaticReadTimeEvent(true));

        long readTime = ReadTimeUtils.getReadTime();
        long readTimeLevel = ReadTimeUtils.getReadTimeLevel();

        IydLog.e("SRTA", "StaticReadTimeAction readTime=" + readTime + " readTimeLevel=" + readTimeLevel);

        // Once the last level has been acknowledged there is nothing more to report.
        if (readTimeLevel == ReadTimeUtils.LEVELS[ReadTimeUtils.LEVELS.length - 1]) {
            return;
        }

        // Picks the first level strictly above the acknowledged one. For example, if the
        // acknowledged level equals LEVELS[1], the target is LEVELS[2]; if no entry is larger, the
        // target stays LEVELS[0].
        long dstLevel = ReadTimeUtils.LEVELS[0];
        for (int i = 0; i < ReadTimeUtils.LEVELS.length; i++) {
            if (readTimeLevel < ReadTimeUtils.LEVELS[i]) {
                dstLevel = ReadTimeUtils.LEVELS[i];
                break;
            }
        }
        IydLog.e("SRTA", "StaticReadTimeAction dstLevel=" + dstLevel);
        // The report is sent only once the total reaches the target; a failed request keeps the
        // old level, so the next event tries again.
        if (readTime >= dstLevel) {
            notifyServer(dstLevel, readTime);
        }
    }

    public void notifyServer(final long dstLevel, final long readTime) {
        IydLog.e("SRTA", "notifyServer  dstLevel=" + dstLevel + " readTime=" + readTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("time", "" + readTime);
        mIydApp.getNetManager().request(NetConfig.READ_TIME_URL, StaticReadTimeAction.class, StaticReadTimeAction.class.getName(), params, new NetCallback() {
            @Override
            public void onFailure(int statusCode, String error, Throwable tr) {
                IydLog.e("SRTA", "StaticReadTimeAction onFailure =" + statusCode + " error=" + error);
            }

            @Override
            public void onSuccess(int statusCode, Response response, String s) {
                try {
                    IydLog.e("SRTA", "StaticReadTimeAction s=" + s);
                    JSONObject jsonObject = new JSONObject(s);
                    int state = jsonObject.optInt("flag");
                    if (state == 1) {
                        // The target level is stored, not the total, so a total that jumps past
                        // several levels advances one level per successful report.
                        ReadTimeUtils.setReadTimeLevel(dstLevel);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
