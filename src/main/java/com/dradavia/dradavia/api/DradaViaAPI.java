package com.dradavia.dradavia.api;

import com.dradavia.dradavia.models.FarmType;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Public integration surface for DradaVia.
 */
public interface DradaViaAPI {
    /**
     * Version of this interface, separate from the plugin version returned below.
     */
    String API_VERSION = "1.0.0";

    String getPluginVersion();

    Set<FarmItemType> getItemTypes();

    Map<FarmItemType, ItemStack> getItems();

    ItemStack createItem(FarmItemType type, int amount);

    Optional<FarmItemType> getItemType(ItemStack item);

    boolean isFarmBlockItem(ItemStack item);

    boolean isFuelItem(ItemStack item);

    ItemStack createFarmBlockItem(FarmItemState state);

    ItemStack createFarmBlockItem(Location location);

    Optional<FarmItemState> readFarmBlockItem(ItemStack item);

    void giveItem(Player player, FarmItemType type, int amount);

    void giveFarmBlockItem(Player player, FarmItemState state);

    long getFuelSecondsPerItem();

    List<FarmType> getFarmTypes();

    Optional<FarmSnapshot> getFarm(Location location);

    boolean isFarmBlock(Location location);

    List<FarmSnapshot> getFarms();

    List<FarmSnapshot> getFarmsByOwner(UUID owner);

    List<FarmSnapshot> getFarmsInChunk(World world, int chunkX, int chunkZ);

    /** Returns farms whose action area contains the location. */
    List<FarmSnapshot> getFarmsAffecting(Location location);

    int countFarms(UUID owner);

    int getPlacementLimit(Player player);

    boolean canPlaceFarm(Player player, Location location);

    /**
     * Sets an end portal frame on an empty block and registers the farm there. registerFarm needs
     * the frame already in place; placeFarm places as the player, through a block place event.
     */
    FarmSnapshot createFarm(Location location, UUID owner, FarmItemState state);

    FarmSnapshot registerFarm(Location location, UUID owner, FarmItemState state);

    Optional<FarmSnapshot> placeFarm(Player player, Location location, FarmItemState state);

    /** Removes the farm and returns its item. */
    Optional<ItemStack> removeFarm(Location farmLocation);

    boolean pickupFarm(Player player, Location farmLocation);

    boolean canAccess(Player player, Location farmLocation);

    boolean canManage(Player player, Location farmLocation);

    void setOwner(Location farmLocation, UUID owner);

    void setFarmType(Location farmLocation, FarmType type);

    void setFuelSeconds(Location farmLocation, long seconds);

    void addFuelSeconds(Location farmLocation, long seconds);

    /**
     * Takes every fuel item out of the inventory and returns how many items were taken.
     */
    int loadFuel(Location farmLocation, Inventory inventory);

    void setSeedAmount(Location farmLocation, Material seed, int amount);

    void addSeeds(Location farmLocation, Material seed, int amount);

    /**
     * Returns false, and removes nothing, when the farm holds fewer seeds than the amount.
     */
    boolean removeSeeds(Location farmLocation, Material seed, int amount);

    void setUpgradeLevel(Location farmLocation, UpgradeType type, int level);

    int getMaxUpgradeLevel(UpgradeType type);

    int getUpgradeCost(UpgradeType type, int level);

    String getCurrencyName();

    /**
     * Failure reasons come back as UpgradeResult values, not exceptions.
     */
    UpgradeResult upgrade(Player player, Location farmLocation, UpgradeType type);

    UpgradeResult downgrade(Player player, Location farmLocation, UpgradeType type);

    boolean addPlayer(Location farmLocation, UUID player);

    boolean removePlayer(Location farmLocation, UUID player);

    boolean linkStorage(Location farmLocation, Block storage);

    boolean unlinkStorage(Location farmLocation, Block storage);

    void clearOutputStorages(Location farmLocation);

    void setVContainerOutput(Location farmLocation, UUID owner);

    boolean isVContainerAvailable();

    /** Opens main menu, upgrade menu, seed storage or trusted-players menu. */
    boolean openMenu(Player player, Location farmLocation, FarmMenu menu);

    boolean beginStorageLinking(Player player, Location farmLocation);

    void refreshHologram(Location farmLocation);

    /**
     * Returns whether the harvest was queued, not whether it ran.
     */
    boolean queueHarvest(Location source, Location target);

    void saveAll();

    void reload();
}
