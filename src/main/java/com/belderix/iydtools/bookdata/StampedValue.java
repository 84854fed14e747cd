/*
 * Pairs a string value with a long stamp, which starts at 0 until set.
 */
package com.belderix.iydtools.bookdata;

public class StampedValue {

    public long stamp;

    public String value;

    public StampedValue() {
        stamp = 0;
    }
}
