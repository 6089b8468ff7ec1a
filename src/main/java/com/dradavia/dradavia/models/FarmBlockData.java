/*
 * Holds the mutable state of one farm block: ownership and trust, linked storages, crop type,
 * upgrade levels, fuel, VContainer output and stored seeds, plus runtime fields for scanning,
 * ready harvests, fuel ticks and maintenance timing. The constructor copies its collections, but
 * the collection getters return the live instances, which callers such as LinkingManager mutate
 * directly. snapshot copies only the constructor's fields, so a copy starts with a zero scan
 * cursor, fuel tick buffer and maintenance tick and an empty harvest queue. getLevelStats derives
 * area and rate figures from the three upgrade levels.
 */
package com.dradavia.dradavia.models;

import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;

public final class FarmBlockData {

    /**
     * Normalized to block coordinates in the constructor and handed out only as a clone, so
     * callers cannot move the farm.
     */
    private final Location location;
    private UUID owner;
    private final Set<UUID> trustedPlayers;
    private final List<Location> linkedStorages;
    private FarmType farmType;
    private int areaUpgradeLevel;
    private int speedUpgradeLevel;
    private int bonemealUpgradeLevel;
    private long fuelSeconds;
    /**
     * The two VContainer setters keep this flag and the owner in step; the constructor takes both
     * values as given.
     */
    private boolean useVContainerOutput;
    private UUID vContainerOutputOwner;
    /**
     * Grows by addFuelTickBuffer and is floored at zero by consumeFuelTickBuffer; not carried over
     * by snapshot.
     */
    private long fuelTickBuffer;
    private int scanCursor;
    /**
     * Not a constructor argument, so it starts empty in every new instance and snapshot.
     */
    private final Deque<Location> readyHarvests = new LinkedList<>();
    private final Map<Material, Integer> seedStorage;
    private long nextMaintenanceTick;

    public FarmBlockData(
            Location location,
            UUID owner,
            FarmType farmType,
            int areaUpgradeLevel,
            int speedUpgradeLevel,
            int bonemealUpgradeLevel,
            long fuelSeconds,
            boolean useVContainerOutput,
            UUID vContainerOutputOwner,
            List<Location> linkedStorages,
            Set<UUID> trustedPlayers,
            Map<Material, Integer> seedStorage
    ) {
        this.location = location.toBlockLocation();
        this.owner = owner;
        this.farmType = farmType;
        this.areaUpgradeLevel = areaUpgradeLevel;
        this.speedUpgradeLevel = speedUpgradeLevel;
        this.bonemealUpgradeLevel = bonemealUpgradeLevel;
        this.fuelSeconds = fuelSeconds;
        this.useVContainerOutput = useVContainerOutput;
        this.vContainerOutputOwner = vContainerOutputOwner;
        // Copies, so later changes to the caller's collections do not reach this farm.
        this.linkedStorages = new ArrayList<>(linkedStorages);
        this.trustedPlayers = new HashSet<>(trustedPlayers);
        // Stored as an EnumMap keyed by Material whatever map type is passed in.
        this.seedStorage = new EnumMap<>(Material.class);
        this.seedStorage.putAll(seedStorage);
    }

    public Location getLocation() {
        return location.clone();
    }

