// Stand-in for Paper's API (not the real server): how a player interacted.
package org.bukkit.event.block;

/**
 * PHYSICAL, which Paper has, is missing here.
 */
public enum Action {
    LEFT_CLICK_BLOCK,
    RIGHT_CLICK_BLOCK,
    LEFT_CLICK_AIR,
    RIGHT_CLICK_AIR
}
