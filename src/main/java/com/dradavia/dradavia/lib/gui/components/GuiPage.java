/*
 * Empty final class with no fields, methods or behaviour.
 */
package com.dradavia.dradavia.lib.gui.components;

public final class GuiPage {
}
