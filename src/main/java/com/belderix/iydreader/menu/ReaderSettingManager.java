/*
 * Turns reader menu choices into saved preferences and rendering properties for a ReaderView. Most
 * setters save their value through PrefUtils, change the view's Properties under crengine-style
 * keys, write them back with setProperties, and then call refresh or reload. The constructor works
 * out three layout presets once from the screen width. selectLayout and applyStoredSettings copy a
 * preset, or the saved values, into both preferences and properties. Day and night themes,
 * background images and colours come from the saved background index and day/night flag. The
 * chapter navigation helpers edit PageInfo bookmarks before passing them to goToBookmark.
 */
package com.belderix.iydreader.menu;

import android.text.TextUtils;
import android.util.Log;

import com.belderix.iydreader.R;
import com.belderix.iydreader.catalog.CatalogData.CatalogEntry;
import com.belderix.iydreader.reader.Engine;
import com.belderix.iydreader.reader.HyphDict;
import com.belderix.iydreader.reader.Properties;
import com.belderix.iydreader.reader.util.HighlightColorUtils;
import com.belderix.iydreader.uireader.ReaderView;
import com.belderix.iydreader.uireader.PageInfo;
import com.belderix.iydreader.uireader.anim.PageAnim;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import ui.IydReaderActivity;

public class ReaderSettingManager {

    /**
     * initLayouts sets headerHeight through maxWidth once, from the screen-width bucket. After
     * that they are only read through their getters, and nothing else in this class uses them.
     */
    private int headerHeight;
    private int footerHeight;

    private int defaultLineHeight;

    private int defaultFontSize;

    private int paragraphIndent;

    private int stepSize;

    private int extraSpacing;

    private int maxWidth;

    /**
     * Holds exactly three presets, added by initLayouts in the order 0, 1 and 2. selectLayout
     * indexes this list directly, and applyStoredSettings always falls back on preset 1.
     */
    private ArrayList<LayoutSettings> layouts;

    private ReaderView readerView;

    /**
     * applyStoredSettings indexes this array with the saved READER_MORE_FLIP value. Its order must
     * therefore match the mode numbers in setPageFlipMode: 0 curl, 1 slide, 2 no animation.
     */
    private static PageAnim.Anim[] flipAnimations = {
            PageAnim.Anim.CURL,
            PageAnim.Anim.SLIDE,
            PageAnim.Anim.NO_ANIM
    };

    /**
     * Twelve preset colours, addressed as background index minus 4, so indexes 4 to 15 map onto
     * entries 0 to 11. setBackgroundPreset instead takes the array position itself.
     */
    private static int[] backgroundColors = {
            0xFFC0C0C0,
            0xFFD9D1C4,

            0xFFB9C9BC,
            0xFFB4BA98,
            0xFFC8CBBA,
            0xFFB69B92,

            0xFF677F7F,
            0xFF697D64,

            0xFF586474,
            0xFF7B7462,
            0xFF1E3219,
            0xFF4E4E4E

    };

    /**
     * Drawable resources for background indexes 0 to 3. setBackground and applyDayTheme index this
     * array directly whenever the index is below 4.
     */
    private static int[] backgroundImages = {
            R.drawable.reader_bg6, R.drawable.reader_bg8,
            R.drawable.reader_bg7, R.drawable.reader_bg5
    };

    /**
     * The view must be assigned before initLayouts runs, because initLayouts reads the screen
     * width through readerView's context.
     */
    public ReaderSettingManager(ReaderView readerView) {
        this.readerView = readerView;
        initLayouts();
    }

