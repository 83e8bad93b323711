package com.huawei.hms.iap.entity;

/**
 * Stand-in: a product of the store: id, name, description, price in millionths of the currency unit,
 * currency code and display price.
 */
public class ProductInfo {
    /**
     * Unlike the HMS ProductInfo, this stub holds no price type, so it has no getPriceType.
     */
    private final String productId;
    private final String productName;
    private final String productDesc;
    private final long microsPrice;
    private final String currency;
    private final String price;

    public ProductInfo(String productId, String productName, String productDesc, long microsPrice, String currency, String price) {
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }
}
