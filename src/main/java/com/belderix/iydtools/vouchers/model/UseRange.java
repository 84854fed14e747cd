package com.belderix.iydtools.vouchers.model;

/** A kind of goods a voucher can be used on. */
public class UseRange {

    public String typeName;
    public String typeNameAlias;
}
