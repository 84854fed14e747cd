package com.belderix.iydcore.jfq;

/** An app offered on the points wall: its id there, APK url and package. */
public class JFQData {

    public String appId;
    public String url;
    public String packageName;
    public String name;
    /**
     * name and userId are carried along, but JFQHelper reads only url and packageName.
     */
    public String userId;
}
