/*
 * Kinds of item the API can create or recognise: farm block or fuel.
 */
package com.dradavia.dradavia.api;

public enum FarmItemType {
    FARM_BLOCK,
    FUEL
}
