/*
 * Builds StorageGui instances from the base builder's container and interaction modifiers, then
 * passes the new gui to the configured consumer, if one is set, before returning it.
 */
package com.dradavia.dradavia.lib.gui.builder.gui;

import com.dradavia.dradavia.lib.gui.guis.StorageGui;

import java.util.function.Consumer;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public final class StorageBuilder extends BaseChestGuiBuilder<StorageGui, StorageBuilder> {

	@Override
	@Contract(" -> new")
	public @NotNull StorageGui create() {
		final StorageGui outGui = new StorageGui(this.createContainer(), this.getModifiers());
		final Consumer<StorageGui> consumer = getConsumer();
		if (consumer != null) consumer.accept(outGui);
		return outGui;
	}
}
