/*
 * On the main thread, forwards the sync event wrapped in a ShowMessageEvent onto the bus, unless
 * the channel is "HaiWai", the event is invalid, the wrapped event's class is locked, or no
 * network is available.
 */
package com.belderix.iyd.iydaction.sync;

import android.content.Context;
import android.util.Log;

import com.belderix.iydcore.event.sync.ShowMessageEvent;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.utils.IydLog;

public class SyncMasterAction extends BaseAction {

    public SyncMasterAction(Context context) {
        super(context);
    }

    public void onEventMainThread(ShowMessageEvent event) {
        //首先判断渠道，海外渠道不处理
        if ("HaiWai".equals(IydLog.getChannel())) {
            return;
        }
        if(!event.isValid()){
            return;
        }

        if (event.syncEvent == null) {
            // A valid event with a null syncEvent throws instead of being skipped.
            throw new RuntimeException("同步事件为NULL");
        }

		/*
         * 需要抛的事件被锁住就不需要抛
		 */
        if (mIydApp.isEventLocked(event.syncEvent.getClass())) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(mIydApp)) {
            Log.d("jorin", "event.syncEvent :" + event.syncEvent.getDescription());
            mEventBus.post(event.syncEvent);
        } else {
            // Without a network the event is dropped, not queued for later.
            return;
        }
    }
}
