package com.huawei.hms.iap.entity;

/**
 * Stand-in: the answer of IapClient.isEnvReady (no member is read).
 */
public class IsEnvReadyResult {
}
