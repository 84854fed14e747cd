/*
 * Acts as the WeChat SDK entry point for this package. Every intent it receives, at creation or
 * later, goes through the IWXAPI, which calls back onReq or onResp here. A message opened from
 * WeChat becomes a posted WxAppMessageEvent. Authorization and share responses become broadcasts,
 * and each callback ends by finishing the activity.
 */
package com.garlanor.reader.mamabidu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.velvinor.share.ShareManager;
import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.event.wechat.WxAppMessageEvent;
import com.belderix.iydtools.AppConfig;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.utils.IydLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends IydBaseActivity implements IWXAPIEventHandler {

    /**
     * Assigned once in onCreate and reused by onNewIntent. The lifecycle guarantees that onCreate
     * has already run, so the field is non-null there.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);

        api = WXAPIFactory.createWXAPI(getApplicationContext(), AppConfig.getWechatAppId(), false);
        // Reads the WeChat data in the launching intent and calls onReq or onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent instead of the original launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                try {
                    WXMediaMessage message = ((ShowMessageFromWX.Req) baseReq).message;
                    // Any request of this type that does not carry a WXAppExtendObject fails the
                    // cast. That exception, or a null message, is caught and printed, and nothing
                    // is posted.
                    WXAppExtendObject appExtendObject = (WXAppExtendObject) message.mediaObject;
                    String filePath = appExtendObject.filePath;
                    String extInfo = appExtendObject.extInfo;
                    WxAppMessageEvent event = new WxAppMessageEvent(filePath, extInfo);
                    mEvent.post(event);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Closes the activity for every request, whether it was handled or skipped.
        finish();

    }

    @Override
    public void onResp(BaseResp baseResp) {
    	IydLog.e("tag0022 errCode="+baseResp.errCode+"  resp="+baseResp.errStr);
    	Log.e("WxEntryActivity", "onResp 11111");
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            Intent intent = new Intent();
            // The code extra is added only when errCode equals ERR_OK. Failures carry just the
            // false flag and the state, so listeners should read isGetCodeSuccess first.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                intent.putExtra("isGetCodeSuccess", true);
                intent.putExtra("code", resp.code);
                intent.putExtra("state", resp.state);

            } else {
                intent.putExtra("isGetCodeSuccess", false);
                intent.putExtra("state", resp.state);
            }
            intent.setAction("cn.velvinor.login.aciton");
            // Only receivers in this application's package get the login result.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH + 1) {
        	Log.e("WxEntryActivity", "onResp 222222222");
            Intent intent = new Intent();
            intent.setAction(ShareManager.ACTION_WECHAT_SHARE_RESULT);
            Bundle bundle = new Bundle();
            Log.e("WxEntryActivity", "onResp type = "+baseResp.getType());
            Log.e("WxEntryActivity", "onResp errCode = "+baseResp.errCode);
            bundle.putInt("type", baseResp.getType());
            bundle.putInt("errCode", baseResp.errCode);
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
        // Other response types send nothing, yet the activity is still finished.
        finish();
    }
}