    private void initLayouts() {
        // The list is rebuilt from scratch, so each call replaces any earlier presets.
        layouts = new ArrayList<LayoutSettings>();
        int width = ScreenUtils.getScreenWidth(readerView.getContext());

        int vMargin1, hMargin1, letterSpacing1, lineHeight1, paragraphSpacing1, fontSize1,
                vMargin2, hMargin2, letterSpacing2, lineHeight2, paragraphSpacing2, fontSize2,
                vMargin3, hMargin3, letterSpacing3, lineHeight3, paragraphSpacing3, fontSize3;

        // The width in pixels picks one bucket: below 320, 480, 540, 720, 1080, 1440 or 1800, or
        // else 1800 and above. Each bucket sets the shared sizes plus three presets of vertical
        // margin, horizontal margin, letter spacing, line height percent, paragraph spacing and
        // font size. For example, a width of 720 is not below 720, so it falls into the below-1080
        // bucket, with default font size 37 and preset line heights 160, 140 and 130.
        if (width < 320) {
            defaultFontSize = 20;
            headerHeight = 13;
            footerHeight = 30;
            paragraphIndent = 26;
            extraSpacing = 0;

            stepSize = 30;
            maxWidth = 30;

            vMargin1 = 30;
            hMargin1 = 15;
            letterSpacing1 = 0;
            lineHeight1 = 150;
            paragraphSpacing1 = 8;
            fontSize1 = 20;

            vMargin2 = 30;
            hMargin2 = 15;
            letterSpacing2 = 0;
            lineHeight2 = 130;
            paragraphSpacing2 = 5;
            fontSize2 = 20;

            vMargin3 = 18;
            hMargin3 = 11;
            letterSpacing3 = 0;
            lineHeight3 = 115;
            paragraphSpacing3 = 3;
            fontSize3 = 20;

        } else if (width < 480) {
            defaultFontSize = 18;
            headerHeight = 13;
            footerHeight = 40;
            paragraphIndent = 35;
            extraSpacing = 0;
            maxWidth = 40;
            stepSize = 80;

            vMargin1 = 38;
            hMargin1 = 20;
            letterSpacing1 = 0;
            lineHeight1 = 145;
            paragraphSpacing1 = 12;
            fontSize1 = 18;

            vMargin2 = 38;
            hMargin2 = 20;
            letterSpacing2 = 0;
            lineHeight2 = 124;
            paragraphSpacing2 = 10;
            fontSize2 = 18;

            vMargin3 = 24;
            hMargin3 = 14;
            letterSpacing3 = 0;
            lineHeight3 = 115;
            paragraphSpacing3 = 3;
            fontSize3 = 18;

        } else if (width < 540) {
            defaultFontSize = 27;
            headerHeight = 15;
            footerHeight = 65;
            paragraphIndent = 37;
            extraSpacing = 0;
            maxWidth = 80;
            stepSize = 100;

            vMargin1 = 60;
            hMargin1 = 30;
            letterSpacing1 = -1;
            lineHeight1 = 140;
            paragraphSpacing1 = 15;
            fontSize1 = 27;

            vMargin2 = 60;
            hMargin2 = 30;
            letterSpacing2 = 0;
            lineHeight2 = 125;
            paragraphSpacing2 = 12;
            fontSize2 = 27;

            vMargin3 = 40;
            hMargin3 = 20;
            letterSpacing3 = -1;
            lineHeight3 = 115;
            paragraphSpacing3 = 6;
            fontSize3 = 27;

        } else if (width < 720) {

            defaultFontSize = 27;
            headerHeight = 15;
            footerHeight = 60;
            paragraphIndent = 45;
            extraSpacing = 0;
            maxWidth = 90;
            stepSize = 140;

            vMargin1 = 79;
            hMargin1 = 36;
            letterSpacing1 = -1;
            lineHeight1 = 145;
            paragraphSpacing1 = 18;
            fontSize1 = 27;

            vMargin2 = 79;
            hMargin2 = 36;
            letterSpacing2 = 0;
            lineHeight2 = 120;
            paragraphSpacing2 = 10;
            fontSize2 = 27;

            vMargin3 = 49;
            hMargin3 = 25;
            letterSpacing3 = 0;
            lineHeight3 = 110;
            paragraphSpacing3 = 5;
            fontSize3 = 27;

        } else if (width < 1080) {
            defaultFontSize = 37;
            headerHeight = 25;
            footerHeight = 80;
            paragraphIndent = 45;
            extraSpacing = 0;
            maxWidth = 110;
            stepSize = 130;

            vMargin1 = 100;
            hMargin1 = 48;
            letterSpacing1 = 0;
            lineHeight1 = 160;
            paragraphSpacing1 = 20;
            fontSize1 = 37;

            vMargin2 = 100;
            hMargin2 = 48;
            letterSpacing2 = 0;
            lineHeight2 = 140;
            paragraphSpacing2 = 20;
            fontSize2 = 37;

            vMargin3 = 45;
            hMargin3 = 35;
            letterSpacing3 = 0;
            lineHeight3 = 130;
            paragraphSpacing3 = 7;
            fontSize3 = 37;
        } else if (width >= 1080 && width <1440) {
            defaultFontSize = 50;
            headerHeight = 35;
            footerHeight = 80;
            paragraphIndent = 65;
            extraSpacing = 0;
            maxWidth = 150;
            stepSize = 300;

            vMargin1 = 145;
            hMargin1 = 66;
            letterSpacing1 = 0;
            lineHeight1 = 150;
            paragraphSpacing1 = 35;
            fontSize1 = 59;

            vMargin2 = 145;
            hMargin2 = 68;
            letterSpacing2 = 0;
            lineHeight2 = 130;
            paragraphSpacing2 = 31;
            fontSize2 = 59;

            vMargin3 = 80;
            hMargin3 = 46;
            letterSpacing3 = 2;
            lineHeight3 = 113;
            paragraphSpacing3 = 13;
            fontSize3 = 59;
        } else if (width>=1440 && width <1800) {

            defaultFontSize = 72;
            headerHeight = 35;
            footerHeight = 80;
            paragraphIndent = 65;
            extraSpacing = 0;
            maxWidth = 150;
            stepSize = 300;

            vMargin1 = 145;
            hMargin1 = 66;
            letterSpacing1 = 0;
            lineHeight1 = 150;
            paragraphSpacing1 = 35;
            fontSize1 = 74;

            vMargin2 = 185;
            hMargin2 = 98;
            letterSpacing2 = 3;
            lineHeight2 = 120;
            paragraphSpacing2 = 40;
            fontSize2 = 74;

            vMargin3 = 80;
            hMargin3 = 46;
            letterSpacing3 = 2;
            lineHeight3 = 113;
            paragraphSpacing3 = 13;
            fontSize3 = 74;
        } else {
            defaultFontSize = 72;
            headerHeight = 35;
            footerHeight = 80;
            paragraphIndent = 65;
            extraSpacing = 0;
            maxWidth = 150;
            stepSize = 300;

            vMargin1 = 185;
            hMargin1 = 97;
            letterSpacing1 = 1;
            lineHeight1 = 144;
            paragraphSpacing1 = 47;
            fontSize1 = 72;

            vMargin2 = 185;
            hMargin2 = 97;
            letterSpacing2 = 1;
            lineHeight2 = 125;
            paragraphSpacing2 = 40;
            fontSize2 = 72;

            vMargin3 = 110;
            hMargin3 = 68;
            letterSpacing3 = 0;
            lineHeight3 = 110;
            paragraphSpacing3 = 36;
            fontSize3 = 72;
        }

        // Takes the first preset's font size rather than a line-height percent, for example 37 in
        // the 720 to 1079 bucket.
        defaultLineHeight = fontSize1;

        // Order matters here: the list positions become the layout indexes that selectLayout uses
        // and saves under READER_LAYOUT_INDEX.
        layouts.add(new LayoutSettings(vMargin1, hMargin1, letterSpacing1, lineHeight1, paragraphSpacing1, fontSize1));
        layouts.add(new LayoutSettings(vMargin2, hMargin2, letterSpacing2, lineHeight2, paragraphSpacing2, fontSize2));
        layouts.add(new LayoutSettings(vMargin3, hMargin3, letterSpacing3, lineHeight3, paragraphSpacing3, fontSize3));
    }

