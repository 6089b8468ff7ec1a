/*
 * Builds PaginatedGui instances. It adds a page size to the shared chest builder settings and
 * passes that size to the new gui along with the container and modifiers, then runs the optional
 * consumer.
 */
package com.dradavia.dradavia.lib.gui.builder.gui;

import com.dradavia.dradavia.lib.gui.guis.PaginatedGui;

import java.util.function.Consumer;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class PaginatedBuilder extends BaseChestGuiBuilder<PaginatedGui, PaginatedBuilder> {

	/**
	 * Stays 0 unless pageSize is called, and is passed to PaginatedGui unchanged.
	 */
	private int pageSize = 0;

	@Contract("_ -> this")
	public @NotNull PaginatedBuilder pageSize(final int pageSize) {
		this.pageSize = pageSize;
		return this;
	}

	@Override
	@Contract(" -> new")
	public @NotNull PaginatedGui create() {
		final PaginatedGui outGui = new PaginatedGui(this.createContainer(), this.pageSize, this.getModifiers());
		final Consumer<PaginatedGui> consumer = getConsumer();
		if (consumer != null) consumer.accept(outGui);
		return outGui;
	}
}
