// Stand-in for Paper's inventories (not the real server): slots in memory. Stored stacks are copies;
// getItem hands out the stored stack itself, as Paper's mirrors do.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements Inventory {

    private final InventoryType type;
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public StandInInventory(InventoryType type, InventoryHolder holder, String title) {
        this(type, type.getDefaultSize(), holder, title);
    }

    public StandInInventory(InventoryType type, int size, InventoryHolder holder, String title) {
        this.type = type;
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /** Fills matching stacks first, then empty slots, up to each item's stack size. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            // A null element here fails with a NullPointerException when its amount is read,
            // unlike Paper's addItem, which rejects a null item with an IllegalArgumentException.
            int remaining = item.getAmount();
            int max = Math.min(64, item.getMaxStackSize());
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                if (item.isSimilar(slots[slot]) && slots[slot].getAmount() < max) {
                    int moved = Math.min(remaining, max - slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                if (slots[slot] == null) {
                    int moved = Math.min(remaining, max);
                    slots[slot] = item.clone();
                    slots[slot].setAmount(moved);
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                ItemStack leftover = item.clone();
                leftover.setAmount(remaining);
                leftovers.put(index, leftover);
            }
        }
        return leftovers;
    }

    @Override
    public void remove(ItemStack item) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (item.equals(slots[slot])) {
                slots[slot] = null;
            }
        }
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    /** The online players whose open view shows this inventory on top. */
    @Override
    public List<HumanEntity> getViewers() {
        return Bukkit.getOnlinePlayers().stream()
                .filter(player -> player.getOpenInventory().getTopInventory() == this)
                .map(HumanEntity.class::cast)
                .toList();
    }

    /** A player's inventory; the main hand holds slot 0. */
    public static final class OfPlayer extends StandInInventory implements PlayerInventory {

        public OfPlayer(HumanEntity player) {
            super(InventoryType.PLAYER, player, "Inventory");
        }

        @Override
        public ItemStack getItemInMainHand() {
            // The main hand here is always slot 0, unlike Paper, where it is whichever hotbar slot
            // the player has selected.
            ItemStack held = getItem(0);
            return held != null ? held : new ItemStack(Material.AIR);
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            setItem(0, item);
        }
    }
}