    /**
     * Saves the percent and writes it as a CSS-style declaration, so 130 becomes "line-height:
     * 130%". Unlike the margin and letter-spacing setters, this one reloads the document instead
     * of refreshing the view.
     */
    public void setLineHeight(int lineHeight) {
        PrefUtils.putInt(SPKey.READER_LAYOUT_LINE, lineHeight);

        Properties props = readerView.getProperties();
        props.setProperty("styles.def.line-height", "line-height: " + lineHeight + "%");
        readerView.setProperties(props);
        readerView.reload();
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public int getDefaultLineHeight() {
        return defaultLineHeight;
    }

    public int getParagraphIndent() {
        return paragraphIndent;
    }

    public int getStepSize() {
        return stepSize;
    }

    public int getExtraSpacing() {
        return extraSpacing;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Saves the value, passes it to crengine.paragraph.space as a plain decimal string, and then
     * reloads the document.
     */
    public void setParagraphSpace(int paraSpaceParam) {
        PrefUtils.putInt(SPKey.READER_LAYOUT_PARAGRAPH, paraSpaceParam);

        Properties properties = readerView.getProperties();
        properties.setProperty("crengine.paragraph.space", paraSpaceParam + "");
        readerView.setProperties(properties);
        readerView.reload();
    }

    /**
     * Letter spacing may be negative, since some presets use -1. The value is written as a decimal
     * string, and the view is only refreshed.
     */
    public void setLetterSpacing(int letterSpacingParam) {
        PrefUtils.putInt(SPKey.READER_LAYOUT_LETTER, letterSpacingParam);

        Properties properties = readerView.getProperties();
        properties.setProperty("crengine.letter.space", letterSpacingParam + "");
        readerView.setProperties(properties);
        readerView.refresh();
    }

    public void setVerticalMargin(int marginParam) {
        PrefUtils.putInt(SPKey.READER_LAYOUT_MARGIN_VERTICAL, marginParam);

        Properties props = readerView.getProperties();
        props.setProperty("crengine.page.margin.top", marginParam + "");
        // The bottom margin is 60 percent of the top margin, truncated by the int cast: 60 gives
        // 36 and 79 gives 47. Only the top value is saved in preferences.
        props.setProperty("crengine.page.margin.bottom", (int) (marginParam * 0.6f) + "");
        readerView.setProperties(props);
        readerView.refresh();
    }

    /**
     * Applies one value to both the left and the right page margin.
     */
    public void setHorizontalMargin(int marginParam) {
        PrefUtils.putInt(SPKey.READER_LAYOUT_MARGIN_HORIZONTAL, marginParam);

        Properties props = readerView.getProperties();
        props.setProperty("crengine.page.margin.left", marginParam + "");
        props.setProperty("crengine.page.margin.right", marginParam + "");
        readerView.setProperties(props);
        readerView.refresh();
    }

    /**
     * Writes the size as a decimal string and refreshes. The saved line-height percent is left
     * unchanged.
     */
    public void setFontSize(int size) {
        PrefUtils.putInt(SPKey.READER_FONT_SIZE, size);

        Properties props = readerView.getProperties();
        props.setProperty("crengine.font.size", String.valueOf(size));
        readerView.setProperties(props);
        readerView.refresh();
    }

    /**
     * Copies every field of the chosen preset into preferences along with the index, so
     * applyStoredSettings later rebuilds the same values. An index outside 0 to 2 throws from
     * layouts.get before anything is applied, but by then the index preference has already been
     * written.
     */
    public void selectLayout(int index) {
        PrefUtils.putInt(SPKey.READER_LAYOUT_INDEX, index);
        PrefUtils.putInt(SPKey.READER_LAYOUT_LINE, layouts.get(index).getLineHeight());
        PrefUtils.putInt(SPKey.READER_LAYOUT_MARGIN_HORIZONTAL, layouts.get(index).getHorizontalMargin());
        PrefUtils.putInt(SPKey.READER_LAYOUT_PARAGRAPH, layouts.get(index).getParagraphSpacing());
        PrefUtils.putInt(SPKey.READER_LAYOUT_MARGIN_VERTICAL, layouts.get(index).getVerticalMargin());
        PrefUtils.putInt(SPKey.READER_LAYOUT_LETTER, layouts.get(index).getLetterSpacing());
        PrefUtils.putInt(SPKey.READER_FONT_SIZE, layouts.get(index).getFontSize());

        applyLayoutSettings(layouts.get(index));
    }

    /**
     * Sets all layout keys on the view's current properties in one pass and reloads once. It does
     * nothing if the view, the layout or the view's properties are null. The bottom margin comes
     * from the preset's getBottomMargin, not from the 60 percent rule used in setVerticalMargin.
     */
    private void applyLayoutSettings(LayoutSettings layout) {
        if (readerView == null || layout == null)
            return;

        Properties properties = readerView.getProperties();

        if (properties == null)
            return;

        properties.setProperty("crengine.letter.space", layout.getLetterSpacing() + "");
        properties.setProperty("crengine.font.size", String.valueOf(layout.getFontSize()));
        properties.setProperty("styles.def.line-height", "line-height: " + layout.getLineHeight() + "%");
        properties.setProperty("crengine.paragraph.space", layout.getParagraphSpacing() + "");
        properties.setProperty("crengine.page.margin.left", layout.getHorizontalMargin() + "");
        properties.setProperty("crengine.page.margin.right", layout.getHorizontalMargin() + "");
        properties.setProperty("crengine.page.margin.bottom", layout.getBottomMargin() + "");
        properties.setProperty("crengine.page.margin.top", layout.getVerticalMargin() + "");

        readerView.setProperties(properties);
        readerView.reload();
    }

    /**
     * Mode 0 is curl and 1 is slide; 2 and any other number fall through to no animation. This
     * method passes true to setPageAnim, while applyStoredSettings passes false.
     */
    public void setPageFlipMode(int mode) {
        PrefUtils.putInt(SPKey.READER_MORE_FLIP, mode);

        PageAnim.Anim anim = PageAnim.Anim.NO_ANIM;
        if (mode == 0) {
            anim = PageAnim.Anim.CURL;
        } else if (mode == 1) {
            anim = PageAnim.Anim.SLIDE;
        } else if (mode == 2) {
            anim = PageAnim.Anim.NO_ANIM;
        }
        readerView.setPageAnim(anim, true);
    }

    /**
     * Reads the count from getPositionInfo(false). Returns 0 when the view or the position is
     * unavailable.
     */
    public int getPageCount() {
        if (readerView == null) {
            return 0;
        }
        final PageInfo position = readerView.getPositionInfo(false);
        if (position == null) {
            return 0;
        }
        return position.getPageCount();
    }

    /**
     * Unlike getPageCount, this reads the internal bookmark. It also returns 0 when the view or
     * the bookmark is missing.
     */
    public int getCurrentChapterPageCount() {
        if (readerView == null) {
            return 0;
        }
        final PageInfo position = readerView.getBookmarkInternal();
        if (position == null) {
            return 0;
        }
        return position.getChapterPageCount();
    }

    /**
     * An empty id, or the id of the chapter already shown, changes nothing, and so does a missing
     * bookmark. Otherwise the bookmark's pointer is cleared and percent is set to -1 before the
     * edited bookmark goes to goToBookmark. This is the same marker jumpToPosition uses for a zero
     * percent.
     */
    public void setChapterId(String chapterId) {

        final PageInfo position = readerView.getBookmarkInternal();

        if (TextUtils.isEmpty(chapterId) || (position != null && chapterId.equals(position.chapterId))) {
            return;
        }

        if (position != null) {
            position.setChapterId(chapterId);
            position.xPointer = null;
            position.percent = -1;
            readerView.goToBookmark(position);
        }
    }

    /**
     * Unlike setChapterId, this does not skip an empty or unchanged chapter id. Page and offset
     * are reset to 0, and a percent of exactly 0 is replaced by -1: 0 becomes -1, while 0.25 is
     * passed on unchanged.
     */
    public void jumpToPosition(String chapterId, float pagePercent) {
        if (readerView == null) {
            return;
        }

        IydLog.d("jump ReaderSettingManager.class", "chapterid = " + chapterId + ";pagepencent" + pagePercent);

        final PageInfo position = readerView.getBookmarkInternal();
        if (position != null) {
            position.setChapterId(chapterId);
            position.xPointer = null;

            position.setPage(0);
            position.setOffset(0);

            position.percent = pagePercent == 0 ? -1 : pagePercent;
            readerView.goToBookmark(position);
        }
    }

    public PageInfo getBookmark() {
        return readerView.getBookmarkInternal();
    }

    public List<CatalogEntry> getChapterList() {
        return readerView.getChapterList();
    }

    public void setFooterVisible(Boolean visible) {
        // Saves the flag before updating the view, then refreshes it. setHeaderVisible follows the
        // same order for the header.
        PrefUtils.putBoolean(SPKey.READER_LAYOUT_FOOTER, visible.booleanValue());
        readerView.setFooter(visible);
        readerView.refresh();
    }

    public void setHeaderVisible(Boolean visible) {
        PrefUtils.putBoolean(SPKey.READER_LAYOUT_HEADER, visible.booleanValue());
        readerView.setHeader(visible);
        readerView.refresh();
    }

    //点击模式
    public void setClickMode(boolean mode) {
        // The preference is written before the null check, so it is saved even when there is no
        // view.
        PrefUtils.putBoolean(SPKey.READ_MODE_CLICK, mode);
        if (readerView == null) return;
        readerView.setClickMode(mode);
    }

    /**
     * Saves the id, resolves it to a face name through updateFontFaceSettings, and reloads the
     * document.
     */
    public void setFontId(String fontId) {
        PrefUtils.putString(SPKey.READER_FONT_ID, fontId);

        Properties props = readerView.getProperties();
        updateFontFaceSettings(props, fontId);
        readerView.setProperties(props);
        readerView.reload();
    }

    /**
     * The default id maps to Engine.fontName. Any other id becomes a path in the font directory
     * plus ".ttf"; "serif", for example, gives the directory path followed by "serif.ttf". The
     * entry right after the first matching path in Engine.mPath is taken as the face name. If
     * nothing matches, the face stays Engine.fontName. The fallback face is always set to
     * Engine.defFontName, and any exception is printed and swallowed.
     */
    private void updateFontFaceSettings(Properties props, String fontName) {
        try {
            String path = Engine.fontName;
            String fontPath = null;

            if (com.belderix.iydcore.common.Constants.DEFAULT_FONT_ID.equals(fontName)) {
                path = Engine.fontName;
            } else {
                fontPath = PathUtils.getFontPath() + fontName + ".ttf";
                int i;
                // Engine.mPath holds the font file path followed by its face name
                for (i = 0; i < Engine.mPath.length; i++) {
                    if (Engine.mPath[i].equals(fontPath)) {
                        // A match on the last element has no name after it, so the loop keeps
                        // scanning instead of reading past the end.
                        if (i + 1 < Engine.mPath.length) {
                            path = Engine.mPath[i + 1];
                            break;
                        }
                    }
                }
            }

            try {
                props.setProperty("font.face.default", path);
                props.setProperty("crengine.font.fallback.face", Engine.defFontName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //--------------------------背景相关------------------------//

    public void setBackground(int position) {
        // The view's context is cast to IydReaderActivity, so this only works when the view sits
        // inside that activity. Reader mode 1 is switched to 0 before the background changes.
        IydReaderActivity activity = (IydReaderActivity) readerView.getContext();
        if (activity.getReaderMode().intValue() == 1) {
            activity.setReaderMode(0, true);
        }
        // Image backgrounds set the drawable and the matching text colours here. Colour and custom
        // indexes are drawn by applyDayTheme through the setLightMode call below.
        if (position < 4) {//bg image
            readerView.setBackground(backgroundImages[position]);
            applyFontColorsForBackground(position);
        }
        // The index must be saved before setLightMode runs, because applyDayTheme reads
        // READER_BG_INDEX back from preferences to choose the colour.
        PrefUtils.putInt(SPKey.READER_BG_INDEX, position);
        if (position >= 4) {
            // a colour or the custom background, drawn as the day theme draws the stored index
            setLightMode(false, true);
        }
    }

    /**
     * Indexes backgroundColors directly with a position from 0 to 11, not background index minus
     * 4. It saves no preference and does not change text colours.
     */
    public void setBackgroundPreset(int position) {
        setBackgroundColor(backgroundColors[position]);
    }

    //设置背景色
    public void setBackgroundColor(int color) {
        // Only the view's colour changes and no preference is written. A later applyDayTheme call
        // will therefore replace it with the colour for the saved index.
        readerView.setBackgroundColor(color);
        readerView.refresh();
    }

    /**
     * Uses the same colour choice as applyDayTheme. Index 2 has its own pair. Indexes above 9
     * (bgPosition - 4 > 5) share one colour for text and title; for example, 12 gives 12 - 4 = 8,
     * which is above 5. All others, such as 0, 1 or 5, get the default pair.
     */
    public void applyFontColorsForBackground(int bgPosition) {
        int titleColor;
        int fontColor;

        if (bgPosition == 2) {
            fontColor = 0xFF6C2C3D;
            titleColor = 0x996C2C3D;
        } else {
            if (bgPosition - 4 > 5) {
                fontColor = 0x48ffffff;
                titleColor = 0x48ffffff;
            } else {
                fontColor = 0xFF4B504C;
                titleColor = 0xFF456A4A;
            }
        }

        applyFontColors(fontColor, titleColor);
    }

    /**
     * One colour serves body text, chapter titles and the header. The background is set on the
     * view before the properties are written back.
     */
    public void applyColorsAndBackground(int fontMainColor, int bgColor) {
        readerView.setBackgroundColor(bgColor);

        Properties props = readerView.getProperties();
        props.setColor("font.color.default", fontMainColor);
        props.setColor("chapter.title.font.color", fontMainColor);
        readerView.setHeaderColor(fontMainColor);

        readerView.setProperties(props);
        readerView.refresh();
    }

    /**
     * Unlike applyColorsAndBackground, the header here takes the title colour, not the body
     * colour.
     */
    public void applyFontColors(int fontColor, int titleColor) {
        Properties props = readerView.getProperties();
        props.setColor("font.color.default", fontColor);
        props.setColor("chapter.title.font.color", titleColor);
        readerView.setHeaderColor(titleColor);

        readerView.setProperties(props);

        readerView.refresh();
    }

    /**
     * Sets the offset to 0 on the caller's own bookmark before either search copies it. Returns
     * null for a null bookmark. The helpers return null at the first or last chapter, or when the
     * chapter id is not in the list.
     */
    public PageInfo navigateChapter(PageInfo bookmark, List<CatalogEntry> chapterList, boolean goBack) {

        if (bookmark == null) {
            return null;
        }

        bookmark.setOffset(0);

        return goBack ? findPreviousChapter(bookmark, chapterList) : findNextChapter(bookmark, chapterList);
    }

    //跳到下一章
    private PageInfo findNextChapter(PageInfo bookmark, List<CatalogEntry> chapterList) {

        // The first list entry with the current id wins. pageNumber is treated as 1-based, so a
        // next chapter with pageNumber 15 gives pageIndex 14. A match on the last entry has no
        // next chapter, so the loop goes on and only a later duplicate id could still match.
        PageInfo nextChapterPosition = bookmark.copy();
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).chapterId.equals(bookmark.chapterId)
                    && i < chapterList.size() - 1) {

                nextChapterPosition.setChapterId(chapterList.get(i + 1).chapterId);
                nextChapterPosition.pageIndex = chapterList.get(i + 1).pageNumber - 1;
                return nextChapterPosition;
            }
        }

        return null;
    }

    //跳到上一章
    private PageInfo findPreviousChapter(PageInfo bookmark, List<CatalogEntry> chapterList) {

        // The same search in the other direction. A match at index 0 has no previous entry and is
        // skipped. Otherwise the previous entry's pageNumber minus 1 becomes pageIndex, so 1 gives
        // 0.
        PageInfo previousChapterPosition = bookmark.copy();
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).chapterId.equals(bookmark.chapterId)
                    && i > 0) {

                previousChapterPosition.setChapterId(chapterList.get(i - 1).chapterId);
                previousChapterPosition.pageIndex = chapterList.get(i - 1).pageNumber - 1;
                return previousChapterPosition;
            }
        }
        return null;
    }

