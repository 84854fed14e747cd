/*
 * Handles the callbacks the WeChat Open SDK routes into the app and closes after each one. Intents
 * from onCreate and onNewIntent go through an IWXAPI built for the configured app id. The SDK then
 * calls onReq for file-open requests, which are posted as a WxOpenFileEvent on the inherited
 * mEvent, and onResp for login and share results, which are sent out as broadcasts.
 */
package com.velvinor.reader.BeldeRix.daquan.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.velvinor.share.ShareManager;
import com.velvinor.reader.BeldeRix.R;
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

/**
 * 这个类主要处理微信的回调和回掉通知
 *
 */
public class WXEntryActivity extends IydBaseActivity implements IWXAPIEventHandler {

	/**
	 * 微信开放平台接口
	 */
	private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);

        // The false argument turns off the SDK's signature check. The instance is kept in api so
        // that onNewIntent can reuse it.
        api = WXAPIFactory.createWXAPI(getApplicationContext(),AppConstants.getWxAppId(),false);
        api.handleIntent(this.getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent first means getIntent() reflects the callback now being handled
        // when this existing instance is reused.
        this.setIntent(intent);
        api.handleIntent(intent,this);
    }


    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                try {
                    ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                    // If the shared media is not an app-extend object, the cast throws and the
                    // catch swallows it, so no event is posted, though finish() still runs.
                    WXAppExtendObject obj = (WXAppExtendObject) showReq.message.mediaObject;
                    String nonReaderFilePath = obj.filePath;
                    String extInfo = obj.extInfo;
                    WxOpenFileEvent event = new WxOpenFileEvent(nonReaderFilePath,extInfo);
                    mEvent.post(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        finish();
    }

	@Override
	public void onResp(BaseResp resp) {
        Log.e("WxEntryActivity","onResp 11111");

		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// 微信第三方登录回调
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			Intent intent = new Intent();
			if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
				// 验证成功
				intent.putExtra("isGetCodeSuccess", true);
				intent.putExtra("code", authResp.code);
				intent.putExtra("state", authResp.state);
			} else {
				// 验证失败
				intent.putExtra("isGetCodeSuccess", false);
				intent.putExtra("state", authResp.state);

			}
			// 广播通知微信要登录的activity
			intent.setAction("cn.velvinor.login.aciton");
			// Limiting delivery to this app's own package means only its own receivers see the
			// auth code.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);

		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
            Log.e("WxEntryActivity","onResp 222222222");

            // 微信分享回调
            Intent intent = new Intent();
            intent.setAction(ShareManager.ACTION_SHARE_RESULT);
            Bundle bundle = new Bundle();

            Log.e("WxEntryActivity","onResp type = "+resp.getType());
            Log.e("WxEntryActivity","onResp errCode = "+resp.errCode);


            // Receivers read the result under the keys type and errCode. A share that does not
            // complete arrives with an errCode other than ERR_OK.
            bundle.putInt("type",resp.getType());
            bundle.putInt("errCode",resp.errCode);
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }

		// Reached for every response type, so a type that matches neither branch still closes the
		// activity without sending a broadcast.
		finish();

	}

}
