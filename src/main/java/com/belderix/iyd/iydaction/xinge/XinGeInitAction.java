/*
 * Registers the signed-in user with XinGePushManager when a successful UserInfoRequestEvent
 * arrives. If that first attempt fails, it retries up to five more times on worker threads,
 * waiting five seconds before each retry. Successes and retry failures go through sendStatistics,
 * which stores the last reported user id and result as JSON in preferences. It posts a
 * "push"/"bind" raw event only when that pair changes. The stored pair is the state all callbacks
 * share, and a lock on the class keeps two callbacks from reporting the same change twice.
 */
package com.belderix.iyd.iydaction.xinge;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydcore.event.user.UserInfoRequestEvent;
import com.belderix.xingepush.XinGePushManager;
import com.belderix.xingepush.XinGeRegisterCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class XinGeInitAction extends BaseAction {

    /**
     * Number of retries after the first failed registration; each retry waits five seconds first,
     * so the last one starts at least 25 seconds after that failure.
     */
    public static final int RETRY_COUNT = 5;

    public XinGeInitAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(UserInfoRequestEvent event) {
        // Failed user-info lookups and empty user ids skip registration entirely.
        if (!event.isSuccess()) {
            return;
        }
        IydLog.i("XGIA", "111111111");
        final String userId = event.userId;
        if (!TextUtils.isEmpty(userId)) {
            IydLog.i("XGIA", "2222222222");
            XinGePushManager.register(mIydApp.getApplicationContext(), userId, new XinGeRegisterCallback() {
                @Override
                public void onSuccess() {
                    IydLog.i("XGIA", "333333333");
                    IydLog.trace("xinge 1 register success");
                    sendStatistics(userId, true);
                }

                @Override
                public void onFail(int errcode, String errmsg) {
                    IydLog.i("XGIA", "1 errcode=" + errcode);
                    IydLog.i("XGIA", "1 errmsg =" + errmsg);
                    IydLog.trace("xinge 1 errcode=" + errcode);
                    // The first failure is not passed to sendStatistics; only retry failures are
                    // reported. The retry chain starts with the full RETRY_COUNT.
                    retryInitXinGe(userId, RETRY_COUNT);
                }
            });
        }
    }

    // Attempt number for the logs: the first attempt is 1, the retries count on from 2.
    private String getOrderNumber(int retryCount) {
        // For retryCount 5 this yields "2"; for retryCount 1 it yields "6".
        return "" + (RETRY_COUNT - retryCount + 2);
    }

    private void retryInitXinGe(final String userId, final int retryCount) {
        // Ends the chain: each failed retry calls back in with retryCount - 1, so counts 5, 4, 3,
        // 2 and 1 run and 0 stops.
        if (retryCount <= 0) {
            return;
        }
        // A fresh pool per retry; shutdown below only refuses new tasks, so the task already
        // submitted still runs and the pool's thread ends after it.
        ExecutorService service = Executors.newCachedThreadPool();
        service.execute(new Runnable() {
            @Override
            public void run() {
                IydLog.i("XGIA", "66666666666666");
                try {
                    // An interrupted wait is only logged; the registration still goes ahead at
                    // once.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                XinGePushManager.register(mIydApp.getApplicationContext(), userId, new XinGeRegisterCallback() {
                    @Override
                    public void onSuccess() {
                        IydLog.i("XGIA", "77777777777");
                        IydLog.trace("xinge" + getOrderNumber(retryCount) + "register success");
                        sendStatistics(userId, true);
                    }

                    @Override
                    public void onFail(int errcode, String errmsg) {
                        IydLog.i("XGIA", getOrderNumber(retryCount) + " errcode=" + errcode);
                        IydLog.i("XGIA", getOrderNumber(retryCount) + " errmsg =" + errmsg);
                        IydLog.trace("xinge" + getOrderNumber(retryCount) + " errcode=" + errcode);
                        sendStatistics(userId, false);
                        int count = retryCount - 1;
                        retryInitXinGe(userId, count);
                    }
                });
            }
        });
        service.shutdown();
    }

    public boolean isSendStatic(String userId, boolean isSuccess) {
        // The saved value is JSON with userId and isSuccess keys, as written by saveXinGeInit; the
        // empty default means nothing has been reported yet, which counts as a change.
        String savedInfo = PrefUtils.getString(SPKey.XINGE_REGISTER, "");
        boolean shouldSend = true;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(savedInfo)) {
            try {
                JSONObject json = new JSONObject(savedInfo);
                String saveUserId = json.getString("userId");
                boolean saveStatus = json.getBoolean("isSuccess");
                boolean isSameUserId = userId.equals(saveUserId);
                if (isSameUserId) {
                    // Same user: report only if the result changed. Example: saved ("u1", true),
                    // then a new success for "u1" gives false and a failure for "u1" gives true. A
                    // different user always gives true.
                    shouldSend = isSuccess != saveStatus;
                }
            } catch (Exception e) {
                // Unparseable saved text, or JSON missing either key, counts as a change, so the
                // result is reported.
                return true;
            }
        }
        return shouldSend;
    }

    private static void saveXinGeInit(String userId, boolean isSuccess) {
        // An empty user id is never stored.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("userId", userId);
            json.put("isSuccess", isSuccess);
            String jsonStr = json.toString();
            PrefUtils.putString(SPKey.XINGE_REGISTER, jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendStatistics(String userId, boolean isSuccess) {
        // Checked once without the lock to skip the common unchanged case, then again under a lock
        // on the class object, which spans all instances. Two callbacks finishing together
        // therefore cannot both save and post the same change. Saving before posting makes the
        // second caller see the new pair and back off.
        if (isSendStatic(userId, isSuccess)) {
            synchronized (XinGeInitAction.class) {
                if (isSendStatic(userId, isSuccess)) {
                    saveXinGeInit(userId, isSuccess);
                    IydLog.i("XGIA", "10101010");
                    EventUtils.postRawEvent("push", "bind", userId, "XinGeInitAction", isSuccess ? "1" : "0");
                }
            }
        }
    }
}
