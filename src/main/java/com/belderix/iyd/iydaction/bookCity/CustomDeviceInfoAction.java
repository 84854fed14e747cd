/*
 * Uploads the device description from DeviceInfo.getDeviceInfo to NetConfig.DEVICE_INFO_URL. The
 * JSON string is gzip-compressed by compress, Base64-encoded with flag 2 and sent as the
 * "deviceInfo" form field with contentType "gzip". A stored user id can add a "receiver" field.
 * Both callback paths only log the status and the body or message.
 */
package com.belderix.iyd.iydaction.bookCity;

import android.content.Context;
import android.util.Log;

import com.belderix.iyd.device.DeviceInfo;
import com.belderix.iydcore.event.bookcity.CustomDeviceInfoEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.Base64Utils;
import com.belderix.iydtools.utils.IydLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.Response;

public class CustomDeviceInfoAction extends BaseAction {

    public CustomDeviceInfoAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(CustomDeviceInfoEvent event) {
        if (!event.isValid()) {
            return;
        }
        String jsonData = DeviceInfo.getDeviceInfo(mIydApp);
        byte[] zipData = compress(jsonData);
        IydLog.e("lff00555 CustomDeviceInfoAction:", "jsonData:" + jsonData);
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceInfo", Base64Utils.encodeToString(zipData, 2));
        map.put("contentType", "gzip");
        // Users whose numeric id is divisible by 5 get receiver=onlyIyd; for example, id 1234565
        // has remainder 0, while 1234567 has remainder 2 and gets no receiver field. Without a
        // stored id the field is never added.
        String userId = PrefUtils.getString(SPKey.USER_ID,null);
        if(userId!=null){
            Log.e("lf005588","前 userId="+userId+"余数="+Long.parseLong(userId)%5);
            if(Long.parseLong(userId)%5==0){
                map.put("receiver","onlyIyd");
                Log.e("lf005588","Action give not");
            }
        }

        // This log shows the Base64 of the uncompressed JSON, not the compressed bytes that are
        // actually sent.
        IydLog.e("lff00555 CustomDeviceInfoAction:", "deviceInfo:" + Base64Utils.encode(jsonData, 2));

        NetCallback netCallback = new NetCallback() {
            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                IydLog.i("lff00555 onFailure", "error:" + message + "statusCode:" + statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Response response, String body) {
                IydLog.i("lff00555 onSuccess", "s:" + body + "statusCode:" + statusCode);
            }
        };
        mIydApp.getHttpClient().post(NetConfig.DEVICE_INFO_URL, CustomDeviceInfoAction.class, "CustomDeviceInfo", map, netCallback);

    }

    /**
     * Returns null for null or empty input. The GZIP stream must be closed before toByteArray,
     * because closing writes the remaining deflated data and the trailer into out. After an
     * IOException, whatever bytes reached out so far are returned.
     */
    public static byte[] compress(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes("UTF-8"));
            gzip.close();
        } catch (IOException e) {
            IydLog.i("lff00555 gzip compress error:" + e);
        }
        return out.toByteArray();
    }

}
