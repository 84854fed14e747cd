package com.belderix.iydreader.reader;

import com.belderix.iyd.application.IydVenusApp;

/**
 * The reader's page engine.
 */
public class Engine {

    private final IydVenusApp app;

    public Engine(IydVenusApp app) {
        this.app = app;
    }
}
