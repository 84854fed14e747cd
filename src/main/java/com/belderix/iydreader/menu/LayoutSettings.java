package com.belderix.iydreader.menu;

/**
 * One layout preset: margins, spacing, line height (percent) and font size, in pixels.
 */
public class LayoutSettings {

    /**
     * Every field is final and only the constructor sets them; nothing here checks sign or range.
     */
    private final int verticalMargin;
    private final int horizontalMargin;
    private final int letterSpacing;
    private final int lineHeight;
    private final int paragraphSpacing;
    private final int fontSize;

    public LayoutSettings(int verticalMargin, int horizontalMargin, int letterSpacing, int lineHeight,
                          int paragraphSpacing, int fontSize) {
        this.verticalMargin = verticalMargin;
        this.horizontalMargin = horizontalMargin;
        this.letterSpacing = letterSpacing;
        this.lineHeight = lineHeight;
        this.paragraphSpacing = paragraphSpacing;
        this.fontSize = fontSize;
    }

    public int getVerticalMargin() {
        return verticalMargin;
    }

    public int getHorizontalMargin() {
        return horizontalMargin;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getParagraphSpacing() {
        return paragraphSpacing;
    }

    public int getFontSize() {
        return fontSize;
    }

    /** 60% of the top margin, as setVerticalMargin sets it. */
    public int getBottomMargin() {
        // The cast truncates toward zero: a top margin of 25 gives 15, and 26 gives 15 as well
        // (15.6).
        return (int) (verticalMargin * 0.6f);
    }
}
