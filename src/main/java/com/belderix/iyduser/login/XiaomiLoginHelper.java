/*
 * Signs a user in through the Xiaomi OAuth SDK in three asynchronous steps and reports one
 * LoginResult to the registered listener. login() requests an access token, and runAsync waits for
 * it off the main thread. On success, requestProfile and requestOpenId each call an open API
 * signed with the token's MAC key and algorithm. The profile task fills nickname and avatar URL,
 * and the openId task fills openId and action and is the only one that reports success. A missing
 * result at any step reports success false, every task writes into the same loginInfo object, and
 * the static currentTask keeps the task started last so it can be cancelled.
 */
package com.belderix.iyduser.login;

import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.AsyncTask;

import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.ThirdPartyKeys;
import com.belderix.iydtools.utils.IydLog;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiLoginHelper implements LoginPlatform {
	
	/**
	 * Read once when the class loads; the same id goes to the token request and both open-API
	 * calls, and is stored as a string in loginInfo.appId.
	 */
	public static final Long appId = ThirdPartyKeys.getPushAppId();
	private LoginListener callback;
	XiaomiOAuthResults oauthResults;
	/**
	 * A single result object shared by every task of a login; its fields are filled step by step
	 * before the listener gets it, so a later login on the same helper starts with the earlier
	 * values.
	 */
	private LoginResult loginInfo = new LoginResult();
	XiaomiOAuthFuture<String> profileFuture;
	XiaomiOAuthFuture<String> openIdFuture;
	private IydBaseActivity activity;
	/**
	 * Static, so it holds only the task started last by any instance; each new step overwrites it,
	 * and cancelCurrentTask reaches only that task.
	 */
	private static AsyncTask currentTask;
	
	public XiaomiLoginHelper(IydBaseActivity activity) {
		this.activity = activity;
	}

    @Override
	public void login() {
		// startGetAccessToken returns a future at once; the blocking wait on it is left to
		// runAsync, which calls getResult off the main thread.
		XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
				.setAppId(appId)
				.setRedirectUrl("https://www.baidu.com")
				.setScope(getScopes()) 
				.startGetAccessToken(activity);
		
		this.runAsync(future);
		
    }

    @Override
	public boolean isAvailable() {
        return false;
    }

    @Override
	public void setListener(LoginListener callback) {
    	this.callback = callback;
    }

    @Override
	public void handleIntent(Intent intent) {
    	
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    }

	private int[] getScopes() {
        int scope[] = new int[2];
        scope[0] = 1;
        scope[1] = 3;
        return scope;
    }

	@Override
	public Map<String, String> getLoginParams(LoginResult loginResult) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", loginResult.action);
		params.put("app_key", loginResult.appId);
		params.put("access_token", loginResult.accessToken);
		params.put("expire_in", loginResult.expiresIn);
		params.put("open_id", loginResult.openId);
		params.put("nick_name", loginResult.nickname);
		params.put("figure_url", loginResult.figureUrl);
		return params;
	}

    /**
     * Generic so one task body can wait on any future, but onPostExecute copies token fields only
     * when the result is an XiaomiOAuthResults; login() is its only caller here.
     */
    private <V> void runAsync(final XiaomiOAuthFuture<V> future) {
		
    	currentTask = new AsyncTask<Void, Void, V>() {
			// Keeps the exception caught in the background so onPostExecute, on the main thread,
			// can tell an error apart from a plain null result.
			Exception e;
			@Override
			protected V doInBackground(Void... arg0) {
				try {
					return future.getResult();
				} catch (IOException e) {
					this.e = e;
				} catch (OperationCanceledException e) {
					this.e = e;
				} catch (XMAuthericationException e) {
					this.e = e;
				}
				// A null return with e set means one of the caught exceptions; with e still null
				// it means getResult itself gave null.
				return null;
			}

			@Override
			protected void onPreExecute() {
				activity.showLoadingDialog("正在加载，请稍候...", true);
			}

			@Override
			protected void onPostExecute(V result) {
				if (result != null) {
					if (result instanceof XiaomiOAuthResults) {
						// oauthResults has to be set before the two follow-up requests, because
						// both read its token, MAC key and algorithm.
						oauthResults = (XiaomiOAuthResults) result;
						loginInfo.accessToken = oauthResults.getAccessToken();
						loginInfo.expiresIn =  oauthResults.getExpiresIn();
						loginInfo.appId = String.valueOf(appId);
					}
					IydLog.d("xxll", oauthResults.toString());
					// Both follow-up tasks start here; only the openId task reports success, and
					// it does not wait for the profile task to finish.
					requestProfile();
					requestOpenId();
    			} else if (e != null) {
					loginInfo.success = false;
					callback.onLoginResult(loginInfo);
					IydLog.d("xxll", e.toString());
				} else {
    				// With neither a result nor an exception, failure is posted through the main
    				// handler, and the listener gets success false with whatever fields were
    				// already set.
    				activity.getMainHandler().post(new Runnable() {
						
						@Override
						public void run() {
							loginInfo.success = false;
							callback.onLoginResult(loginInfo);
						}
					});
				}
				
			}
			
		}.execute();
    }

	
	private void requestOpenId() {
		// Calls the /user/openidV2 open API; the returned future is kept in a field so the
		// background task can read it.
		openIdFuture = new XiaomiOAuthorize().callOpenApi(activity, appId,
                "/user/openidV2", oauthResults.getAccessToken(), oauthResults.getMacKey(), oauthResults.getMacAlgorithm());
		
		currentTask = new AsyncTask<Void, Void, String>() {
			String openId = null;
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Blocks this background thread; on any caught exception openId stays null,
					// and onPostExecute then reports failure.
					openId = openIdFuture.getResult();
					IydLog.d("xxll333", openId);
				} catch (OperationCanceledException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XMAuthericationException e) {
					e.printStackTrace();
				}
				return openId;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					JSONObject jsonOpenId;
					try {
						// Expects the id at data.openId; a missing key or a body that is not JSON
						// throws JSONException, which reports failure.
						jsonOpenId = new JSONObject(result).getJSONObject("data");
						IydLog.d("xxll5555", jsonOpenId.toString());
						loginInfo.openId = jsonOpenId.getString("openId");
						// This action becomes the type parameter in getLoginParams.
						loginInfo.action = "xiaomi.action";
						activity.getMainHandler().post(new Runnable() {
							
							@Override
							public void run() {
								loginInfo.success = true;
								callback.onLoginResult(loginInfo);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						loginInfo.success = false;
						callback.onLoginResult(loginInfo);
					}
    			} else {
    				activity.getMainHandler().post(new Runnable() {
						
						@Override
						public void run() {
							loginInfo.success = false;
							callback.onLoginResult(loginInfo);
						}
					});
				}
			}
		}.execute();
	}
	
	private void requestProfile() {
		// The same signed call as requestOpenId, but for /user/profile.
		profileFuture = new XiaomiOAuthorize().callOpenApi(activity, appId,
                "/user/profile", oauthResults.getAccessToken(), oauthResults.getMacKey(), oauthResults.getMacAlgorithm());
		
		currentTask = new AsyncTask<Void, Void, String>() {
			String profile = null;
			@Override
			protected String doInBackground(Void... params) {
				try {
					profile = profileFuture.getResult();
					IydLog.d("xxll222", profile);
				} catch (OperationCanceledException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XMAuthericationException e) {
					e.printStackTrace();
				}
				return profile;
			}
			
			@Override
            protected void onPostExecute(String result) {
    			if (result != null) {
    				JSONObject jsonProfile;
					try {
						// Reads miliaoNick and miliaoIcon from data; if parsing fails, the error
						// is only printed and this task reports nothing.
						jsonProfile = new JSONObject(result).getJSONObject("data");
						IydLog.d("xxll666", jsonProfile.toString());
						loginInfo.nickname = jsonProfile.getString("miliaoNick");
						loginInfo.figureUrl = jsonProfile.getString("miliaoIcon");
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			} else {
    				activity.getMainHandler().post(new Runnable() {
						
						@Override
						public void run() {
							loginInfo.success = false;
							callback.onLoginResult(loginInfo);
						}
					});
				}
            }
		}.execute();
	}

    /**
     * cancel(false) does not interrupt a doInBackground that is already running; it only makes
     * AsyncTask skip onPostExecute, so the listener is not called for that step. Tasks started
     * earlier and no longer held in currentTask keep running.
     */
    public static void cancelCurrentTask() {
        if (currentTask != null && !currentTask.isCancelled()) {
            currentTask.cancel(false);
        }
    }

}
