// Stand-in for Paper's API (not the real server): a display entity that shows text.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

public interface TextDisplay extends Display {

    Component text();

    void text(Component text);

    void setSeeThrough(boolean seeThrough);

    void setShadowed(boolean shadowed);
}