    /**
     * Both themes change the view's colours immediately and set the night flag in the properties.
     * The flag is saved as 1 for night and 0 for day. The document is reloaded only when resetPos
     * is true; with false, the properties are set without a reload.
     */
    public void setLightMode(boolean nightMode, boolean resetPos) {

        Properties props = readerView.getProperties();

        if (nightMode) {
            Log.e("--000000", "00000001111");
            applyNightTheme(props);
        } else {
            applyDayTheme(props);
        }

        PrefUtils.putInt(SPKey.READER_DAY_NIGHT, nightMode ? 1 : 0);
        readerView.setProperties(props);
        if (resetPos) {
            readerView.reload();
        }
    }

    /**
     * Rebuilds the full property set from preferences, starting from preset 1. Preset 1 is used
     * unchanged when the saved layout index is at most 2, the saved font size equals
     * defaultFontSize and the settings-change flag is false. A missing font size reads as 0 and
     * never matches. Otherwise each saved value is used, with preset 1 as its fallback. For
     * example, a 600-pixel screen with saved size 27, index 0 and no change flag applies preset 1.
     */
    public void applyStoredSettings() {

        LayoutSettings layout = layouts.get(1);

        LayoutSettings layout2;

        //判断字体字号是否为默认字号
        if (PrefUtils.getInt(SPKey.READER_LAYOUT_INDEX, 1) <= 2
                && PrefUtils.getInt(SPKey.READER_FONT_SIZE, 0) == defaultFontSize &&
                !PrefUtils.getBoolean(SPKey.READER_SETTING_CHANGE, false)) {
            layout2 = new LayoutSettings(layout.getVerticalMargin(), layout.getHorizontalMargin(), layout.getLetterSpacing(),
                    layout.getLineHeight(), layout.getParagraphSpacing(), layout.getFontSize());
        } else {
            layout2 = new LayoutSettings(
                    PrefUtils.getInt(SPKey.READER_LAYOUT_MARGIN_VERTICAL, layout.getVerticalMargin()),
                    PrefUtils.getInt(SPKey.READER_LAYOUT_MARGIN_HORIZONTAL, layout.getHorizontalMargin()),
                    PrefUtils.getInt(SPKey.READER_LAYOUT_LETTER, layout.getLetterSpacing()),
                    PrefUtils.getInt(SPKey.READER_LAYOUT_LINE, layout.getLineHeight()),
                    PrefUtils.getInt(SPKey.READER_LAYOUT_PARAGRAPH, layout.getParagraphSpacing()),
                    PrefUtils.getInt(SPKey.READER_FONT_SIZE, layout.getFontSize()));
        }

        // The saved mode indexes flipAnimations directly, with default 1 (slide), so it must stay
        // within 0 to 2.
        readerView.setPageAnim(flipAnimations[PrefUtils.getInt(SPKey.READER_MORE_FLIP, 1)],
                false);

        // A fresh Properties object is built instead of using the view's current one. Only the
        // keys set below are in the object passed to setProperties.
        final Properties props = new Properties();

        applyDefaultProperties(props);

        // The theme runs after the defaults, so its colour writes come last for the same keys.
        boolean nightMode = PrefUtils.getInt(SPKey.READER_DAY_NIGHT, 0) == 1;

        if (nightMode) {
            applyNightTheme(props);
        } else {
            applyDayTheme(props);
        }

        // Selection line width is the font size divided by 8, clamped to 2..5 and then truncated.
        // 27 gives 3.375, stored as 3; 59 gives 7.375, clamped to 5; 12 gives 1.5, raised to 2.
        float lineWidth = layout2.getFontSize() / 8f;
        if (lineWidth > 5) {
            lineWidth = 5;
        }
        if (lineWidth < 2) {
            lineWidth = 2;
        }

        String fontName = PrefUtils.getString(SPKey.READER_FONT_ID,
                com.belderix.iydcore.common.Constants.DEFAULT_FONT_ID);
        updateFontFaceSettings(props, fontName);

        props.setProperty("crengine.letter.space", layout2.getLetterSpacing() + "");
        props.setProperty("crengine.font.size", String.valueOf(layout2.getFontSize()));
        props.setInt("crengine.selection.line.width", (int) lineWidth);
        props.setProperty("styles.def.line-height", "line-height: " + layout2.getLineHeight() + "%");
        props.setProperty("crengine.paragraph.space", layout2.getParagraphSpacing() + "");
        props.setProperty("crengine.page.margin.left", layout2.getHorizontalMargin() + "");
        props.setProperty("crengine.page.margin.right", layout2.getHorizontalMargin() + "");
        props.setProperty("crengine.page.margin.bottom", layout2.getBottomMargin() + "");
        props.setProperty("crengine.page.margin.top", layout2.getVerticalMargin() + "");
        // Writes the night flag again from preferences, with the same value the theme method
        // already set.
        props.setInt("crengine.night.mode", PrefUtils.getInt(SPKey.READER_DAY_NIGHT, 0));

        readerView.setProperties(props);

        // Writing the applied values back means later reads see the values in use, including
        // preset 1 fallbacks for missing keys. The layout index itself is not written.
        PrefUtils.putInt(SPKey.READER_LAYOUT_LINE, layout2.getLineHeight());
        PrefUtils.putInt(SPKey.READER_LAYOUT_MARGIN_HORIZONTAL, layout2.getHorizontalMargin());
        PrefUtils.putInt(SPKey.READER_LAYOUT_PARAGRAPH, layout2.getParagraphSpacing());
        PrefUtils.putInt(SPKey.READER_LAYOUT_MARGIN_VERTICAL, layout2.getVerticalMargin());
        PrefUtils.putInt(SPKey.READER_LAYOUT_LETTER, layout2.getLetterSpacing());
        PrefUtils.putInt(SPKey.READER_FONT_SIZE, layout2.getFontSize());
    }

