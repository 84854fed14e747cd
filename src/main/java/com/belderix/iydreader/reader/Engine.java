package com.belderix.iydreader.reader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.utils.BookPathUtils;
import com.belderix.iydreader.catalog.CatalogData.CatalogEntry;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The reader's page engine. Its native renderer is not rebuilt here: this one opens plain text
 * books, breaks a chapter into pages with the reader's properties (font, size, spacing, margins)
 * and draws a page's lines.
 */
public class Engine {

    public static class Texture {
        public final String id;

        Texture(String id) {
            this.id = id;
        }
    }

    /**
     * A shared instance whose id is "(NONE)".
     */
    public static final Texture NO_TEXTURE = new Texture("(NONE)");

    /** The face of the app's own font (the asset copied into the font folder), and the fallback. */
    public static String fontName = "Aileron-Regular";
    public static String defFontName = "Aileron-Regular";

    /** The font files in the font folder and their faces, in pairs: path, face, path, face, ... */
    public static String[] mPath = new String[0];

    /** A chapter heading line of a plain text book, such as "第12章 ..." */
    private static final Pattern HEADING = Pattern.compile("^\\s*第[0-9零一二三四五六七八九十百千两]+[章节回卷].*");

    /** One line of a page: its text and where it starts in the chapter. */
    public static class Line {
        public final String text;
        public final int start;

        Line(String text, int start) {
            this.text = text;
            this.start = start;
        }

        /** Whether the line shares text with the range of the chapter (start and end offsets). */
        public boolean overlaps(int[] range) {
            return start < range[1] && start + text.length() > range[0];
        }
    }

    private final IydVenusApp app;
    private final Map<String, String> chapterTexts = new HashMap<String, String>();

