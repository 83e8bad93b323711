/*
 * Carries one payment or order-verification outcome in public fields, with getters and setters
 * over some of them. toJSONObject turns it into a JSONObject to pass on. Each instance draws a
 * fresh random track id when it is constructed, and setSdk_payment_track_id can replace it.
 * secondCheck narrows the status to a verification code before the result is used for a
 * verification callback.
 */
package com.welvimex.www.logical;


import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 支付结果，回调给游戏和埋点。
 * status: "1"支付成功 "2"支付失败 "9"取消 "6"pending "0"验单成功 "3"验单失败 "4"验单异常 "22"已发货
 */
public class PaymentResult {

    public String id;                   //预订单号
    public String orderID;              //三方订单号
    public String userID;
    public String productID;
    public String productType;
    public String ext;
    public String status;
    public String errorCode;
    public String errorDesc;
    public String googlePurchaseToken;
    /**
     * Integer amounts that default to 0 when never set; toJSONObject writes them as JSON numbers,
     * not strings.
     */
    public int price;
    public int base_price;
    public String currency;
    /**
     * Starts as an empty string, unlike the other string fields, which start null. toJSONObject
     * therefore always includes "shipped", while null fields are left out.
     */
    public String shipped = "";
    public String paymentType;
    public String expiryTime;
    public String isTrialPeriod;
    /**
     * toJSONObject does not write this field, so it never appears in the serialized result.
     */
    public String amazonUserId;
    // 一次支付流程的埋点id，在此生成，之后只被复制
    public String sdk_payment_track_id = UUID.randomUUID().toString();

    /**
     * 二次校验：验单回调只带验单状态（0、3、4、22）；仍是支付状态（支付未成功时同时回调验单）的结果按验单失败"3"回调
     */
    public void secondCheck() {
        // For example, a status of "1" or "2" becomes "3", while "0", "4" or "22" is kept. A null
        // status also becomes "3", because equals is called on the constant.
        if (!"0".equals(status) && !"3".equals(status) && !"4".equals(status) && !"22".equals(status)) {
            status = "3";
        }
    }

    /**
     * Writes every field except amazonUserId. A field that is still null is left out, because
     * org.json removes the key when put is given a null value.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("orderID", orderID);
            json.put("userID", userID);
            json.put("productID", productID);
            json.put("productType", productType);
            json.put("ext", ext);
            json.put("status", status);
            json.put("errorCode", errorCode);
            json.put("errorDesc", errorDesc);
            json.put("googlePurchaseToken", googlePurchaseToken);
            json.put("price", price);
            json.put("base_price", base_price);
            json.put("currency", currency);
            json.put("shipped", shipped);
            json.put("paymentType", paymentType);
            json.put("expiryTime", expiryTime);
            json.put("isTrialPeriod", isTrialPeriod);
            json.put("sdk_payment_track_id", sdk_payment_track_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public String getGooglePurchaseToken() {
        return googlePurchaseToken;
    }

    public void setGooglePurchaseToken(String googlePurchaseToken) {
        this.googlePurchaseToken = googlePurchaseToken;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * base_price, shipped, expiryTime and isTrialPeriod have getters but no setters here; they are
     * set through the public fields.
     */
    public int getBase_price() {
        return base_price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getShipped() {
        return shipped;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public String getIsTrialPeriod() {
        return isTrialPeriod;
    }

    public void setAmazonUserId(String amazonUserId) {
        this.amazonUserId = amazonUserId;
    }

    public String getSdk_payment_track_id() {
        return sdk_payment_track_id;
    }

    /**
     * Replacing the generated id lets a result carry the track id of the payment flow it belongs
     * to, instead of its own random one.
     */
    public void setSdk_payment_track_id(String sdk_payment_track_id) {
        this.sdk_payment_track_id = sdk_payment_track_id;
    }
}
