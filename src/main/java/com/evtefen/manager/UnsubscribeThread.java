/*
 * Posts the stored unsubscribe request to pay.serverUrl and forwards the reply as code 14. On a
 * caught exception it sets result 1002 with an unsubscribe-failed message and posts code 7, which
 * goes straight to finishPay instead of the result dialog.
 */
package com.evtefen.manager;

import com.evtefen.kj.net.HttpConnect;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

final class UnsubscribeThread extends Thread {
	private CtePay pay = null;

	UnsubscribeThread(CtePay pay) {
		this.pay = pay;
	}

	@Override
	public final void run() {
		try {
			String result = HttpConnect.sendPOSTRequestHttpClient(pay.serverUrl, pay.request.getParams(),pay.payTimeout);
			CtePay.access$8200(pay, pay.handler, result, 14);
			return;
		} catch (org.apache.http.client.ClientProtocolException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		pay.paySuccess = false;
		pay.setResult(1002, "退订失败，无法连接服务器。");
		CtePay.access$8200(pay, pay.handler, "", 7);
	}
}
