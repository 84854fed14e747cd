package com.belderix.iydtools.event;

public class ConnectivityEvent {

    private boolean connected;
    private boolean wifi;

    /**
     * Both values are fixed here; the event has no setters.
     */
    public ConnectivityEvent(boolean connected, boolean wifi) {
        this.connected = connected;
        this.wifi = wifi;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isWifi() {
        return wifi;
    }
}