    /**
     * Night colours go into the properties and also straight onto the view's header and
     * background, so the view changes even before setProperties is called.
     */
    private void applyNightTheme(final Properties props) {
        int fontColor = 0xFF716F6C;
        int titleColor = 0xFF716F6C;

        int footerTitleColor = 0xFF383838;

        props.setColor("font.color.default", fontColor);
        props.setColor("chapter.title.font.color", titleColor);
        props.setColor("crengine.page.header.font.color", footerTitleColor);

        readerView.setHeaderColor(footerTitleColor);
        readerView.setBackgroundColor(0xFF161616);

        props.setInt("crengine.night.mode", 1);
    }

    /**
     * The day background index sets the colors. Indexes 0 to 3 are images, 4 to 15 are
     * backgroundColors[index - 4], and any other value uses the custom background or custom color
     * preferences.
     */
    private void applyDayTheme(final Properties props) {
        // The default of 0 selects the first image background.
        int bgPosition = PrefUtils.getInt(SPKey.READER_BG_INDEX, 0);
        int fontColor;
        int titleColor;

        if (bgPosition == 2) {
            fontColor = 0xFF6C2C3D;
            titleColor = 0x996C2C3D;
        } else {
            if (bgPosition - 4 > 5) {//白色
                fontColor = 0x48ffffff;
                titleColor = 0x48ffffff;
            } else {
                fontColor = 0xFF4B504C;
                titleColor = 0xFF456A4A;
            }
        }

        // Image backgrounds leave the header colour as it was. The two colour ranges set the
        // header to the body text colour.
        if (bgPosition < 4) {
            readerView.setBackground(backgroundImages[bgPosition]);
            props.setColor("font.color.default", fontColor);
            props.setColor("chapter.title.font.color", titleColor);
        } else if (bgPosition >= 4 && bgPosition < 10) {
            readerView.setBackgroundColor(backgroundColors[bgPosition - 4]);
            props.setColor("font.color.default", fontColor);
            props.setColor("chapter.title.font.color", titleColor);
            readerView.setHeaderColor(fontColor);
        } else if (bgPosition > 9 && bgPosition < 16) {
            readerView.setBackgroundColor(backgroundColors[bgPosition - 4]);
            props.setColor("font.color.default", fontColor);
            props.setColor("chapter.title.font.color", titleColor);
            readerView.setHeaderColor(fontColor);
        } else {
            // Custom background: colours come from preferences with fixed fallbacks.
            // applyCustomBackground then writes the view's current properties and refreshes, which
            // happens before the caller writes the props passed in here.
            if (PrefUtils.getBoolean(SPKey.READER_CUSTOM_BG_IS_SET, false)) {
                readerView.setHeaderColor(PrefUtils.getInt(SPKey.READER_CUSTOM_FONT_COLOR, -16777216));
                props.setColor("font.color.default", PrefUtils.getInt(SPKey.READER_CUSTOM_FONT_COLOR, -16777216));
                props.setColor("chapter.title.font.color", PrefUtils.getInt(SPKey.READER_CUSTOM_CHAPTER_TITLE_FONT_COLOR, 0xFF456A4A));

                applyCustomBackground();
            } else {
                // No custom image is set, so the saved custom background colour is used, with its
                // own fallback.
                props.setColor("font.color.default", PrefUtils.getInt(SPKey.READER_CUSTOM_FONT_COLOR, -16777216));
                props.setColor("chapter.title.font.color", PrefUtils.getInt(SPKey.READER_CUSTOM_CHAPTER_TITLE_FONT_COLOR, 0xFF456A4A));
                readerView.setHeaderColor(PrefUtils.getInt(SPKey.READER_CUSTOM_FONT_COLOR, -16777216));
                readerView.setBackgroundColor(PrefUtils.getInt(SPKey.READER_CUSTOM_BG_COLOR, 0xffffffff));
            }

        }

        props.setInt("crengine.night.mode", 0);
    }