    public UUID getOwner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        // Rejects null, which keeps the owner.equals call in isOwner from failing for owners set
        // here.
        this.owner = Objects.requireNonNull(owner, "owner");
    }

    public FarmType getFarmType() {
        return farmType;
    }

    public void setFarmType(FarmType farmType) {
        this.farmType = farmType;
    }

    public int getAreaUpgradeLevel() {
        return areaUpgradeLevel;
    }

    public void setAreaUpgradeLevel(int areaUpgradeLevel) {
        this.areaUpgradeLevel = areaUpgradeLevel;
    }

    public int getSpeedUpgradeLevel() {
        return speedUpgradeLevel;
    }

    public void setSpeedUpgradeLevel(int speedUpgradeLevel) {
        this.speedUpgradeLevel = speedUpgradeLevel;
    }

    public int getBonemealUpgradeLevel() {
        return bonemealUpgradeLevel;
    }

    public void setBonemealUpgradeLevel(int bonemealUpgradeLevel) {
        this.bonemealUpgradeLevel = bonemealUpgradeLevel;
    }

    public long getFuelSeconds() {
        return fuelSeconds;
    }

    public boolean isUsingVContainerOutput() {
        return useVContainerOutput;
    }

    /**
     * Disabling clears the owner; passing true leaves the current owner, possibly null, unchanged.
     */
    public void setUseVContainerOutput(boolean useVContainerOutput) {
        this.useVContainerOutput = useVContainerOutput;
        if (!useVContainerOutput) {
            this.vContainerOutputOwner = null;
        }
    }

    public UUID getVContainerOutputOwner() {
        return vContainerOutputOwner;
    }

    /**
     * The use flag follows the owner: non-null enables output, null disables it.
     */
    public void setVContainerOutputOwner(UUID vContainerOutputOwner) {
        this.vContainerOutputOwner = vContainerOutputOwner;
        this.useVContainerOutput = vContainerOutputOwner != null;
    }

    public void addFuelSeconds(long fuelSeconds) {
        this.fuelSeconds += fuelSeconds;
    }

    /**
     * Clamped at zero: 30 seconds left minus 50 consumed leaves 0, not -20.
     */
    public void consumeFuelSeconds(long fuelSeconds) {
        this.fuelSeconds = Math.max(0L, this.fuelSeconds - fuelSeconds);
    }

    public long getFuelTickBuffer() {
        return fuelTickBuffer;
    }

    public void addFuelTickBuffer(long ticks) {
        this.fuelTickBuffer += ticks;
    }

    public void consumeFuelTickBuffer(long ticks) {
        this.fuelTickBuffer = Math.max(0L, this.fuelTickBuffer - ticks);
    }

    /**
     * Live set; changes made through it change this farm.
     */
    public Set<UUID> getTrustedPlayers() {
        return trustedPlayers;
    }

    public List<Location> getLinkedStorages() {
        return linkedStorages;
    }

    /**
     * Live map; addSeeds and removeSeeds are the methods that also drop zero counts.
     */
    public Map<Material, Integer> getSeedStorage() {
        return seedStorage;
    }

    public int getSeedAmount(Material material) {
        return seedStorage.getOrDefault(material, 0);
    }

    /**
     * Non-positive amounts are ignored, leaving the map unchanged.
     */
    public void addSeeds(Material material, int amount) {
        if (amount <= 0) {
            return;
        }
        seedStorage.put(material, getSeedAmount(material) + amount);
    }

    /**
     * All or nothing: with 3 stored, removing 5 returns false and keeps 3; removing 3 returns true
     * and deletes the entry instead of storing zero.
     */
    public boolean removeSeeds(Material material, int amount) {
        int current = getSeedAmount(material);
        if (amount <= 0 || current < amount) {
            return false;
        }
        int next = current - amount;
        if (next <= 0) {
            seedStorage.remove(material);
        } else {
            seedStorage.put(material, next);
        }
        return true;
    }

    public boolean isOwner(UUID uuid) {
        return owner.equals(uuid);
    }

    /**
     * True for the owner or any UUID in the trusted set.
     */
    public boolean canAccess(UUID uuid) {
        return isOwner(uuid) || trustedPlayers.contains(uuid);
    }

    public int getScanCursor() {
        return scanCursor;
    }

    public void setScanCursor(int scanCursor) {
        this.scanCursor = scanCursor;
    }

    /**
     * With area 2, speed 1 and bonemeal 3: size 5+2=7, operations 2+2+2=6, chance 0.3 and targets
     * 1+3/2=2. The chance reaches its 1.0 cap from bonemeal level 10, and level 0 gives no
     * bonemeal at all.
     */
    public LevelStats getLevelStats() {
        int farmSize = 5 + areaUpgradeLevel;
        int operations = 2 + (speedUpgradeLevel * 2) + areaUpgradeLevel;
        double bonemealChance = bonemealUpgradeLevel <= 0 ? 0.0D : Math.min(bonemealUpgradeLevel * 0.1D, 1.0D);
        int bonemealTargets = bonemealUpgradeLevel <= 0 ? 0 : 1 + (bonemealUpgradeLevel / 2);
        return new LevelStats(farmSize, operations, bonemealChance, bonemealTargets);
    }

    /**
     * Plain sum of the three upgrade levels.
     */
    public int getDisplayLevel() {
        return areaUpgradeLevel + speedUpgradeLevel + bonemealUpgradeLevel;
    }

    public Deque<Location> getReadyHarvests() {
        return readyHarvests;
    }

    public long getNextMaintenanceTick() {
        return nextMaintenanceTick;
    }

    public void setNextMaintenanceTick(long nextMaintenanceTick) {
        this.nextMaintenanceTick = nextMaintenanceTick;
    }

    /**
     * Copies every constructor field into new collections; the runtime fields reset to their
     * defaults in the copy.
     */
    public FarmBlockData snapshot() {
        return new FarmBlockData(
                location.clone(),
                owner,
                farmType,
                areaUpgradeLevel,
                speedUpgradeLevel,
                bonemealUpgradeLevel,
                fuelSeconds,
                useVContainerOutput,
                vContainerOutputOwner,
                new ArrayList<>(linkedStorages),
                new HashSet<>(trustedPlayers),
                new EnumMap<>(seedStorage)
        );
    }
}
