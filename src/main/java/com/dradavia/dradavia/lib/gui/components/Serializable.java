/*
 * Contract for saving a gui's layout as a list of strings and restoring it from such a list.
 */
package com.dradavia.dradavia.lib.gui.components;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Serializable {

	List<String> encodeGui();

	void decodeGui(final @NotNull List<String> layout);
}
