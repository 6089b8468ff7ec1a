// Stand-in for Paper's API (not the real server): the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING
}
