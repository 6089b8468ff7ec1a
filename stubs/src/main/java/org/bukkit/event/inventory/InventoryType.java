// Stand-in for Paper's API (not the real server): kinds of inventory with their default sizes.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27),
    DISPENSER(9),
    HOPPER(5),
    BREWING(5),
    WORKBENCH(10),
    CRAFTING(5),
    /**
     * Paper counts 41, with armor and off hand.
     */
    PLAYER(36);

    private final int defaultSize;

    InventoryType(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public int getDefaultSize() {
        return defaultSize;
    }

    public enum SlotType {
        CONTAINER,
        QUICKBAR,
        OUTSIDE
    }
}
