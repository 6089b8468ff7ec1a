/*
 * Direction a scrolling gui moves in; Gui.scrolling() defaults to VERTICAL.
 */
package com.dradavia.dradavia.lib.gui.components;

public enum ScrollType {
	HORIZONTAL, VERTICAL
}
