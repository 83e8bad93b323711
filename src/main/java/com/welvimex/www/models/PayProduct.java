/*
 * Carries one store product's display data as strings and turns it into JSON. Every field is a
 * plain getter and setter except the currency symbol: setCurrencySymbol derives it from a
 * formatted price string instead of storing its argument. getJSONObject builds the JSON from the
 * current fields, and toString prints that JSON indented.
 */
package com.welvimex.www.models;

import com.welvimex.www.utils.Util;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProduct implements Serializable {
    /**
     * 商品金额
     */
    private String price;
    /**
     * 商品币种
     */
    private String currency;
    /**
     * 商品id
     */
    private String productId;
    /**
     * 商品title
     */
    private String title;
    /**
     * 商品描述
     */
    private String desc;
    /**
     * 币种符号
     */
    private String currencySymbol;

    /**
     * 商品价格，例如 127.34
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * 币种 国际标准，例如 货币为美元：USD，货币为人民币：CNY
     */
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 商品id
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 币种带的符号 例如 RUB -> ₽
     */
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    /**
     * 从带格式的价格中取出数字前（或数字后）的符号部分，并去掉空白
     */
    public void setCurrencySymbol(String formattedPrice) {
        // For "12,50 ₽", assuming Util.isInteger accepts a single digit: the first character is a
        // digit, so the text is reversed to "₽ 05,21". The loop stops at index 2 and gives "₽ ",
        // reversing back gives " ₽", and removing whitespace leaves "₽". A null or empty argument
        // throws in substring, the catch swallows it, and the old symbol stays.
        try {
            String regex = "\\s*";
            String s = formattedPrice.substring(0, 1);
            String currencyFormatLabelString = "";
            boolean isLast = Util.isInteger(s);

            if (isLast) {
                formattedPrice = new StringBuffer(formattedPrice).reverse().toString();
            }

            char[] arr = formattedPrice.toCharArray();
            // If no character is a digit, the label stays empty and the symbol becomes an empty
            // string.
            for (int i = 0; i < arr.length; i++) {
                String str = arr[i] + "";
                if (Util.isInteger(str)) {
                    currencyFormatLabelString = formattedPrice.substring(0, i);
                    break;
                }
            }

            if (isLast) {
                currencyFormatLabelString = new StringBuffer(currencyFormatLabelString).reverse().toString();
            }

            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(currencyFormatLabelString);
            this.currencySymbol = m.replaceAll("");

        } catch (Exception e) {
        }
    }

    public JSONObject getJSONObject() {
        JSONObject jsonObject = null;
        try {
            // Android's JSONObject.put drops the key when the value is null, so unset fields are
            // left out rather than written as null.
            jsonObject = new JSONObject()
                .put("productId", productId)
                .put("price", price)
                .put("currency", currency)
                .put("title", title)
                .put("desc", desc)
                .put("currencySymbol", currencySymbol);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        // Builds the JSON afresh on each call and tries a four-space indented form first; on a
        // JSONException the fallback builds it again and prints it on one line.
        if (getJSONObject() == null)
            return "";
        try {
            return getJSONObject().toString(4);
        } catch (JSONException e) {
            return getJSONObject().toString();
        }
    }

}
