// Stand-in for Paper's player (not the real server): a player the stand-in server made, with the
// messages and sounds they received, and client actions that fire the events the real server fires
// and apply the outcome when nothing cancelled it.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayer extends StandInEntity implements Player {

    private final StandInServer server;
    private final String name;
    private final StandInInventory.OfPlayer inventory = new StandInInventory.OfPlayer(this);
    private final InventoryView ownView;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private InventoryView openView;
    private boolean online;
    private boolean op;
    private boolean sneaking;
    private int level;

    /** The UUID comes from the name, as on a server in offline mode. */
    StandInPlayer(StandInServer server, String name, Location location) {
        super(location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.name = name;
        this.ownView = new InventoryView(new StandInInventory(InventoryType.CRAFTING, null, "Crafting"), inventory, this);
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isValid() {
        return online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** An operator holds every permission. */
    @Override
    public boolean hasPermission(String permission) {
        // Here an operator holds every permission; in Paper an operator lacks one whose default is
        // false.
        return op || permissions.contains(permission);
    }

    public void grant(String permission) {
        permissions.add(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    /** What the player was sent, oldest first. */
    public List<String> getMessages() {
        return messages;
    }

    public List<Sound> getSounds() {
        return sounds;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    /** The in-memory inventory is what the player sees, so there is nothing to send. */
    @Override
    public void updateInventory() {
    }

    @Override
    public boolean performCommand(String command) {
        if (server.dispatchCommand(this, command)) {
            return true;
        }
        sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean isSleeping() {
        // Always false here; in Paper it is true while the player lies in a bed.
        return false;
    }

    /** The open view, or the player's own inventory view when nothing is open. */
    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : ownView;
    }

    /** Closes what is open first; a cancelled open event leaves nothing open. */
    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        InventoryView view = new InventoryView(top, inventory, this);
        InventoryOpenEvent event = call(new InventoryOpenEvent(view));
        if (event.isCancelled()) {
            return null;
        }
        openView = view;
        return view;
    }

    /** The stack on the cursor goes back to the inventory. */
    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) {
            return;
        }
        openView = null;
        call(new InventoryCloseEvent(view));
        if (view.getCursor() != null) {
            inventory.addItem(view.getCursor()).values().forEach(left -> getWorld().dropItemNaturally(getLocation(), left));
            view.setCursor(null);
        }
    }

    /** Places the held block at the target; the stack loses one item. */
    public boolean placeBlock(Block target) {
        ItemStack hand = inventory.getItemInMainHand();
        if (!hand.getType().isBlock() || hand.getType().isAir()) {
            return false;
        }
        BlockState replaced = target.getState();
        target.setType(hand.getType());
        BlockPlaceEvent event = call(new BlockPlaceEvent(target, replaced, target.getRelative(BlockFace.DOWN), hand, this,
                true, EquipmentSlot.HAND));
        if (event.isCancelled() || !event.canBuild()) {
            replaced.update(true, false);
            return false;
        }
        // One item is taken even in creative mode, which in Paper keeps the stack.
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() <= 0) {
            inventory.setItemInMainHand(null);
        }
        return true;
    }

    /** Right-clicks a block with the main hand; a container opens unless its use was denied. */
    public boolean rightClick(Block block) {
        ItemStack hand = inventory.getItemInMainHand();
        PlayerInteractEvent event = call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK,
                hand.getType().isAir() ? null : hand, block, BlockFace.UP, EquipmentSlot.HAND));
        if (event.useInteractedBlock() == Event.Result.DENY) {
            return false;
        }
        if (block.getState() instanceof Container container) {
            openInventory(container.getInventory());
        }
        return true;
    }

    /** Breaks a block; it becomes air and its drops fall where it stood. */
    public boolean breakBlock(Block block) {
        if (call(new BlockBreakEvent(block, this)).isCancelled()) {
            return false;
        }
        Location center = block.getLocation().add(0.5, 0.5, 0.5);
        // Drops fall even if a handler turned them off with setDropItems(false), which Paper
        // honours.
        List<ItemStack> drops = List.copyOf(block.getDrops(inventory.getItemInMainHand()));
        block.setType(Material.AIR);
        drops.forEach(drop -> block.getWorld().dropItemNaturally(center, drop));
        return true;
    }

    /**
     * Left-clicks a raw slot of the open view (top inventory first, then the player's). A plain
     * click swaps the slot with the cursor; a shift-click moves the stack to the other inventory.
     */
    public boolean clickSlot(int rawSlot, boolean shift) {
        InventoryView view = getOpenInventory();
        Inventory clicked = view.getInventory(rawSlot);
        int slot = view.convertSlot(rawSlot);
        ItemStack current = clicked.getItem(slot);
        InventoryAction action = shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY
                : current != null ? (view.getCursor() == null ? InventoryAction.PICKUP_ALL : InventoryAction.SWAP_WITH_CURSOR)
                : view.getCursor() != null ? InventoryAction.PLACE_ALL : InventoryAction.NOTHING;
        // Every slot is reported as CONTAINER; Paper gives the player's slots their own types,
        // such as QUICKBAR.
        InventoryClickEvent event = call(new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, rawSlot,
                shift ? ClickType.SHIFT_LEFT : ClickType.LEFT, action));
        // A handler may have closed the view or opened another one.
        if (event.isCancelled() || getOpenInventory() != view) {
            return false;
        }
        if (!shift) {
            clicked.setItem(slot, view.getCursor());
            view.setCursor(current);
        } else if (current != null) {
            Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            clicked.setItem(slot, null);
            other.addItem(current).values().forEach(left -> clicked.setItem(slot, left));
        }
        return true;
    }

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }
}
