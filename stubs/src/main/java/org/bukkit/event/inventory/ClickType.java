// Stand-in for Paper's API (not the real server): the mouse click behind an inventory click.
package org.bukkit.event.inventory;

/**
 * Only two of Paper's click types exist here.
 */
public enum ClickType {
    LEFT,
    SHIFT_LEFT;

    public boolean isShiftClick() {
        return this == SHIFT_LEFT;
    }
}
