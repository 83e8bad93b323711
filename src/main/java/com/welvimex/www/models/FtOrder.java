/*
 * Holds one local purchase order as a plain record, filled through setters and handed whole to the
 * database helper by save2db. The type text is turned into a number by getProductType. Fields have
 * no defaults, so unset strings stay null and prices stay 0.
 */
package com.welvimex.www.models;

import com.welvimex.www.db.FTPDBUtil;

/**
 * 一次购买的本地订单记录，以预订单号p_order_id为键保存在本地数据库。
 * status: "1"支付成功 "0"验单成功 "2"失败 "9"取消 "6"pending "21"已消耗
 */
public class FtOrder {

    private String user_id;
    private String product_id;
    private int base_price;
    private int price;
    private String currency_code;
    private String payload;
    /**
     * Product type as text, either a number or a name such as subs or inapp; getProductType gives
     * its numeric form.
     */
    private String type;
    private String channel;
    private String status;
    private String p_order_id;
    private String c_order_id;
    private String c_original_json;
    private String c_token;
    private String amazonUserId;

    /**
     * 商品类型数字，由type得出：数字字符串直接解析，"subs"为2，"inapp"及其它为1
     */
    public int getProductType() {
        // "subs" matches in any letter case, so "SUBS" also gives 2. This test must come before
        // parseInt, which would reject it.
        if ("subs".equalsIgnoreCase(type)) {
            return 2;
        }
        // A numeric type such as "2" is returned as it is, whatever the number. "inapp", any other
        // word, "" or null makes parseInt throw NumberFormatException, which gives 1.
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * 同步写入本地数据库：已存在相同预订单号则更新，否则插入
     */
    public void save2db() {
        // The whole object goes to the FTPDBUtil singleton, so every field, including p_order_id,
        // should be set before calling.
        FTPDBUtil.getInstance().saveOrder(this);
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public int getBase_price() {
        return base_price;
    }

    public void setBase_price(int base_price) {
        this.base_price = base_price;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getP_order_id() {
        return p_order_id;
    }

    public void setP_order_id(String p_order_id) {
        this.p_order_id = p_order_id;
    }

    public String getC_order_id() {
        return c_order_id;
    }

    public void setC_order_id(String c_order_id) {
        this.c_order_id = c_order_id;
    }

    public String getC_original_json() {
        return c_original_json;
    }

    public void setC_original_json(String c_original_json) {
        this.c_original_json = c_original_json;
    }

    public String getC_token() {
        return c_token;
    }

    public void setC_token(String c_token) {
        this.c_token = c_token;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }

    public void setAmazonUserId(String amazonUserId) {
        this.amazonUserId = amazonUserId;
    }
}
