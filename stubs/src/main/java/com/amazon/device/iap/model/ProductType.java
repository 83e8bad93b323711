// Stand-in: the Amazon Appstore IAP product type (com.amazon.device.iap.model.ProductType).
package com.amazon.device.iap.model;

/**
 * No ENTITLED type exists in this stub, unlike Amazon's enum.
 */
public enum ProductType {
    CONSUMABLE,
    SUBSCRIPTION
}
