package com.belderix.iydtools.vouchers.model;

import java.util.List;

/** A voucher: what it is worth, when and on what it can be used. */
public class CouponInfo {

    public String couponId;
    public String userId;
    public String name;
    public int status;
    public String remark;
    public String giveUserTime;
    public String expiredTime;
    public String useTime;
    public String couponType;
    public List<UseRange> useRanges;
    public String discountPrice;
    public String discountDisc;
    public String priceCondition;
    public String timeCondition;
    public String giveSource;
    public long nowTime;
}
