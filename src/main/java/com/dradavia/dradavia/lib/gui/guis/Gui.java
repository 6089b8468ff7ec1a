/*
 * Plain chest gui that also holds the static entry points to the builders: gui() or gui(type) for
 * standard menus, storage(), paginated() and scrolling(). Each factory returns a new builder. The
 * chest, storage and paginated builders' create methods then call back into a gui constructor with
 * the container and interaction modifiers they collected, so a gui is normally obtained through
 * these factories and not built directly.
 */
package com.dradavia.dradavia.lib.gui.guis;

import com.dradavia.dradavia.lib.gui.builder.gui.ChestGuiBuilder;
import com.dradavia.dradavia.lib.gui.builder.gui.PaginatedBuilder;
import com.dradavia.dradavia.lib.gui.builder.gui.ScrollingBuilder;
import com.dradavia.dradavia.lib.gui.builder.gui.StorageBuilder;
import com.dradavia.dradavia.lib.gui.builder.gui.TypedGuiBuilder;
import com.dradavia.dradavia.lib.gui.components.GuiContainer;
import com.dradavia.dradavia.lib.gui.components.GuiType;
import com.dradavia.dradavia.lib.gui.components.InteractionModifier;
import com.dradavia.dradavia.lib.gui.components.ScrollType;

import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class Gui extends BaseGui {

	public Gui(final @NotNull GuiContainer guiContainer, final @NotNull Set<InteractionModifier> interactionModifiers) {
		super(guiContainer, interactionModifiers);
	}

	/**
	 * Unlike ChestGuiBuilder.type, this starts a typed builder with no chest builder behind it.
	 */
	@Contract("_ -> new")
	public static @NotNull TypedGuiBuilder gui(final @NotNull GuiType type) {
		return new TypedGuiBuilder(type);
	}

	@Contract(" -> new")
	public static @NotNull ChestGuiBuilder gui() {
		return new ChestGuiBuilder();
	}

	@Contract(" -> new")
	public static @NotNull StorageBuilder storage() {
		return new StorageBuilder();
	}

	@Contract(" -> new")
	public static @NotNull PaginatedBuilder paginated() {
		return new PaginatedBuilder();
	}

	@Contract("_ -> new")
	public static @NotNull ScrollingBuilder scrolling(final @NotNull ScrollType scrollType) {
		return new ScrollingBuilder(scrollType);
	}

	@Contract(" -> new")
	public static @NotNull ScrollingBuilder scrolling() {
		return Gui.scrolling(ScrollType.VERTICAL);
	}
}
