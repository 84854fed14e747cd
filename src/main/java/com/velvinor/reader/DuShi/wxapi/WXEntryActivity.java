/*
 * Bridges WeChat Open SDK callbacks into the app and then finishes. Each delivered Intent goes to
 * an IWXAPI keyed by the configured app id, which calls back onReq or onResp on this activity. A
 * file opened from WeChat is posted as a WxOpenFileEvent carrying its path and extra info. Login
 * and share outcomes are broadcast as Intents.
 */
package com.velvinor.reader.DuShi.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.velvinor.share.ShareManager;
import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.event.share.WxOpenFileEvent;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.AppConstants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends IydBaseActivity implements IWXAPIEventHandler {

    /**
     * 微信开放平台接口
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);

        api = WXAPIFactory.createWXAPI(getApplicationContext(), AppConstants.getWxAppId(), false);
        // The activity passes itself as handler, so the SDK's parsing of the launch intent ends in
        // onReq or onResp below.
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                try {
                    // A ClassCastException or NullPointerException from these casts and field
                    // reads, for instance when the media object is another message type, is caught
                    // below and leaves the event unposted.
                    ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                    WXAppExtendObject appExtendObject = (WXAppExtendObject) showReq.message.mediaObject;
                    String nonReaderFilePath = appExtendObject.filePath;
                    String extInfo = appExtendObject.extInfo;
                    WxOpenFileEvent event = new WxOpenFileEvent(nonReaderFilePath,extInfo);
                    mEvent.post(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Runs for every request type, including ones the switch ignores, so the activity never
        // lingers after a request.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("WxEntryActivity", "onResp 11111");
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp sendAuth = (SendAuth.Resp) resp;
            Intent sendAuthIntent = new Intent();
            int i = sendAuth.errCode;
            // Only ERR_OK counts as success. Any other code, such as a denied or cancelled login,
            // sends isGetCodeSuccess false with state but no code.
            if (i == BaseResp.ErrCode.ERR_OK) {
                sendAuthIntent.putExtra("isGetCodeSuccess", true);
                sendAuthIntent.putExtra("code", sendAuth.code);
                sendAuthIntent.putExtra("state", sendAuth.state);
            } else {
                sendAuthIntent.putExtra("isGetCodeSuccess", false);
                sendAuthIntent.putExtra("state", sendAuth.state);
            }
            // Login receivers must register this exact action string, character for character.
            String ACTION_LOGIN_RESULT = "cn.velvinor.login.aciton";
            sendAuthIntent.setAction(ACTION_LOGIN_RESULT);
            sendAuthIntent.setPackage(getPackageName());
            sendBroadcast(sendAuthIntent);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){

            Log.e("WxEntryActivity","onResp 222222222");
            Intent sendMessageIntent = new Intent();
            sendMessageIntent.setAction(ShareManager.ACTION_SHARE_RESULT);
            Bundle bundle = new Bundle();
            Log.e("WxEntryActivity","onResp type = "+resp.getType());
            Log.e("WxEntryActivity","onResp errCode = "+resp.errCode);

            // In this branch type is always COMMAND_SENDMESSAGE_TO_WX. Receivers test errCode to
            // tell a completed share from one that did not complete.
            bundle.putInt("type",resp.getType());
            bundle.putInt("errCode",resp.errCode);
            sendMessageIntent.putExtras(bundle);
            sendBroadcast(sendMessageIntent);
        }

        // Any other response type falls through to here with no broadcast, and the activity still
        // closes.
        finish();
    }
}
