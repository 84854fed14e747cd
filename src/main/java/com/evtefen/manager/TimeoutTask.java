/*
 * Timer callback that posts code 10, which PayMessageHandler treats as a request timeout.
 */
package com.evtefen.manager;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	private CtePay pay = null;

	TimeoutTask(CtePay pay) {
		this.pay = pay;
	}

	@Override
	public final void run() {
		CtePay.access$8200(this.pay, this.pay.handler, "", 10);
	}
}