    /**
     * The keys set with setProperty rather than applyDefault are the rotation angle, display
     * inverse and the two cache size minimums.
     */
    private void applyDefaultProperties(Properties props) {
        props.applyDefault("app.locale.name", "zh_CN");
        props.applyDefault("app.ui.theme", "LIGHT");
        props.applyDefault("app.ui.theme.day", "LIGHT");
        props.applyDefault("app.ui.theme.night", "DARK");
        props.applyDefault("font.face.weight.embolden", "0");
        props.applyDefault("font.gamma", "0.9");
        props.applyDefault("app.selection.persist", "0");
        props.applyDefault("app.screen.backlight.lock.enabled", "3");

        // A saved "1" for the backlight lock is rewritten to "3", so "1" never remains after this
        // method.
        if ("1".equals(props.getProperty("app.screen.backlight.lock.enabled"))) {
            props.setProperty("app.screen.backlight.lock.enabled", "3");
        }

        props.applyDefault("app.browser.fileprops.scan.enabled", "1");
        props.applyDefault("app.key.backlight.disabled", "0");
        props.applyDefault("window.landscape.pages", "1");
        props.applyDefault("font.hinting.mode", "2");
        props.applyDefault("font.color.default", "#524118");
        props.applyDefault("chapter.title.font.color", "#456A4A");
        props.applyDefault("font.color.day", "#524118");
        props.applyDefault("font.color.night", "#424542");
        props.applyDefault("background.color.default", "#FFFFFF");
        props.applyDefault("background.color.day", "#FFFFFF");

        props.applyDefault("crengine.page.header.font.color", "#524118");
        props.applyDefault("crengine.page.header.font.color.day", "#524118");
        props.applyDefault("crengine.page.header.font.color.night", "#80000000");

        props.setProperty("window.rotate.angle", "0");
        props.setProperty("crengine.display.inverse", "0");
        props.applyDefault("app.fullscreen", "1");
        props.applyDefault("app.view.autoscroll.speed", "1500");
        props.applyDefault("app.screen.backlight", "-1");
        props.applyDefault("window.status.battery", "1");
        props.applyDefault("window.status.bookStartPos.percent", "0");
        props.applyDefault("window.status.bookStartPos.page.count", "1");
        props.applyDefault("window.status.clock", "1");
        props.applyDefault("font.antialiasing.mode", "2");
        props.applyDefault("app.touch.gesture.page.flipping", "1");
        props.applyDefault("app.browser.coverpages", "1");
        props.applyDefault("app.browser.coverpage.size", "1");
        props.applyDefault("app.screen.orientation", "1");
        props.applyDefault("app.controls.volume.keys.enabled", "1");
        props.applyDefault("app.tapzone.hilight", "0");
        props.applyDefault("app.browser.hide.empty.folders", "0");
        props.applyDefault("app.selection.action", "0");
        props.applyDefault("app.multiselection.action", "0");
        props.applyDefault("crengine.image.scaling.zoomout.block.mode", "1");
        props.applyDefault("crengine.image.scaling.zoomin.block.mode", "1");
        props.applyDefault("crengine.image.scaling.zoomout.inline.mode", "1");
        props.applyDefault("crengine.image.scaling.zoomin.inline.mode", "1");
        props.applyDefault("crengine.image.scaling.zoomout.block.scale", "0");
        props.applyDefault("crengine.image.scaling.zoomin.block.scale", "0");
        props.applyDefault("crengine.image.scaling.zoomout.inline.scale", "0");
        props.applyDefault("crengine.image.scaling.zoomin.inline.scale", "0");
        props.applyDefault("app.screen.update.mode", "0");
        props.applyDefault("app.screen.update.interval", "10");
        props.applyDefault("crengine.night.mode", "0");
        props.applyDefault("background.image", Engine.NO_TEXTURE.id);
        props.applyDefault("background.image.day", "bg6");
        props.applyDefault("background.image.night", "bg_paper1_dark");
        props.setProperty("crengine.cache.filesize.min", "100000");
        props.setProperty("crengine.cache.forced.filesize.min", "32768");

        props.applyDefault("crengine.hyphenation.dictionary.code", HyphDict.ENGLISH.toString());

        props.applyDefault("app.browser.simple.mode", "0");
        props.applyDefault("viewer.status.location", 3);
        props.applyDefault("viewer.toolbar.location2", 0);
        props.applyDefault("viewer.toolbar.fullscreen.hide", "1");

        props.applyDefault("crengine.highlight.bookmarks", "1");

        // 选中笔记的高亮颜色
        String noteColor = HighlightColorUtils.toColorString(PrefUtils.getInt(SPKey.READER_NOTE_COLOR, 0xFFFB9114));
        props.applyDefault("crengine.highlight.selection.color", noteColor);
        props.applyDefault("crengine.highlight.bookmarks.color.comment", "#46a611");
        props.applyDefault("crengine.highlight.bookmarks.color.correction", "#46a611");

        props.applyDefault("crengine.highlight.selection.color.day", noteColor);
        props.applyDefault("crengine.highlight.bookmarks.color.comment.day", "#46a611");
        props.applyDefault("crengine.highlight.bookmarks.color.correction.day", "#46a611");

        props.applyDefault("crengine.highlight.selection.color.night", noteColor);
        props.applyDefault("crengine.highlight.bookmarks.color.comment.night", "#46a611");
        props.applyDefault("crengine.highlight.bookmarks.color.correction.night", "#46a611");
    }

    //背景透明度
    public void setBgImageAlpha(int progress) {
        // Returns without doing anything when there is no view. Otherwise the alpha goes to the
        // view and the page refreshes, but the value is not saved in preferences.
        if (readerView == null) return;
        readerView.setBgImgAlpha(progress);
        readerView.refresh();
    }

    /**
     * Calls refreshCustomBackground(true), so after the image update the view's own properties are
     * written back and the page refreshes.
     */
    public void applyCustomBackground() {
        refreshCustomBackground(true);
    }

    public void refreshCustomBackground(boolean changeProps) {
        if (readerView == null) return;
        //先设置readerView里的bgImgAlpha   再设置背景
        readerView.setBgImgAlpha(PrefUtils.getInt(SPKey.READER_CUSTOM_BG_ALPHA_NUMBER, BgColorPickerFragment.DEF_BG_ALPHA));
        // With changeProps false, only the alpha and the image are updated: no properties are
        // written and no refresh is requested.
        readerView.updateBackgroundImage();
        if (changeProps) {
            readerView.setProperties(readerView.getProperties());
            readerView.refresh();
        }
    }

}
