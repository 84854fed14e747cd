package com.belderix.iydtools.utils;

/**
 * Told how far a piece of work has got: done steps out of total.
 */
public interface ProgressListener {

    void onProgress(int total, int done);
}
