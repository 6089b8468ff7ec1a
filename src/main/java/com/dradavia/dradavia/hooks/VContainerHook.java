/*
 * Bridges to the optional VContainer storage plugin. reload looks up the VContainerAPI service
 * through the Bukkit services manager and caches it. The lookup methods first check isActive, so
 * they return false or null while the hook is switched off in the hooks config or the service is
 * missing. reload must run before any lookup can succeed, because the cached api starts out null.
 */
package com.dradavia.dradavia.hooks;

import com.dradavia.dradavia.DradaViaPlugin;

import hu.vzone.vcontainer.api.StorageBlockInfo;
import hu.vzone.vcontainer.api.StorageBlockType;
import hu.vzone.vcontainer.api.VContainerAPI;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class VContainerHook {
    private final DradaViaPlugin plugin;
    /**
     * Cached service reference. It stays null until reload finds a provider and is cleared at the
     * start of every reload.
     */
    private VContainerAPI api;

    public VContainerHook(DradaViaPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // Cleared first so that a reload which stops at any of the checks below leaves the hook
        // inactive instead of keeping an older provider.
        this.api = null;

        if (!isEnabledInConfig()) {
            return;
        }

        if (!this.plugin.getServer().getPluginManager().isPluginEnabled("VContainer")) {
            this.plugin.getLogger().warning("A VContainer hook be van kapcsolva, de a VContainer plugin nincs betöltve.");
            return;
        }

        RegisteredServiceProvider<VContainerAPI> provider = Bukkit.getServicesManager().getRegistration(VContainerAPI.class);
        if (provider == null || provider.getProvider() == null) {
            this.plugin.getLogger().warning("A VContainer plugin betöltődött, de a VContainerAPI szolgáltatás nem érhető el.");
            return;
        }

        this.api = provider.getProvider();
        this.plugin.getLogger().info("A VContainer hook sikeresen csatlakozott.");
    }

    public boolean isEnabledInConfig() {
        return this.plugin.getHooksConfig().getBoolean("hooks.vcontainer.enabled", false);
    }

    public boolean isAvailable() {
        return this.api != null;
    }

    /**
     * The config flag is read again on each call, so switching it off disables the hook even while
     * api is still cached.
     */
    public boolean isActive() {
        return isEnabledInConfig() && isAvailable();
    }

    public boolean addItem(UUID ownerId, ItemStack itemStack) {
        if (!isActive() || ownerId == null || itemStack == null || itemStack.getAmount() <= 0) {
            return false;
        }

        try {
            // The API gets a clone, so later edits to the caller's stack do not change what was
            // handed over.
            this.api.addItem(ownerId, itemStack.clone());
            return true;
        } catch (RuntimeException exception) {
            this.plugin.getLogger().warning("Nem sikerült itemet küldeni a VContainer tárolóba: " + exception.getMessage());
            return false;
        }
    }

    public boolean isStorageBlock(Block block) {
        return isActive() && block != null && this.api.isStorageBlock(block);
    }

    public StorageBlockInfo getStorageBlock(Block block) {
        if (!isActive() || block == null) {
            return null;
        }
        return this.api.getStorageBlock(block).orElse(null);
    }

    /**
     * Returns an owner only for PERSONAL storage blocks; other storage types, non-storage blocks
     * and an inactive hook all give null.
     */
    public UUID getPersonalStorageOwner(Block block) {
        StorageBlockInfo info = getStorageBlock(block);
        if (info == null || info.type() != StorageBlockType.PERSONAL) {
            return null;
        }
        return info.ownerId();
    }
}
