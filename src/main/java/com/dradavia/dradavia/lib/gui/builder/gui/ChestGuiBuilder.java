/*
 * Builds plain chest Gui instances. create wraps the container and interaction modifiers collected
 * by the base builder in a new Gui, then runs the optional consumer on it before returning it.
 * type moves to a TypedGuiBuilder that is seeded with this builder.
 */
package com.dradavia.dradavia.lib.gui.builder.gui;

import com.dradavia.dradavia.lib.gui.components.GuiType;
import com.dradavia.dradavia.lib.gui.guis.Gui;

import java.util.function.Consumer;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public final class ChestGuiBuilder extends BaseChestGuiBuilder<Gui, ChestGuiBuilder> {

	@Contract("_ -> new")
	public @NotNull TypedGuiBuilder type(final @NotNull GuiType type) {
		return new TypedGuiBuilder(type, this);
	}

	@Override
	@Contract(" -> new")
	public @NotNull Gui create() {
		final Gui outGui = new Gui(this.createContainer(), this.getModifiers());
		final Consumer<Gui> consumer = getConsumer();
		if (consumer != null) consumer.accept(outGui);
		return outGui;
	}
}
