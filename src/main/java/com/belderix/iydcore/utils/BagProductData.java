/*
 * Plain data holder for one product bag record. Fields are public, and BagProductJson fills them
 * from JSON keys and writes them back.
 */
package com.belderix.iydcore.utils;

/**
 * Fields are mutable and have no validation. Missing JSON values come through as 0 or empty
 * strings, not null.
 */
public class BagProductData {
    public int pid;
    public String productName;
    public String productCode;
    public String productAlias;
    public int price;
    public int productType;
    public String desc;
    public int state;
    public int cnyPrice;
    public String createDate;
    public int discount;
    public int period;
    public String serviceType;
    public int serviceLevel;
    public String bookbagUrl;

    @Override
    public String toString() {
        // Uses the same short names as the JSON keys (pName, pcode, cny, cDate and so on) rather
        // than the field names, so log output matches the wire format.
        return "BagProductData{" +
                "pid=" + pid +
                ", pName='" + productName + '\'' +
                ", pcode='" + productCode + '\'' +
                ", pAlias='" + productAlias + '\'' +
                ", price=" + price +
                ", pType=" + productType +
                ", desc='" + desc + '\'' +
                ", state=" + state +
                ", cny=" + cnyPrice +
                ", cDate='" + createDate + '\'' +
                ", discount=" + discount +
                ", period=" + period +
                ", serviceType='" + serviceType + '\'' +
                ", serviceLevel=" + serviceLevel +
                ", bookbagUrl='" + bookbagUrl + '\'' +
                '}';
    }
}
