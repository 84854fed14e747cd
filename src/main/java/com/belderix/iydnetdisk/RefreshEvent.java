/*
 * Empty subclass of LoadingCallback that adds no state or behaviour.
 */
package com.belderix.iydnetdisk;

import com.belderix.iydtools.app.LoadingCallback;

public class RefreshEvent extends LoadingCallback {

    public RefreshEvent(){

    }

}
