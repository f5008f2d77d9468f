/*
 * Stages of a purchase flow, passed to PurchaseCallback2.setState.
 */
package com.telteno.billing.v3;

public enum PurchaseState {
    IDLE, QUERY_PRODUCT_IDS, QUERY_SKUS, WAIT_USER_PRODUCT_PROMPT, PURCHASING, VERIFYING, CONSUMING
}
