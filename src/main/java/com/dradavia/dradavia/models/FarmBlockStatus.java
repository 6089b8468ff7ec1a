/*
 * Three named states for a farm block: active, low fuel, inactive.
 */
package com.dradavia.dradavia.models;

public enum FarmBlockStatus {
    ACTIVE,
    LOW_FUEL,
    INACTIVE
}
