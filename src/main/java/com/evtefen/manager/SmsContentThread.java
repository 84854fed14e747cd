/*
 * Fetches the payment SMS details by posting the stored request to a fixed GetSmsContent server
 * address instead of pay.serverUrl, and forwards the raw reply as code 11 for PayMessageHandler to
 * parse. On a caught exception it falls through to result 1002 and code 9 with a cannot-connect
 * message.
 */
package com.evtefen.manager;

import com.evtefen.kj.net.HttpConnect;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

final class SmsContentThread extends Thread {
	private CtePay pay = null;

	SmsContentThread(CtePay pay) {
		this.pay = pay;
	}

	@Override
	public final void run() {
		try {
			String result = HttpConnect.sendPOSTRequestHttpClient("http://billing.smspay.example:8085/GetSmsContent", pay.request.getParams(),pay.payTimeout);
			CtePay.access$8200(pay, pay.handler, result, 11);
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
		pay.setResult(1002, "无法连接服务器，请稍后再试。");
		CtePay.access$8200(pay, pay.handler, "无法连接服务器，请稍后再试。", 9);
	}
}
