/*
 * Holds one app's catalogue data together with the download state and progress worked out on
 * screen, and writes and reads all of it through an Android Parcel.
 */
package com.velvinor.amusement.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class AppItemInfo implements Parcelable {
    public String appId;

    public String appName;

    public String iconUrl;

    public String version;

    public String appIntro;

    public String downloadUrl;

    public String[] tags;

    public String md5;

    public String fileName;

    public long size;

    public String categoryName;

    public String summary;

    /**
     * Set by the catalogue screen: 0 for nothing on disk, 1 for a partial download, 3 for a
     * finished apk, 5 for an installed app, or a saved positive state.
     */
    public int state;

    public String packageName;

    /**
     * Download progress from 0 upward, taken from the partial file's share of size.
     */
    public int percent;

    public int rating;

    public int downloadCount;

    public String updateTime;

    public String authorName;

    public String editorComment;

    public String source;

    /**
     * Reads the fields in the same order that writeToParcel writes them, with packageName third
     * rather than in declaration order; any change to one method needs the same change in the
     * other.
     */
    protected AppItemInfo(Parcel in) {
        appId = in.readString();
        appName = in.readString();
        packageName = in.readString();
        iconUrl = in.readString();
        version = in.readString();
        appIntro = in.readString();
        downloadUrl = in.readString();
        // A null array written with writeStringArray is read back as null.
        tags = in.createStringArray();
        md5 = in.readString();
        fileName = in.readString();
        size = in.readLong();
        categoryName = in.readString();
        summary = in.readString();
        state = in.readInt();
        percent = in.readInt();
        rating = in.readInt();
        downloadCount = in.readInt();
        updateTime = in.readString();
        authorName = in.readString();
        editorComment = in.readString();
        source = in.readString();
    }

    public AppItemInfo() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(iconUrl);
        dest.writeString(version);
        dest.writeString(appIntro);
        dest.writeString(downloadUrl);
        dest.writeStringArray(tags);
        dest.writeString(md5);
        dest.writeString(fileName);
        dest.writeLong(size);
        dest.writeString(categoryName);
        dest.writeString(summary);
        dest.writeInt(state);
        dest.writeInt(percent);
        dest.writeInt(rating);
        dest.writeInt(downloadCount);
        dest.writeString(updateTime);
        dest.writeString(authorName);
        dest.writeString(editorComment);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires this CREATOR to rebuild items and arrays.
     */
    public static final Parcelable.Creator<AppItemInfo> CREATOR = new Parcelable.Creator<AppItemInfo>() {
        @Override
        public AppItemInfo createFromParcel(Parcel in) {
            return new AppItemInfo(in);
        }

        @Override
        public AppItemInfo[] newArray(int size) {
            return new AppItemInfo[size];
        }
    };
}
