/*
 * Groups two factory interfaces that create the Bukkit inventory behind a gui from a title and a
 * holder. Typed takes an InventoryType, and Chest takes a slot count.
 */
package com.dradavia.dradavia.lib.gui.components;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class InventoryProvider {

	@FunctionalInterface
	public interface Typed {
		@NotNull
		Inventory getInventory(@NotNull Component title, @NotNull InventoryHolder owner, @NotNull InventoryType type);
	}

	@FunctionalInterface
	public interface Chest {
		@NotNull
		Inventory getInventory(@NotNull Component title, @NotNull InventoryHolder owner, int size);
	}
}
