/*
 * Holds the preview data for one book: id, name, author, cover URL, star level, summary, opening
 * text and a URL. All fields are strings and start as null.
 */
package com.belderix.iydtools.bookdata;

public class PrereaderInfo {

    public String bookId;

    public String bookName;

    public String bookAuthor;

    public String previewUrl;

    public String starLevel;

    public String summary;

    public String incipit;

    public String url;

    public PrereaderInfo() {
    }

    @Override
    public String toString() {
        // Joins all eight fields into one debug string under the label "BookPrereaderInfo", with
        // url placed second.
        return "BookPrereaderInfo{" +
                "bookId='" + bookId + '\'' +
                ", url='" + url + '\'' +
                ", bookName='" + bookName + '\'' +
                ", bookAuthor='" + bookAuthor + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", starLevel='" + starLevel + '\'' +
                ", summary='" + summary + '\'' +
                ", incipit='" + incipit + '\'' +
                '}';
    }
}
