/*
 * Checks whether the QQ app is installed and reports the result as a broadcast on the paymgr
 * action, carrying a status and the original pay data. The status is 4, with a toast shown, when
 * the app is missing, and 1 otherwise; no payment is actually started here.
 */
package com.belderix.iydpay.paymgr.qqpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belderix.iydpay.paymgr.google.GooglePayService;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.ToastUtils;

public class QqPayLauncher {

    /**
     * 判断指定包名的应用是否已安装
     */
    public boolean isAppInstalled(String packageName, Context context) {
        // Null or empty names are reported as not installed without asking the package manager.
        if (packageName == null || packageName.equals(""))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException when no package has that name, which
            // is how absence is detected; the returned info itself is not used.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    // 通过广播返回支付状态：未安装QQ为4，否则为1
    public void startPay(final Activity activity, String payData) {

        if (!isAppInstalled("com.tencent.mobileqq", activity)) {
            // The toast is posted to the UI thread. The activity must be an IydBaseActivity, or
            // the cast fails when the runnable runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(((IydBaseActivity) activity).getApplication(), "请先安装QQ");
                }
            });
            GooglePayService.printLog("init payData=" + payData);
            Intent intent = new Intent("cn.velvinor.paymgr.action");
            intent.putExtra("status", 4);
            intent.putExtra("pay_data", payData);
            activity.sendBroadcast(intent);
            // Returning here keeps the status-1 broadcast below from also being sent.
            return;
        }
        GooglePayService.printLog("init payData=" + payData);
        Intent intent = new Intent("cn.velvinor.paymgr.action");
        intent.putExtra("status", 1);
        intent.putExtra("pay_data", payData);
        activity.sendBroadcast(intent);

    }
}
