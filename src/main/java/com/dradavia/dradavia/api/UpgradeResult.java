/*
 * Outcomes of an upgrade or downgrade request: success, or why it failed.
 */
package com.dradavia.dradavia.api;

public enum UpgradeResult {
    SUCCESS,
    FARM_NOT_FOUND,
    NO_PERMISSION,
    MAX_LEVEL,
    MIN_LEVEL,
    INSUFFICIENT_FUNDS,
    PAYMENT_FAILED
}