    public Engine(IydVenusApp app) {
        this.app = app;
        List<String> pairs = new ArrayList<String>();
        // listFiles gives null when the font folder is missing or not a folder; mPath then ends up
        // empty and every face falls back to Typeface.DEFAULT.
        File[] files = new File(PathUtils.getFontPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                // Names without a dot, or with one only at the start, are skipped; the face is the
                // name less its last extension, "Aileron-Regular.ttf" giving "Aileron-Regular".
                if (dot > 0) {
                    pairs.add(PathUtils.getFontPath() + name);
                    pairs.add(name.substring(0, dot));
                }
            }
        }
        // mPath is static, so the Engine built last sets the faces every Engine looks up.
        mPath = pairs.toArray(new String[pairs.size()]);
    }

    /**
     * The chapters of the book at bookPath. A "list.catalog" in the book's folder
     * (BookPathUtils.getDirectoryForPath, where the catalogue screen looks for it) lists them one a
     * line (chapterId, title, date "yyyy-MM-dd HH:mm:ss", free 1/0, tab separated), each chapter's
     * text being chapterId.txt in that folder, local once it is there. Otherwise the book is one
     * text file whose heading lines start its chapters; an IOException when it is not text.
     */
    public List<CatalogEntry> openBook(String bookPath) throws IOException {
        // Cleared first, so a chapter id such as "1" of the book read before cannot answer for
        // this one.
        chapterTexts.clear();
        List<CatalogEntry> entries = new ArrayList<CatalogEntry>();
        File book = new File(bookPath);
        File catalog = new File(BookPathUtils.getDirectoryForPath(bookPath) + "list.catalog");
        if (catalog.exists()) {
            for (String line : Files.readAllLines(catalog.toPath(), StandardCharsets.UTF_8)) {
                // split drops trailing empty fields, so a blank line has fewer than two parts and
                // is skipped.
                String[] parts = line.split("\t");
                if (parts.length < 2) {
                    continue;
                }
                // Each chapter's file is chapterId.txt beside the catalogue; whether it exists
                // sets isLocal and its modification time the default date.
                CatalogEntry entry = entry(parts[0], parts[1], new File(catalog.getParentFile(), parts[0] + ".txt"));
                // The date column is kept as written, not parsed.
                entry.cdate = parts.length > 2 ? parts[2] : entry.cdate;
                // Only "1" is free; a missing column means not free.
                entry.isFree = parts.length > 3 && "1".equals(parts[3]);
                entries.add(entry);
            }
            return entries;
        }
        String text = readText(book);
        StringBuilder chapter = new StringBuilder();
        // The text before the first heading takes the file's name less its last extension:
        // "book.txt" gives "book".
        String title = book.getName().replaceFirst("\\.[^.]*$", "");
        // The -1 limit keeps empty lines, trailing ones too, so blank lines between paragraphs
        // stay in the chapter text.
        for (String line : text.split("\n", -1)) {
            // A heading closes the chapter before it, then starts the next one's text itself.
            if (HEADING.matcher(line).matches()) {
                addChapter(entries, title, chapter, book);
                title = line.trim();
            }
            chapter.append(line).append('\n');
        }
        addChapter(entries, title, chapter, book);
        return entries;
    }

    private void addChapter(List<CatalogEntry> entries, String title, StringBuilder text, File book) {
        // A chapter of whitespace alone is dropped, but its buffer is still emptied so it cannot
        // run into the next one.
        if (text.toString().trim().length() == 0) {
            text.setLength(0);
            return;
        }
        // Ids are 1-based positions among the kept chapters, "1", "2", ...; every chapter's path
        // is the book file itself.
        CatalogEntry entry = entry(String.valueOf(entries.size() + 1), title, book);
        chapterTexts.put(entry.chapterId, text.toString());
        entries.add(entry);
        text.setLength(0);
    }

    private static CatalogEntry entry(String chapterId, String title, File file) {
        CatalogEntry entry = new CatalogEntry();
        entry.chapterId = chapterId;
        entry.title = title;
        entry.chapterPath = file.getPath();
        entry.isLocal = file.exists();
        entry.pageNumber = 1;
        // lastModified is 0 for a missing file, so a chapter not yet on this device is dated at
        // the epoch, in the device's time zone.
        entry.cdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
        return entry;
    }

    /** The text of a chapter, or null when it is not on this device. */
    public String chapterText(CatalogEntry entry) {
        // A single-file book's chapters come from memory; a catalogue's chapters are read from
        // their file on every call.
        String text = chapterTexts.get(entry.chapterId);
        if (text != null) {
            return text;
        }
        try {
            return readText(new File(entry.chapterPath));
        } catch (IOException e) {
            // A missing file and a file that is not text both give null, which PageStore takes as
            // not on this device.
            return null;
        }
    }

    /** A text file's text: UTF-8, else GBK; an IOException when it is neither (a zip, an image). */
    private static String readText(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // newDecoder reports malformed bytes as a CharacterCodingException instead of replacing
        // them, which is what lets the loop go on to GBK; UTF-8 is tried first.
        for (Charset charset : new Charset[]{StandardCharsets.UTF_8, Charset.forName("GBK")}) {
            try {
                String text = charset.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
                // A NUL character is taken as binary data even when the bytes decode.
                if (text.indexOf('\0') < 0) {
                    return text;
                }
            } catch (CharacterCodingException e) {
                // not this charset
            }
        }
        throw new IOException(file + " is not text");
    }

    /** The paint of the text as the properties set it. */
    public Paint textPaint(Properties props) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int size = props.getInt("crengine.font.size", 30);
        paint.setTextSize(size);
        // Paint takes letter spacing in ems, so the pixels are divided by the size: 3 at size 30
        // gives 0.1.
        paint.setLetterSpacing(props.getInt("crengine.letter.space", 0) / (float) size);
        paint.setColor(props.getColor("font.color.default", 0xFF524118));
        paint.setTypeface(typeface(props.getProperty("font.face.default", fontName)));
        return paint;
    }

    private Typeface typeface(String face) {
        // The i + 1 bound keeps an odd last entry from being read; the first file with the face
        // wins.
        for (int i = 0; i + 1 < mPath.length; i += 2) {
            if (mPath[i + 1].equals(face)) {
                try {
                    return Typeface.createFromFile(mPath[i]);
                } catch (RuntimeException e) {
                    // A font file that cannot be loaded ends the search; later files with the same
                    // face are not tried.
                    break;
                }
            }
        }
        return Typeface.DEFAULT;
    }

    /** The height of a line: the font size times "styles.def.line-height" (a percent). */
    public int lineHeight(Properties props) {
        // Only digits are kept: "150%" and "150" both give 150; a value without digits gives 100.
        String value = props.getProperty("styles.def.line-height", "100").replaceAll("[^0-9]", "");
        int percent = value.length() == 0 ? 100 : Integer.parseInt(value);
        // Size 30 at 120 percent gives 36; at least 1, so every line moves y down.
        return Math.max(1, props.getInt("crengine.font.size", 30) * percent / 100);
    }

    /**
     * Breaks text into pages of lines that fit a page of width by height less the margins; each
     * paragraph is followed by "crengine.paragraph.space" pixels.
     */
    public List<List<Line>> layout(String text, Properties props, int width, int height) {
        Paint paint = textPaint(props);
        // At least 1, so breakText always has a width to fit into.
        int textWidth = Math.max(1, width - props.getInt("crengine.page.margin.left", 0)
                - props.getInt("crengine.page.margin.right", 0));
        // Not clamped: when the margins leave no room, each page still takes one line, as a page
        // is only closed when it already holds one.
        int textHeight = height - props.getInt("crengine.page.margin.top", 0)
                - props.getInt("crengine.page.margin.bottom", 0);
        int lineHeight = lineHeight(props);
        int paragraphSpace = props.getInt("crengine.paragraph.space", 0);
        List<List<Line>> pages = new ArrayList<List<Line>>();
        List<Line> page = new ArrayList<Line>();
        int y = 0;
        int start = 0;
        // The -1 limit keeps empty paragraphs, so start stays the paragraph's offset in text: each
        // step adds its length plus the '\n'.
        for (String paragraph : text.split("\n", -1)) {
            int end = start + paragraph.length();
            int i = start;
            // Leading whitespace is skipped, so a line's start can be past its paragraph's; a
            // paragraph of whitespace alone adds no line and no space.
            while (i < end && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            while (i < end) {
                // breakText counts from i the characters that fit; at least one is taken, so a
                // glyph wider than the line still moves i forward.
                int count = Math.min(end - i, Math.max(1, paint.breakText(text, i, end, true, textWidth, null)));
                // Checked before adding, so a page break always falls between lines.
                if (y + lineHeight > textHeight && !page.isEmpty()) {
                    pages.add(page);
                    page = new ArrayList<Line>();
                    y = 0;
                }
                page.add(new Line(text.substring(i, i + count), i));
                y += lineHeight;
                i += count;
            }
            // The space may push y past the page; the next line then starts a new page.
            if (i > start) {
                y += paragraphSpace;
            }
            start = end + 1;
        }
        // Empty text still gives one empty page, so the page count is never 0.
        if (!page.isEmpty() || pages.isEmpty()) {
            pages.add(page);
        }
        return pages;
    }

    /**
     * The baseline of each line of a page, from the top margin down, as drawPage draws them; ascent
     * is that of the text paint.
     */
    public float[] baselines(List<Line> lines, Properties props, float ascent) {
        float[] baselines = new float[lines.size()];
        // Ascent is negative, so the first line's top sits on the top margin.
        float y = props.getInt("crengine.page.margin.top", 0) - ascent;
        int lineHeight = lineHeight(props);
        int paragraphSpace = props.getInt("crengine.paragraph.space", 0);
        for (int i = 0; i < lines.size(); i++) {
            baselines[i] = y;
            y += lineHeight;
            // A gap between one line's end and the next line's start means a '\n' or skipped
            // whitespace lies between them, where layout added paragraph space.
            if (i + 1 < lines.size() && lines.get(i + 1).start > lines.get(i).start + lines.get(i).text.length()) {
                y += paragraphSpace;
            }
        }
        return baselines;
    }

    /**
     * Draws a page's lines from the top left margin; a line within a note's range of the chapter
     * (start and end offsets) is on the notes' highlight colour.
     */
    public void drawPage(Canvas canvas, List<Line> lines, Properties props, List<int[]> notes) {
        Paint paint = textPaint(props);
        Paint highlight = new Paint();
        highlight.setColor(props.getColor("crengine.highlight.bookmarks.color.comment", 0xFF46A611));
        float x = props.getInt("crengine.page.margin.left", 0);
        float[] baselines = baselines(lines, props, paint.ascent());
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            for (int[] note : notes) {
                // One rectangle a line, however many notes overlap it; it spans the whole line's
                // width, not only the note's part.
                if (line.overlaps(note)) {
                    canvas.drawRect(x, baselines[i] + paint.ascent(), x + paint.measureText(line.text),
                            baselines[i] + paint.descent(), highlight);
                    break;
                }
            }
            canvas.drawText(line.text, x, baselines[i], paint);
        }
    }
}
