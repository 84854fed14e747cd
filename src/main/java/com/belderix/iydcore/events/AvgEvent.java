/*
 * Event carrying a single boolean flag; tag is left as inherited.
 */
package com.belderix.iydcore.events;

import com.belderix.iydtools.app.LoadingCallback;

public class AvgEvent extends LoadingCallback {

	public boolean avg;
	
	public AvgEvent(boolean avg) {
		this.avg = avg;
	}
}
