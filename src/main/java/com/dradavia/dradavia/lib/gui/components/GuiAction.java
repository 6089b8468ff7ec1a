/*
 * Callback run with a Bukkit event of type T; usable as a lambda.
 */
package com.dradavia.dradavia.lib.gui.components;

import org.bukkit.event.Event;

@FunctionalInterface
public interface GuiAction<T extends Event> {

	void execute(final T event);
}
