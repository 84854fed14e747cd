package com.belderix.iydcore.model;

/** A newer version of the app: its APK and how it is offered. */
public class AppUpdateInfo {

    private final String md5;
    private final String url;
    private final String cmd;
    private final String size;
    private final String desc;
    private final int build;
    private final String patchVersion;
    /**
     * These four start null and are the only fields that can change after construction.
     */
    private String title;
    private String updateButton;
    private String exitButton;
    private String style;

    /**
     * The download facts are fixed here; title, buttons and style are set later and stay null
     * until then.
     */
    public AppUpdateInfo(String md5, String url, String cmd, String size, String desc, int build, String patchVersion) {
        this.md5 = md5;
        this.url = url;
        this.cmd = cmd;
        this.size = size;
        this.desc = desc;
        this.build = build;
        this.patchVersion = patchVersion;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getCmd() {
        return cmd;
    }

    public String getSize() {
        return size;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * build is the only number; size and patchVersion stay strings as received.
     */
    public int getBuild() {
        return build;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdateButton() {
        return updateButton;
    }

    public void setUpdateButton(String updateButton) {
        this.updateButton = updateButton;
    }

    public String getExitButton() {
        return exitButton;
    }

    public void setExitButton(String exitButton) {
        this.exitButton = exitButton;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
