package com.huawei.hms.iap.entity;

/**
 * Stand-in: the HMS IAP return codes the code tests. The values are the stand-in's own: distinct,
 * success is 0 and none is -1.
 */
public class OrderStatusCode {
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_HWID_NOT_LOGIN = 60050;
    public static final int ORDER_PRODUCT_OWNED = 60051;
    public static final int ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 60054;
}
