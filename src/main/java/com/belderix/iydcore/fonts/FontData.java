/*
 * Holds one font entry as public fields. FontStore writes each field to a JSON key of the same
 * name and reads it back, and it uses id to match and deduplicate entries.
 */
package com.belderix.iydcore.fonts;

public class FontData {

    public String id;
    public String name;
    public String url;
    public String img;
    public int imageId;
    /**
     * JSON text whose comma-separated "language" value FontStore checks for ZH_CN or ZH_TW.
     */
    public String property;

    public FontData(String id, String name, String url, String img, int imageId, String property) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.img = img;
        this.imageId = imageId;
        this.property = property;
    }

    @Override
    public String toString() {
        return "FontData{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", img='" + img + '\'' +
                ", imageId=" + imageId +
                ", property='" + property + '\'' +
                '}';
    }
}
