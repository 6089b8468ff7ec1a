/*
 * Strategy for writing a display name and lore onto ItemMeta. Lore can be set from a ready list of
 * components, or by a consumer that edits a lore list whose entries may be null.
 */
package com.dradavia.dradavia.lib.gui.builder.item;

import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NameLoreHandler {

	void name(final @NotNull ItemMeta itemMeta, @NotNull Component name);

	void lore(final @NotNull ItemMeta itemMeta, final @NotNull List<Component> lore);

	void lore(final @NotNull ItemMeta meta, final @NotNull Consumer<List<@Nullable Component>> loreConsumer);
}
