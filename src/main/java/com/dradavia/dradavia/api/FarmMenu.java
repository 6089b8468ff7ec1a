/*
 * Menus the API can open for a farm: main, upgrades, seed storage, added players.
 */
package com.dradavia.dradavia.api;

public enum FarmMenu {
    MAIN,
    UPGRADES,
    SEED_STORAGE,
    ADDED_PLAYERS
}
