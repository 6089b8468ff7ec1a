/*
 * Exposes the plugin's public API as a facade over the plugin's farm manager, item factory,
 * hologram manager, permission checks, GUIs and config, and turns API values into the internal
 * FarmBlockData model and back. Each overridden API method starts with checkThread, directly or
 * through transactUpgrade, so calls fail once invalidate runs, once the plugin is disabled, or
 * when made off the server thread. Locations pass through blockLocation before any farm lookup, so
 * any point inside a block finds the farm registered at that block. Mutating methods end with
 * changed, which saves the farm and refreshes its hologram. Reads return FarmSnapshot objects
 * built by snapshot from the farm's current values.
 */
package com.dradavia.dradavia.api.internal;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.api.BlockPosition;
import com.dradavia.dradavia.api.FarmItemState;
import com.dradavia.dradavia.api.FarmItemType;
import com.dradavia.dradavia.api.FarmMenu;
import com.dradavia.dradavia.api.FarmSnapshot;
import com.dradavia.dradavia.api.UpgradeResult;
import com.dradavia.dradavia.api.UpgradeType;
import com.dradavia.dradavia.api.DradaViaAPI;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.FarmType;
import com.dradavia.dradavia.models.LevelStats;
import com.dradavia.dradavia.util.ExperienceUtil;
import com.dradavia.dradavia.util.ItemFactory;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class DefaultDradaViaAPI implements DradaViaAPI {

    private final DradaViaPlugin plugin;
    /**
     * Cleared only by invalidate and never set back to true here, so once it is false checkThread
     * rejects every later call on this instance.
     */
    private boolean active = true;

    public DefaultDradaViaAPI(DradaViaPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
    }

    /**
     * After this call every API method throws IllegalStateException from checkThread, even while
     * the plugin stays enabled.
     */
    public void invalidate() {
        this.active = false;
    }

    @Override
    public String getPluginVersion() {
        checkThread();
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public Set<FarmItemType> getItemTypes() {
        checkThread();
        // Set.of gives an unmodifiable set holding every FarmItemType constant.
        return Set.of(FarmItemType.values());
    }

    @Override
    public Map<FarmItemType, ItemStack> getItems() {
        checkThread();
        // Each type gets a one-item stack built by createItem, and Map.copyOf returns an
        // unmodifiable map of them.
        var items = new EnumMap<FarmItemType, ItemStack>(FarmItemType.class);
        for (FarmItemType type : FarmItemType.values()) {
            items.put(type, createItem(type, 1));
        }
        return Map.copyOf(items);
    }

    @Override
    public ItemStack createItem(FarmItemType type, int amount) {
        checkThread();
        Objects.requireNonNull(type, "type");
        // The item is built first so that its real max stack size is known before the requested
        // amount is checked. The switch expression must cover every FarmItemType constant, so a
        // new constant will not compile until a case is added.
        ItemStack item = switch (type) {
            case FARM_BLOCK -> ItemFactory.createFarmBlockItem(plugin, 1);
            case FUEL -> ItemFactory.createFuelItem(plugin, 1);
        };
        // Valid amounts run from 1 to min(64, max stack size). An item that stacks to 16 accepts 1
        // to 16, so 20 throws. A 64-stack item accepts up to 64.
        if (amount < 1 || amount > stackLimit(item)) {
            throw new IllegalArgumentException("Amount must be between 1 and " + stackLimit(item));
        }
        item.setAmount(amount);
        return item;
    }

    @Override
    public Optional<FarmItemType> getItemType(ItemStack item) {
        checkThread();
        // The farm block check runs first, and an item that matches neither check gives an empty
        // Optional.
        if (isFarmBlockItem(item)) return Optional.of(FarmItemType.FARM_BLOCK);
        return isFuelItem(item) ? Optional.of(FarmItemType.FUEL) : Optional.empty();
    }

    @Override
    public boolean isFarmBlockItem(ItemStack item) {
        checkThread();
        return ItemFactory.isFarmBlockItem(plugin, item);
    }

    @Override
    public boolean isFuelItem(ItemStack item) {
        checkThread();
        return ItemFactory.isFuelItem(plugin, item);
    }

    @Override
    public ItemStack createFarmBlockItem(FarmItemState state) {
        checkThread();
        validateState(state);
        // Builds the item from a FarmBlockData that holds the state's farm type, levels, fuel and
        // seeds, with empty linked-storage and trusted-player collections. The boolean argument is
        // true exactly when a container output owner is given.
        FarmBlockData data = new FarmBlockData(
            new Location(null, 0, 0, 0),
            new UUID(0L, 0L),
            state.farmType(),
            state.areaLevel(),
            state.speedLevel(),
            state.bonemealLevel(),
            state.fuelSeconds(),
            state.vContainerOutputOwner() != null,
            state.vContainerOutputOwner(),
            List.of(),
            Set.of(),
            state.seeds()
        );
        return ItemFactory.createFarmBlockItem(plugin, data);
    }

    @Override
    public ItemStack createFarmBlockItem(Location farm) {
        checkThread();
        // requireFarm throws IllegalArgumentException when no farm is registered there. The item
        // captures the live farm's data, and the farm itself stays in place.
        return ItemFactory.createFarmBlockItem(plugin, requireFarm(farm));
    }

    @Override
    public Optional<FarmItemState> readFarmBlockItem(ItemStack item) {
        checkThread();
        // Items that are not recognized as farm blocks return empty, so readFarmBlockState only
        // reads recognized items.
        if (!isFarmBlockItem(item)) return Optional.empty();
        var state = ItemFactory.readFarmBlockState(item);
        return Optional.of(new FarmItemState(
            state.farmType(),
            state.fuelSeconds(),
            state.areaLevel(),
            state.speedLevel(),
            state.bonemealLevel(),
            state.vContainerOutputOwner(),
            state.seedStorage()
        ));
    }

    @Override
    public void giveItem(Player player, FarmItemType type, int amount) {
        checkThread();
        requireOnline(player);
        // The amount check covers the total. createItem then builds a one-item template, so its
        // own range check always passes.
        if (amount <= 0) throw new IllegalArgumentException("Amount must be positive");
        ItemStack template = createItem(type, 1);
        int remaining = amount;
        // Splits the total into stacks of at most stackLimit. With 150 requested and a limit of
        // 64, the stacks are 64, 64 and 22. Each stack is handed over separately, and whatever
        // does not fit is dropped at the player.
        while (remaining > 0) {
            int batch = Math.min(remaining, stackLimit(template));
            ItemStack stack = template.clone();
            stack.setAmount(batch);
            giveOrDrop(player, stack);
            remaining -= batch;
        }
    }

    @Override
    public void giveFarmBlockItem(Player player, FarmItemState state) {
        checkThread();
        requireOnline(player);
        giveOrDrop(player, createFarmBlockItem(state));
    }

    @Override
    public long getFuelSecondsPerItem() {
        checkThread();
        // The default is 300 seconds when the key is absent. A zero or negative configured value
        // throws instead of being returned, which also makes loadFuel fail.
        long value = plugin.getSettingsConfig().getLong("fuel-item.runtime-seconds-per-item", 300L);
        if (value <= 0L) throw new IllegalStateException("Fuel runtime must be positive");
        return value;
    }

    @Override
    public List<FarmType> getFarmTypes() {
        checkThread();
        return List.of(FarmType.values());
    }

    @Override
    public Optional<FarmSnapshot> getFarm(Location location) {
        checkThread();
        // A missing farm gives an empty Optional rather than an exception, unlike the
        // requireFarm-based methods.
        return Optional.ofNullable(findFarm(location)).map(this::snapshot);
    }

    @Override
    public boolean isFarmBlock(Location location) {
        checkThread();
        return findFarm(location) != null;
    }

    @Override
    public List<FarmSnapshot> getFarms() {
        checkThread();
        // Builds one snapshot per registered farm, and each snapshot also resolves the farm's
        // hologram status.
        return plugin.getFarmBlockManager().getAll().stream().map(this::snapshot).toList();
    }

    @Override
    public List<FarmSnapshot> getFarmsByOwner(UUID owner) {
        checkThread();
        Objects.requireNonNull(owner, "owner");
        return plugin.getFarmBlockManager().getAll().stream()
            .filter(farm -> farm.isOwner(owner))
            .map(this::snapshot)
            .toList();
    }

    @Override
    public List<FarmSnapshot> getFarmsInChunk(World world, int chunkX, int chunkZ) {
        checkThread();
        Objects.requireNonNull(world, "world");
        return plugin.getFarmBlockManager().getAll().stream()
            .filter(farm -> {
                Location location = farm.getLocation();
                // Chunk coordinates come from an arithmetic shift by 4, which rounds down. Block x
                // 37 gives chunk 2, and block -1 gives chunk -1, not 0.
                return world.equals(location.getWorld())
                    && location.getBlockX() >> 4 == chunkX
                    && location.getBlockZ() >> 4 == chunkZ;
            })
            .map(this::snapshot)
            .toList();
    }

    @Override
    public List<FarmSnapshot> getFarmsAffecting(Location crop) {
        checkThread();
        // The crop point is normalized to its block once and then tested against every farm's area
        // with affects.
        Location target = blockLocation(crop);
        return plugin.getFarmBlockManager().getAll().stream()
            .filter(farm -> affects(farm, target))
            .map(this::snapshot)
            .toList();
    }

    @Override
    public int countFarms(UUID owner) {
        checkThread();
        return plugin.getFarmBlockManager().countByOwner(Objects.requireNonNull(owner, "owner"));
    }

    @Override
    public int getPlacementLimit(Player player) {
        checkThread();
        return plugin.getPlacementLimitManager().getPlacementLimit(Objects.requireNonNull(player, "player"));
    }

    @Override
    public boolean canPlaceFarm(Player player, Location location) {
        checkThread();
        requireOnline(player);
        Location target = blockLocation(location);
        // The conditions short-circuit in order, so the chunk must be loaded before the block is
        // read or the placement limit is queried. The result is true only when no farm is at the
        // block, the block is empty, the owner is below their limit and spacing to other farms
        // holds.
        return target.isChunkLoaded()
            && findFarm(target) == null
            && target.getBlock().isEmpty()
            && countFarms(player.getUniqueId()) < getPlacementLimit(player)
            && hasSpacing(target);
    }

    @Override
    public FarmSnapshot createFarm(Location location, UUID owner, FarmItemState state) {
        checkThread();
        validateCreation(location, owner, state);
        // The block is checked for emptiness only after validateCreation has confirmed the chunk
        // is loaded and no farm or nearby farm exists.
        Block block = blockLocation(location).getBlock();
        if (!block.isEmpty()) throw new IllegalArgumentException("Creation requires an empty block");
        // Unlike placeFarm, no BlockPlaceEvent is fired, so other listeners cannot veto this
        // placement. Physics are not applied.
        block.setType(Material.END_PORTAL_FRAME, false);
        return register(owner, state, block.getLocation());
    }

    @Override
    public FarmSnapshot registerFarm(Location location, UUID owner, FarmItemState state) {
        checkThread();
        validateCreation(location, owner, state);
        // Registration leaves the world unchanged and only accepts a block that is already an
        // END_PORTAL_FRAME.
        if (blockLocation(location).getBlock().getType() != Material.END_PORTAL_FRAME) {
            throw new IllegalArgumentException("Registration requires END_PORTAL_FRAME");
        }
        return register(owner, state, blockLocation(location));
    }

    @Override
    public Optional<FarmSnapshot> placeFarm(Player player, Location location, FarmItemState state) {
        checkThread();
        validateState(state);
        if (!canPlaceFarm(player, location)) return Optional.empty();
        Block block = blockLocation(location).getBlock();
        // The prior block state is captured before the block changes, so it can be restored if a
        // listener cancels the event or throws.
        BlockState previous = block.getState();
        block.setType(Material.END_PORTAL_FRAME, false);
        // The placed block also serves as the block placed against. The event reports canBuild as
        // true and the main hand, so other listeners can still cancel it or clear canBuild.
        BlockPlaceEvent event = new BlockPlaceEvent(
            block,
            previous,
            block,
            new ItemStack(Material.END_PORTAL_FRAME),
            player,
            true,
            EquipmentSlot.HAND
        );
        try {
            plugin.getServer().getPluginManager().callEvent(event);
            if (event.isCancelled() || !event.canBuild()) {
                // Forces the captured state back without physics, undoing the frame so a vetoed
                // placement leaves the world as it was.
                previous.update(true, false);
                return Optional.empty();
            }
        } catch (RuntimeException exception) {
            previous.update(true, false);
            throw exception;
        }
        // The farm is registered only after the event has passed, under the player's UUID.
        return Optional.of(register(player.getUniqueId(), state, block.getLocation()));
    }

    @Override
    public Optional<ItemStack> removeFarm(Location location) {
        checkThread();
        FarmBlockData farm = findFarm(location);
        if (farm == null) return Optional.empty();
        // Throws IllegalStateException for an unloaded chunk. The item is built before deletion,
        // so it carries the farm's final state.
        requireLoaded(farm.getLocation());
        ItemStack item = ItemFactory.createFarmBlockItem(plugin, farm);
        plugin.getFarmBlockManager().delete(farm);
        plugin.getHologramManager().remove(farm);
        // The block is cleared only if it is still an END_PORTAL_FRAME, so any other block now at
        // that spot is left alone.
        if (farm.getLocation().getBlock().getType() == Material.END_PORTAL_FRAME) {
            farm.getLocation().getBlock().setType(Material.AIR, false);
        }
        return Optional.of(item);
    }

    @Override
    public boolean pickupFarm(Player player, Location location) {
        checkThread();
        requireOnline(player);
        FarmBlockData farm = findFarm(location);
        // A missing farm or a player without manage rights gives false rather than an exception.
        if (farm == null || !plugin.canManageFarm(player, farm)) return false;
        requireLoaded(farm.getLocation());
        // The player's open inventory is closed before the pickup is delegated to the plugin.
        player.closeInventory();
        plugin.pickupFarm(player, farm);
        return true;
    }

    @Override
    public boolean canAccess(Player player, Location location) {
        checkThread();
        return plugin.canAccessFarm(Objects.requireNonNull(player, "player"), findFarm(location));
    }

    @Override
    public boolean canManage(Player player, Location location) {
        checkThread();
        return plugin.canManageFarm(Objects.requireNonNull(player, "player"), findFarm(location));
    }

    @Override
    public void setOwner(Location location, UUID owner) {
        checkThread();
        FarmBlockData farm = requireFarm(location);
        farm.setOwner(Objects.requireNonNull(owner, "owner"));
        // The new owner is dropped from the trusted set, so the owner never also appears as a
        // trusted player. addPlayer keeps the same rule.
        farm.getTrustedPlayers().remove(owner);
        changed(farm);
    }

    @Override
    public void setFarmType(Location location, FarmType type) {
        checkThread();
        FarmBlockData farm = requireFarm(location);
        farm.setFarmType(Objects.requireNonNull(type, "type"));
        // A new farm type clears queued harvests and restarts the scan cursor and maintenance
        // tick, so work gathered for the old type is discarded.
        resetWork(farm);
        changed(farm);
    }

    @Override
    public void setFuelSeconds(Location location, long seconds) {
        checkThread();
        nonnegative(seconds, "seconds");
        FarmBlockData farm = requireFarm(location);
        // Sets the fuel by consuming all stored seconds and then adding the new value. With 120
        // stored and 50 requested, the store goes 120 to 0 to 50. The tick buffer is then emptied
        // as well.
        farm.consumeFuelSeconds(farm.getFuelSeconds());
        farm.addFuelSeconds(seconds);
        farm.consumeFuelTickBuffer(farm.getFuelTickBuffer());
        changed(farm);
    }

    @Override
    public void addFuelSeconds(Location location, long seconds) {
        checkThread();
        nonnegative(seconds, "seconds");
        FarmBlockData farm = requireFarm(location);
        // Overflow check only; throws before the farm is modified
        Math.addExact(farm.getFuelSeconds(), seconds);
        farm.addFuelSeconds(seconds);
        changed(farm);
    }

    @Override
    public int loadFuel(Location location, Inventory inventory) {
        checkThread();
        FarmBlockData farm = requireFarm(location);
        Objects.requireNonNull(inventory, "inventory");
        long secondsPerItem = getFuelSecondsPerItem();
        int count = 0;
        // Sums the amounts of every fuel stack in the inventory. addExact throws on int overflow
        // instead of wrapping.
        for (ItemStack item : inventory.getContents()) {
            if (isFuelItem(item)) count = Math.addExact(count, item.getAmount());
        }
        // The product is a long. Three items at 300 seconds each give 900 seconds.
        long seconds = Math.multiplyExact(count, secondsPerItem);
        // Overflow check only; throws before any fuel is consumed
        Math.addExact(farm.getFuelSeconds(), seconds);
        // When no fuel is found, the inventory and farm are left untouched and the farm is not
        // saved. The return value is the number of fuel items counted.
        if (count > 0) {
            ItemFactory.consumeFuelFromInventory(plugin, inventory);
            farm.addFuelSeconds(seconds);
            changed(farm);
        }
        return count;
    }

    @Override
    public void setSeedAmount(Location location, Material seed, int amount) {
        checkThread();
        validateSeed(seed);
        nonnegative(amount, "amount");
        FarmBlockData farm = requireFarm(location);
        // A zero amount removes the seed entry instead of storing 0.
        if (amount == 0) farm.getSeedStorage().remove(seed);
        else farm.getSeedStorage().put(seed, amount);
        changed(farm);
    }

    @Override
    public void addSeeds(Location location, Material seed, int amount) {
        checkThread();
        validateSeed(seed);
        nonnegative(amount, "amount");
        FarmBlockData farm = requireFarm(location);
        // Overflow check only; throws before the farm is modified
        Math.addExact(farm.getSeedAmount(seed), amount);
        farm.addSeeds(seed, amount);
        changed(farm);
    }

    @Override
    public boolean removeSeeds(Location location, Material seed, int amount) {
        checkThread();
        validateSeed(seed);
        if (amount <= 0) throw new IllegalArgumentException("Amount must be positive");
        FarmBlockData farm = requireFarm(location);
        // When the farm refuses the removal, false is returned and the farm is neither saved nor
        // refreshed.
        if (!farm.removeSeeds(seed, amount)) return false;
        changed(farm);
        return true;
    }

    @Override
    public void setUpgradeLevel(Location location, UpgradeType type, int level) {
        checkThread();
        // The level is validated before the farm lookup, so an out-of-range level throws even when
        // no farm exists there.
        validateLevel(type, level);
        FarmBlockData farm = requireFarm(location);
        setLevel(farm, type, level);
        changed(farm);
    }

    @Override
    public int getMaxUpgradeLevel(UpgradeType type) {
        checkThread();
        Objects.requireNonNull(type, "type");
        // Reads "<configPath>.max-level" with a default of 10. Negative values are raised to 0, so
        // the valid range is never below [0, 0].
        return Math.max(0, plugin.getSettingsConfig().getInt(type.configPath() + ".max-level", 10));
    }

    @Override
    public int getUpgradeCost(UpgradeType type, int targetLevel) {
        checkThread();
        Objects.requireNonNull(type, "type");
        // Costs are defined per target level starting at 1. A downgrade asks for the current
        // level, which is always at least 1 when this is reached.
        if (targetLevel <= 0) throw new IllegalArgumentException("Target level must be at least 1");
        return ExperienceUtil.getUpgradeCost(plugin, type.configPath(), targetLevel);
    }

    @Override
    public String getCurrencyName() {
        checkThread();
        return ExperienceUtil.getCurrencyName(plugin);
    }

    @Override
    public UpgradeResult upgrade(Player player, Location location, UpgradeType type) {
        return transactUpgrade(player, location, type, false);
    }

    @Override
    public UpgradeResult downgrade(Player player, Location location, UpgradeType type) {
        return transactUpgrade(player, location, type, true);
    }

    @Override
    public boolean addPlayer(Location location, UUID player) {
        checkThread();
        FarmBlockData farm = requireFarm(location);
        Objects.requireNonNull(player, "player");
        // The owner cannot be added as trusted, and adding a player who is already trusted returns
        // false because Set.add reports no change.
        if (farm.isOwner(player) || !farm.getTrustedPlayers().add(player)) return false;
        changed(farm);
        return true;
    }

    @Override
    public boolean removePlayer(Location location, UUID player) {
        checkThread();
        FarmBlockData farm = requireFarm(location);
        if (!farm.getTrustedPlayers().remove(Objects.requireNonNull(player, "player"))) return false;
        changed(farm);
        return true;
    }

    @Override
    public boolean linkStorage(Location location, Block storage) {
        checkThread();
        FarmBlockData farm = requireFarm(location);
        Objects.requireNonNull(storage, "storage");
        Location target = blockLocation(storage.getLocation());
        requireLoaded(target);
        // Distance is compared squared to avoid a square root. The default of 50 blocks allows a
        // squared distance up to 2500. A negative config value becomes 0, which allows only the
        // farm's own block.
        int maxDistance = Math.max(0, plugin.getSettingsConfig().getInt("general.storage-link-distance", 50));
        if (!farm.getLocation().getWorld().equals(target.getWorld())
            || farm.getLocation().distanceSquared(target) > (double) maxDistance * maxDistance) {
            return false;
        }
        // A personal container sets the farm's single container owner. Blocks without an owner, or
        // an owner already set, return false.
        if (plugin.getVContainerHook().isStorageBlock(storage)) {
            UUID owner = plugin.getVContainerHook().getPersonalStorageOwner(storage);
            if (owner == null || owner.equals(farm.getVContainerOutputOwner())) return false;
            farm.setVContainerOutputOwner(owner);
        } else if (Set.of(Material.CHEST, Material.TRAPPED_CHEST, Material.HOPPER).contains(storage.getType())) {
            Location key = plugin.getLinkingManager().getStorageKey(storage);
            // Chests, trapped chests and hoppers are stored under the linking manager's storage
            // key. A null key, or an existing link that storageMatches against that key, rejects
            // the link.
            if (key == null || farm.getLinkedStorages().stream().anyMatch(existing -> storageMatches(existing, key))) {
                return false;
            }
            farm.getLinkedStorages().add(key.toBlockLocation());
        } else {
            return false;
        }
        changed(farm);
        return true;
    }

    @Override
    public boolean unlinkStorage(Location location, Block storage) {
        checkThread();
        FarmBlockData farm = requireFarm(location);
        Objects.requireNonNull(storage, "storage");
        requireLoaded(storage.getLocation());
        if (plugin.getVContainerHook().isStorageBlock(storage)) {
            UUID owner = plugin.getVContainerHook().getPersonalStorageOwner(storage);
            if (owner == null || !owner.equals(farm.getVContainerOutputOwner())) return false;
            farm.setVContainerOutputOwner(null);
        } else {
            Location canonical = plugin.getLinkingManager().getStorageKey(storage);
            // Falls back to the raw block location when the linking manager gives no key, so links
            // saved under a plain location can still be removed.
            Location target = canonical != null ? canonical : storage.getLocation().toBlockLocation();
            if (!farm.getLinkedStorages().removeIf(existing -> storageMatches(existing, target))) return false;
        }
        changed(farm);
        return true;
    }

    @Override
    public void clearOutputStorages(Location location) {
        checkThread();
        FarmBlockData farm = requireFarm(location);
        farm.getLinkedStorages().clear();
        farm.setVContainerOutputOwner(null);
        changed(farm);
    }

    @Override
    public void setVContainerOutput(Location location, UUID containerOwner) {
        checkThread();
        FarmBlockData farm = requireFarm(location);
        // Clearing the output with null is always allowed. Only setting an owner needs the hook to
        // be active.
        if (containerOwner != null && !isVContainerAvailable()) {
            throw new IllegalStateException("VContainer hook is not active");
        }
        farm.setVContainerOutputOwner(containerOwner);
        changed(farm);
    }

    @Override
    public boolean isVContainerAvailable() {
        checkThread();
        return plugin.getVContainerHook().isActive();
    }

    @Override
    public boolean openMenu(Player player, Location location, FarmMenu menu) {
        checkThread();
        requireOnline(player);
        Objects.requireNonNull(menu, "menu");
        FarmBlockData farm = findFarm(location);
        if (farm == null || !plugin.canAccessFarm(player, farm)) return false;
        // The upgrade and seed storage menus also need manage rights. The main and added-players
        // menus need only access.
        if ((menu == FarmMenu.UPGRADES || menu == FarmMenu.SEED_STORAGE)
            && !plugin.canManageFarm(player, farm)) {
            return false;
        }
        switch (menu) {
            case MAIN -> plugin.getFarmBlockGui().open(player, farm);
            case UPGRADES -> plugin.getUpgradeGui().open(player, farm);
            case SEED_STORAGE -> plugin.getSeedStorageGui().open(player, farm);
            case ADDED_PLAYERS -> plugin.getTrustedPlayersGui().open(player, farm);
        }
        return true;
    }

    @Override
    public boolean beginStorageLinking(Player player, Location location) {
        checkThread();
        requireOnline(player);
        FarmBlockData farm = findFarm(location);
        if (farm == null || !plugin.canManageFarm(player, farm)) return false;
        plugin.getLinkingManager().begin(player, farm);
        return true;
    }

    @Override
    public void refreshHologram(Location location) {
        checkThread();
        plugin.getHologramManager().refreshTick(requireFarm(location));
    }

    @Override
    public boolean queueHarvest(Location location, Location crop) {
        checkThread();
        FarmBlockData farm = requireFarm(location);
        Location target = blockLocation(crop);
        // A crop is queued only if its chunk is loaded, it lies inside the farm's area and it is
        // not already queued. Unlike the other mutators this does not call changed, so there is no
        // save or hologram refresh.
        if (!target.isChunkLoaded() || !affects(farm, target) || farm.getReadyHarvests().contains(target)) {
            return false;
        }
        farm.getReadyHarvests().add(target);
        return true;
    }

    @Override
    public void saveAll() {
        checkThread();
        // Writes pending farm changes synchronously on the server thread.
        plugin.getFarmBlockManager().flushDirtyFarmsSync();
    }

    @Override
    public void reload() {
        checkThread();
        plugin.reloadPlugin();
    }

    /**
     * Runs the checks in a fixed order: farm lookup, permission, level bounds, cost, funds and
     * payment. The level changes only after payment succeeds. At level 3, an upgrade charges the
     * cost for level 4, and a downgrade refunds the cost for level 3, the price paid to reach it.
     * The funds check applies only to upgrades. A failed payment returns PAYMENT_FAILED with the
     * level unchanged.
     */
    private UpgradeResult transactUpgrade(Player player, Location location, UpgradeType type, boolean downgrade) {
        checkThread();
        requireOnline(player);
        Objects.requireNonNull(type, "type");
        FarmBlockData farm = findFarm(location);
        if (farm == null) return UpgradeResult.FARM_NOT_FOUND;
        if (!plugin.canManageFarm(player, farm)) return UpgradeResult.NO_PERMISSION;
        int current = level(farm, type);
        if (downgrade && current <= 0) return UpgradeResult.MIN_LEVEL;
        if (!downgrade && current >= getMaxUpgradeLevel(type)) return UpgradeResult.MAX_LEVEL;
        int cost = getUpgradeCost(type, downgrade ? current : current + 1);
        if (!downgrade && !ExperienceUtil.hasEnoughLevels(plugin, player, cost)) {
            return UpgradeResult.INSUFFICIENT_FUNDS;
        }
        boolean paid = downgrade
            ? ExperienceUtil.tryGiveLevels(plugin, player, cost)
            : ExperienceUtil.tryTakeLevels(plugin, player, cost);
        if (!paid) return UpgradeResult.PAYMENT_FAILED;
        setLevel(farm, type, current + (downgrade ? -1 : 1));
        changed(farm);
        return UpgradeResult.SUCCESS;
    }

    /**
     * Linked storages are turned into BlockPositions, and the status comes from the hologram
     * manager at call time.
     */
    private FarmSnapshot snapshot(FarmBlockData farm) {
        return new FarmSnapshot(
            BlockPosition.from(farm.getLocation()),
            farm.getOwner(),
            farm.getFarmType(),
            farm.getAreaUpgradeLevel(),
            farm.getSpeedUpgradeLevel(),
            farm.getBonemealUpgradeLevel(),
            farm.getFuelSeconds(),
            farm.getSeedStorage(),
            farm.getLinkedStorages().stream().map(BlockPosition::from).toList(),
            farm.getTrustedPlayers(),
            farm.getVContainerOutputOwner(),
            plugin.getHologramManager().resolveStatus(farm),
            farm.getLevelStats()
        );
    }

    private FarmSnapshot register(UUID owner, FarmItemState state, Location location) {
        // Turns the API state into the item factory's internal state. The container flag is set
        // exactly when an output owner is given. The manager creates the farm, and its hologram is
        // refreshed before the snapshot is returned.
        var internal = new ItemFactory.FarmBlockItemState(
            state.farmType(),
            state.fuelSeconds(),
            state.areaLevel(),
            state.speedLevel(),
            state.bonemealLevel(),
            state.vContainerOutputOwner() != null,
            state.vContainerOutputOwner(),
            state.seeds()
        );
        FarmBlockData farm = plugin.getFarmBlockManager().create(location, owner, internal);
        plugin.getHologramManager().refreshTick(farm);
        return snapshot(farm);
    }

    /**
     * Checks the owner and state first, then the location bounds and chunk loading, then occupancy
     * and spacing. Each failure throws, so callers can act on success without further checks.
     */
    private void validateCreation(Location location, UUID owner, FarmItemState state) {
        Objects.requireNonNull(owner, "owner");
        validateState(state);
        Location target = blockLocation(location);
        requireLoaded(target);
        if (findFarm(target) != null || !hasSpacing(target)) {
            throw new IllegalArgumentException("A farm already exists here or is too close");
        }
    }

    private boolean hasSpacing(Location location) {
        // Reads the minimum horizontal and vertical spacing from config, defaulting to 15 and 5,
        // and passes both to the manager's canPlaceAt.
        return plugin.getFarmBlockManager().canPlaceAt(
            location,
            plugin.getSettingsConfig().getInt("general.minimum-distance-xz", 15),
            plugin.getSettingsConfig().getInt("general.minimum-distance-y", 5)
        );
    }

    private void validateState(FarmItemState state) {
        Objects.requireNonNull(state, "state");
        validateLevel(UpgradeType.AREA, state.areaLevel());
        validateLevel(UpgradeType.SPEED, state.speedLevel());
        validateLevel(UpgradeType.BONEMEAL, state.bonemealLevel());
    }

    private void validateLevel(UpgradeType type, int level) {
        // Both bounds are inclusive, so a level equal to the configured max is accepted.
        if (level < 0 || level > getMaxUpgradeLevel(type)) {
            throw new IllegalArgumentException("Level is outside configured bounds for " + type);
        }
    }

    private void validateSeed(Material seed) {
        Objects.requireNonNull(seed, "seed");
        // A seed is accepted only if it is the seed material of some FarmType.
        if (Arrays.stream(FarmType.values()).noneMatch(type -> type.getSeedMaterial() == seed)) {
            throw new IllegalArgumentException("Unsupported seed material: " + seed);
        }
    }

    private FarmBlockData findFarm(Location location) {
        return plugin.getFarmBlockManager().getFarm(blockLocation(location));
    }

    private FarmBlockData requireFarm(Location location) {
        FarmBlockData farm = findFarm(location);
        if (farm == null) throw new IllegalArgumentException("No farm registered at this location");
        return farm;
    }

    /**
     * Requires a world, finite coordinates and a y in [min height, max height). In a world from
     * -64 to 320, y 319.9 passes and 320 throws. toBlockLocation then snaps to block coordinates,
     * so (10.7, 64.2, -3.5) becomes (10, 64, -4).
     */
    private Location blockLocation(Location location) {
        Objects.requireNonNull(location, "location");
        World world = Objects.requireNonNull(location.getWorld(), "location.world");
        if (!Double.isFinite(location.getX()) || !Double.isFinite(location.getY()) || !Double.isFinite(location.getZ())
            || location.getY() < world.getMinHeight() || location.getY() >= world.getMaxHeight()) {
            throw new IllegalArgumentException("Location is outside the world's height bounds or is non-finite");
        }
        return location.toBlockLocation();
    }

    private void requireLoaded(Location location) {
        if (!location.isChunkLoaded()) throw new IllegalStateException("Chunk must already be loaded");
    }

    private void requireOnline(Player player) {
        Objects.requireNonNull(player, "player");
        if (!player.isOnline()) throw new IllegalArgumentException("Player must be online");
    }

    /**
     * Every mutating method ends here: the farm is saved through the manager, and then its
     * hologram is refreshed to show the new values.
     */
    private void changed(FarmBlockData farm) {
        plugin.getFarmBlockManager().save(farm);
        plugin.getHologramManager().refreshTick(farm);
    }

    /**
     * Drops queued harvests and resets the scan cursor and next maintenance tick to 0, so the farm
     * starts its work again under the new settings.
     */
    private void resetWork(FarmBlockData farm) {
        farm.getReadyHarvests().clear();
        farm.setScanCursor(0);
        farm.setNextMaintenanceTick(0L);
    }

    private int level(FarmBlockData farm, UpgradeType type) {
        return switch (type) {
            case AREA -> farm.getAreaUpgradeLevel();
            case SPEED -> farm.getSpeedUpgradeLevel();
            case BONEMEAL -> farm.getBonemealUpgradeLevel();
        };
    }

    /**
     * Every level change also resets work, so both upgrades and setUpgradeLevel clear queued
     * harvests.
     */
    private void setLevel(FarmBlockData farm, UpgradeType type, int level) {
        switch (type) {
            case AREA -> farm.setAreaUpgradeLevel(level);
            case SPEED -> farm.setSpeedUpgradeLevel(level);
            case BONEMEAL -> farm.setBonemealUpgradeLevel(level);
        }
        resetWork(farm);
    }

    /**
     * A target is inside the area when its x and z offsets from the farm both fall within the
     * level's [minOffset, maxOffset] and its y offset is between -2 and 4. With offsets -3 to 3
     * and a farm at y 64, a block 3 east, 3 north and at y 68 is inside, while one 4 east is
     * outside. Being public and static, it needs no API instance or thread check.
     */
    public static boolean affects(FarmBlockData farm, Location target) {
        Location origin = farm.getLocation();
        if (!origin.getWorld().equals(target.getWorld())) return false;
        LevelStats stats = farm.getLevelStats();
        int x = target.getBlockX() - origin.getBlockX();
        int z = target.getBlockZ() - origin.getBlockZ();
        int y = target.getBlockY() - origin.getBlockY();
        return x >= stats.minOffset() && x <= stats.maxOffset()
            && z >= stats.minOffset() && z <= stats.maxOffset()
            && y >= -2 && y <= 4;
    }

    /**
     * An exact match is tried first. Otherwise the existing block's storage key is compared, but
     * only when its chunk is loaded, so links in unloaded chunks match only exactly.
     */
    private boolean storageMatches(Location existing, Location canonical) {
        if (existing.equals(canonical)) return true;
        if (!existing.isChunkLoaded()) return false;
        return canonical.equals(plugin.getLinkingManager().getStorageKey(existing.getBlock()));
    }

    /**
     * Caps stacks at 64 even for items that report a larger max stack size.
     */
    private int stackLimit(ItemStack item) {
        return Math.min(64, item.getMaxStackSize());
    }

    private void giveOrDrop(Player player, ItemStack item) {
        // addItem returns the parts that did not fit, and each one is dropped naturally at the
        // player's location.
        for (ItemStack leftover : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
    }

    /**
     * Int arguments widen to long, so a single check covers both seed amounts and fuel seconds.
     */
    private void nonnegative(long value, String name) {
        if (value < 0L) throw new IllegalArgumentException(name + " cannot be negative");
    }

    /**
     * Availability is checked before the thread, so an invalidated API reports itself unavailable
     * even on the wrong thread.
     */
    private void checkThread() {
        if (!active || !plugin.isEnabled()) {
            throw new IllegalStateException("DradaVia API is no longer available");
        }
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("DradaVia API calls require the server thread");
        }
    }
}
