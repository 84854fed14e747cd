/*
 * Runs the payment session as a state machine on the handler's thread. Network threads,
 * TimeoutTask and the dialogs send numbered codes, and each case updates the shared CtePay fields
 * and usually posts the next code through CtePay.access$8200. The server reply to code 11 or 12
 * leads to the confirmation dialog (8). Code 6 submits the payment, 13 carries the code-payment
 * reply, 9 shows the outcome and 7 finishes. Failures clear paySuccess before posting 9 because
 * the result dialog is built from it.
 */
package com.evtefen.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evtefen.ui.DialogPayResult;
import com.evtefen.ui.DialogSecondConfirm;

final class PayMessageHandler extends Handler {
	private CtePay pay = null;

	PayMessageHandler(CtePay pay) {
		this.pay = pay;
	}

	@Override
	public final void handleMessage(Message msg) {
		final CtePay pay = this.pay;
		// Once the handler's thread has been interrupted, messages are ignored entirely.
		if (!Thread.currentThread().isInterrupted()) {
			// Runs access$9000 on every message unless a received verification code is still
			// pending; case 12 sets this flag, and cases 3 and 12 clear it.
			if (!pay.validCodeReceived)
				CtePay.access$9000(pay);
			// Every code but 12 stops the progress indicator before its case runs. Code 12 shows a
			// fetching-verification-code message instead, which case 12 stops again only when
			// autoConfirm() returns false.
			if (msg.what != 12)
				pay.progress.stopProgress();
			else
				pay.progress.startProgress("验证码获取中，请稍候。。。");
			switch (msg.what) {
			// SMS sending failed, so result 1001 is set and code 9 shows the failure dialog.
			case 1: // 1有异常
				pay.paySuccess = false;
				pay.setResult(1001, "支付短信发送失败。");
				CtePay.access$8200(pay, pay.handler, "", 9);
				return;
			// Code 9 is posted with empty text, so the result dialog has only paySuccess to show
			// that the payment succeeded.
			case 0: //0请求成功
				pay.setResult(0, "支付成功");
				pay.paySuccess = true;
				CtePay.access$8200(pay, pay.handler, "", 9);
				return;

			// For payType 1 the received code is stored in both validCode and sentValidCode; every
			// type then goes on to submit through code 6.
			case 4:
				if (pay.payType != 1) {
					CtePay.access$8200(pay, pay.handler, "", 6);
					return;
				} else {
					pay.validCode = ((String)msg.obj);
					pay.sentValidCode = pay.validCode;
					CtePay.access$8200(pay, pay.handler, "", 6);
					return;
				}

			// A code arrives here. It is used only for payType 1 and only if the user has not
			// cancelled (case 5 sets resultCode 1005); it is then stored and the confirmation
			// dialog is shown again.
			case 3:
				pay.validCodeReceived = false;
				CtePay.access$9600(pay, false);
				if ((pay.resultCode != 1005) && (pay.payType == 1)) {
					pay.validCode = ((String)msg.obj);
					CtePay.access$9100(pay, 1);
					CtePay.access$8200(pay, pay.handler, "", 8);
				}
				return;
			case 5:
				pay.setResult(1005, "用户取消支付");
				CtePay.access$8200(pay, pay.handler, "", 7);
				return;
			// Calls access$6400 with payTimeout, then submits: payType 1 sends validCode, and
			// other types send the SMS number and text that case 11 stored in smsInfo.
			case 6:
				CtePay.access$6400(pay, pay.payTimeout);
				pay.progress.startProgress("支付请求中，请稍候。。。");
				if (1 == pay.payType) {
					CtePay.access$9100(pay, 1);
					CtePay.access$9500(pay, pay.validCode);
				} else {
					CtePay.access$8600(pay, pay.smsInfo.getSmsNum(), pay.smsInfo.getSmsContent());
				}
				return;

			// Unsubscribe replies (case 14) and user cancellation (case 5) both end up here.
			case 7:
				pay.finishPay();
				return;

			// Both dialogs are dismissed first, so only the new confirmation dialog, built from
			// the current session fields, stays on screen.
			case 8:
				if ((pay.payResultDialog != null) && (pay.payResultDialog.isShowing())) {
					pay.payResultDialog.dismiss();
				}
				if ((pay.secondConfirmDialog != null) && (pay.secondConfirmDialog.isShowing())) {
					pay.secondConfirmDialog.dismiss();
				}
				pay.secondConfirmDialog = new DialogSecondConfirm(pay.context, pay.handler);
				pay.secondConfirmDialog.init(pay.apName, pay.appName, pay.chargeName, pay.price, pay.phone, pay.payType, pay.payOption, pay.validCode);
				pay.secondConfirmDialog.show();
				return;

			// msg.obj becomes the dialog text and is passed with paySuccess, so callers must set
			// paySuccess before posting 9; success paths pass an empty string.
			case 9:
				if ((pay.secondConfirmDialog != null) && (pay.secondConfirmDialog.isShowing())) {
					pay.secondConfirmDialog.dismiss();
				}
				if ((pay.payResultDialog != null) && (pay.payResultDialog.isShowing())) {
					pay.payResultDialog.dismiss();
				}
				pay.payResultDialog = new DialogPayResult(pay.context, pay.handler);
				pay.payResultDialog.init(pay.paySuccess, (String)msg.obj);
				pay.payResultDialog.show();
				return;

			// Timeout raised by TimeoutTask. A payType 1 session that has a received code and a
			// sessionState other than 1 returns to the confirmation dialog; anything else fails
			// with result 1002.
			case 10:
				if ((1 == pay.payType) && (pay.sessionState != 1) && (pay.validCodeReceived)) {
					CtePay.access$9900(pay, true);
					CtePay.access$8200(pay, pay.handler, "", 8);
				} else {
					pay.paySuccess = false;
					pay.setResult(1002, "网络连接超时");
					CtePay.access$8200(pay, pay.handler, "网络连接超时。", 9);
				}
				return;
			// Parses the bill-information reply. Resultcode 9150 means success, and the
			// destination number and the SMS text must both be non-empty because case 6 sends
			// them.
			case 11://获取getbillSms完毕
				pay.resultParser.JsonGetInfoResult((String)msg.obj);
				if (pay.resultParser.getGetInfoResult() != null) {
					if (pay.resultParser.getGetInfoResult().getResultcode() == 9150) {
						// A phone number the caller already set is kept; the server's tel only
						// fills an empty one.
						if (TextUtils.isEmpty(pay.phone)) {
							pay.phone = pay.resultParser.getGetInfoResult().getTel();
						}
						if ((TextUtils.isEmpty(pay.resultParser.getGetInfoResult().getTonum()))
								|| (TextUtils.isEmpty(pay.resultParser.getGetInfoResult().getSmscontent()))) {
							pay.paySuccess = false;
							CtePay.access$8200(pay, pay.handler, "服务器异常。", 9);
							return;
						}
						pay.smsInfo.setSmsNum(pay.resultParser.getGetInfoResult().getTonum());
						pay.smsInfo.setSmsContent(pay.resultParser.getGetInfoResult().getSmscontent());

						CtePay.access$8700(pay, pay.resultParser.getGetInfoResult().getApname(),
								pay.resultParser.getGetInfoResult().getAppname(), pay.resultParser.getGetInfoResult().getChargename(),
								pay.resultParser.getGetInfoResult().getPrice(), pay.phone, pay.payType, pay.payOption, pay.validCode);
						CtePay.access$8200(pay, pay.handler, "", 8);
						return;
					} else if (pay.resultParser.getGetInfoResult().getResultdesc() != null) {
						pay.paySuccess = false;
						CtePay.access$8200(pay, pay.handler, pay.resultParser.getGetInfoResult().getResultdesc(), 9);
						return;
					} else {
						pay.paySuccess = false;
						CtePay.access$8200(pay, pay.handler, "服务器异常。", 9);
						return;
					}
				} else {
					pay.paySuccess = false;
					CtePay.access$8200(pay, pay.handler, "服务器异常。", 9);
					return;
				}
			// Reply to a verification-code request. Resultcode 8101 marks the code as received and
			// calls access$6400 with validCodeTimeout rather than payTimeout.
			case 12:
				pay.resultParser.JsonValidCodeResult((String)msg.obj);
				if ((pay.resultParser.getValidCodeResult() != null) && (pay.resultParser.getValidCodeResult().getResultcode() == 8101)) {
					pay.validCodeReceived = true;
					CtePay.access$6400(pay, pay.validCodeTimeout);
					if (TextUtils.isEmpty(pay.phone)) {
						pay.phone = pay.resultParser.getValidCodeResult().getTel();
					}
					CtePay.access$8700(pay, pay.resultParser.getValidCodeResult().getApname(),
							pay.resultParser.getValidCodeResult().getAppname(), pay.resultParser.getValidCodeResult().getChargename(),
							pay.resultParser.getValidCodeResult().getPrice(), pay.phone, pay.payType, pay.payOption, pay.validCode);
					// When autoConfirm() returns false the user must confirm, so the pending flag
					// is cleared and the confirmation dialog is shown. When it returns true,
					// nothing more is posted here.
					if (!pay.autoConfirm()) {
						CtePay.access$9900(pay, true);
						pay.validCodeReceived = false;
						CtePay.access$9000(pay);
						pay.progress.stopProgress();
						CtePay.access$8200(pay, pay.handler, "", 8);
					}
				} else {
					// A rejected or unparsable reply fails with result 1004, using the server
					// description when it is non-empty.
					if ((pay.resultParser.getValidCodeResult() != null)
							&& (!TextUtils.isEmpty(pay.resultParser.getValidCodeResult().getResultdesc()))) {
						pay.paySuccess = false;
						pay.setResult(1004, pay.resultParser.getValidCodeResult().getResultdesc());
						CtePay.access$8200(pay, pay.handler, pay.resultParser.getValidCodeResult().getResultdesc(),
								9);
					} else {
						pay.paySuccess = false;
						pay.setResult(1004, "服务器异常");
						CtePay.access$8200(pay, pay.handler, "服务器异常。", 9);
					}
					return;
				}
				return;
			// Code-payment reply. Only resultcode 8201 counts as success (result 0); anything else
			// is 1004 with the server description or a generic message.
			case 13:
				pay.resultParser.JsonCodePayReslut((String)msg.obj);
				if ((pay.resultParser.getCodePayReslut() != null) && (pay.resultParser.getCodePayReslut().getResultcode() == 8201)) {
					pay.setResult(0, "支付成功");
					pay.paySuccess = true;
					CtePay.access$8200(pay, pay.handler, "", 9);
					return;
				} else {
					if ((pay.resultParser.getCodePayReslut() != null)
							&& (!TextUtils.isEmpty(pay.resultParser.getCodePayReslut().getResultdesc()))) {
						pay.paySuccess = false;
						pay.setResult(1004, pay.resultParser.getCodePayReslut().getResultdesc());
						CtePay.access$8200(pay, pay.handler, pay.resultParser.getCodePayReslut().getResultdesc(),
								9);
					} else {
						pay.paySuccess = false;
						pay.setResult(1004, "服务器异常");
						CtePay.access$8200(pay, pay.handler, "服务器异常", 9);
					}
					return;
				}
			// Unsubscribe reply. Resultcode 0 gives result 1 and anything else gives result 2; no
			// result dialog is shown because code 7 goes straight to finishPay.
			case 14: {
				pay.resultParser.JsonUnsubscribeResult((String)msg.obj);
				if ((pay.resultParser.getUnsubscribeResult() != null) && (pay.resultParser.getUnsubscribeResult().getResultcode() == 0)) {
					pay.setResult(1, "退订成功");
				} else {
					if ((pay.resultParser.getUnsubscribeResult() != null)
							&& (pay.resultParser.getUnsubscribeResult().getResultdesc() != null)) {
						pay.setResult(2, pay.resultParser.getUnsubscribeResult().getResultdesc());
					} else {
						pay.setResult(2, "退订失败");
					}
				}
				CtePay.access$8200(pay, pay.handler, "", 7);
			}
			default:
				break;
			}
		}
	}
}
