package com.belderix.iydcore.advideo;

/** Shows the ad video of the given type in a box of width by height. */
public class ShowAdVideoEvent {

    public int type;
    public int width;
    public int height;

    /**
     * Values are kept as given; a zero or negative size is not checked.
     */
    public ShowAdVideoEvent(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
