/*
 * Signs a user in through the YunOS SSO client and reports the resulting auth code to the
 * listener. login() checks for SSO support and starts authorization. The platform answers through
 * onActivityResult, which forwards to the client, and the client then calls one of authListener's
 * methods. Every outcome fills the shared loginInfo and notifies the listener only when one is
 * set.
 */
package com.belderix.iyduser.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belderix.iydtools.ToastUtils;
import com.yunos.sdk.account.AccessToken;
import com.yunos.sdk.account.AuthError;
import com.yunos.sdk.account.SsoClient;

import java.util.HashMap;
import java.util.Map;

public class YunOsLoginHelper implements LoginPlatform {

	private SsoClient ssoClient = null;
	private boolean ssoSupported = false;
	private LoginResult loginInfo = new LoginResult();
	private LoginListener callback;
	private Activity activity;
	//yunos平台上申请的appId
	private String appId = "YOUR_YUNOS_APP_ID";

	public YunOsLoginHelper(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void login() {
		ssoSupported = SsoClient.isSsoSupport(activity);//判断是否支持支持，手机上没有安装被授权服务的话肯定返回false
		// appId and action are set before the support check, so failure results carry them too.
		loginInfo.appId = appId;
		loginInfo.action = "yunos.action";
		if (ssoSupported) {
			//第一个参数为Activity,第二个参数代表yunos平台上申请的appkey 等信息，第三个参数为扩展信息
			ssoClient = new SsoClient(activity, appId, null);
			boolean authorizeSso = ssoClient.authorizeSso(authListener, 10);//继续授权
			// A false return means authorization did not start; the user gets the same toast and
			// failure result as when SSO is unsupported.
			if (!authorizeSso) {
				loginInfo.success = false;
				loginInfo.description = "您的系统不支持YunOS授权！";
				ToastUtils.show((Application) activity.getApplicationContext(), loginInfo.description);
				if (callback != null) {
					callback.onLoginResult(loginInfo);
				}
			}

		} else {
			loginInfo.success = false;
			loginInfo.description = "您的系统不支持YunOS授权！";
			ToastUtils.show((Application) activity.getApplicationContext(), loginInfo.description);
			if (callback != null) {
				callback.onLoginResult(loginInfo);
			}
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void handleIntent(Intent intent) {

	}

	@Override
	public void setListener(LoginListener callback) {
		this.callback = callback;

	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // ssoClient stays null until login found SSO support, so results arriving before that,
		 // and results with null data, are dropped without notifying the listener.
		 if (ssoClient != null) {
			 if(data == null){
				 return;
			 }
	            ssoClient.authorizeCallBack(requestCode, resultCode, data);
	    }
	}

	/**
	 * Each callback overwrites success and description on the shared loginInfo before it notifies.
	 */
	private com.yunos.sdk.account.a_2 authListener = new com.yunos.sdk.account.a_2() {

		@Override
		public void a(AccessToken token) {
			System.out.println("authCode:" + token.getAuthCode());
			// Only the auth code is kept from the token; getLoginParams sends it as auth_code.
			loginInfo.authCode = token.getAuthCode();
			loginInfo.success = true;
			loginInfo.description = "YunOS Authorize Success！";
			if (callback != null) {
				callback.onLoginResult(loginInfo);
			}
		}

		@Override
		public void a(AuthError authError) {
			loginInfo.success = false;
			loginInfo.description = authError.toString();
			if (callback != null) {
				callback.onLoginResult(loginInfo);
			}
		}

		@Override
		public void onCancel() {
			loginInfo.success = false;
			loginInfo.description = "YunOs Authorize is been canceled!";
			if (callback != null) {
				callback.onLoginResult(loginInfo);
			}
		}

	};

	@Override
	public Map<String, String> getLoginParams(LoginResult loginResult) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", loginResult.action);
		params.put("auth_code", loginResult.authCode);
		return params;
	}

}
