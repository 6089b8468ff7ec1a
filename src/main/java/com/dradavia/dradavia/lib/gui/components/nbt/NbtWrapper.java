/*
 * Abstraction over item NBT access. The setters and removeTag return an ItemStack for the caller
 * to keep using, and getString may return null.
 */
package com.dradavia.dradavia.lib.gui.components.nbt;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NbtWrapper {

	ItemStack setString(final @NotNull ItemStack stack, final String key, final String value);

	ItemStack removeTag(final @NotNull ItemStack stack, final String key);

	ItemStack setBoolean(final @NotNull ItemStack stack, final String key, final boolean value);

	@Nullable String getString(final @NotNull ItemStack stack, final String key);
}
