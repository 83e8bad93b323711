// Stand-in: the Amazon Appstore IAP fulfilment result (com.amazon.device.iap.model.FulfillmentResult).
package com.amazon.device.iap.model;

/**
 * Only FULFILLED exists in this stub; Amazon's enum also has UNAVAILABLE.
 */
public enum FulfillmentResult {
    FULFILLED
}
