// Stand-in for the PlaceholderAPI plug-in (not the real plug-in): enabled as "PlaceholderAPI", so
// plug-ins that soft-depend on it find it; the replacing is in me.clip.placeholderapi.PlaceholderAPI.
package standin;

import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderApiStandIn extends JavaPlugin {
}
