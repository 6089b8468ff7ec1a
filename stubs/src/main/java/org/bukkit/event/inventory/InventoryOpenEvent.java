// Stand-in for Paper's API (not the real server): a player opens an inventory view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public class InventoryOpenEvent extends InventoryEvent implements Cancellable {

    private boolean cancelled;

    public InventoryOpenEvent(InventoryView transaction) {
        super(transaction);
    }

    public HumanEntity getPlayer() {
        return transaction.getPlayer();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
