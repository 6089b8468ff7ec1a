// Stand-in for the PlaceholderAPI plug-in (not the real plug-in): replaces %identifier% with the value
// a plug-in registered for the player.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {

    private static final Map<String, Function<OfflinePlayer, String>> VALUES = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    /** The stand-in's way for a plug-in to offer a placeholder. */
    public static void register(String identifier, Function<OfflinePlayer, String> value) {
        VALUES.put(identifier, value);
    }

    /** Unknown placeholders stay as they are. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        String result = text;
        for (Map.Entry<String, Function<OfflinePlayer, String>> entry : VALUES.entrySet()) {
            // Only an exact %identifier% matches, unlike PlaceholderAPI's %identifier_params%.
            String placeholder = "%" + entry.getKey() + "%";
            if (result.contains(placeholder)) {
                result = result.replace(placeholder, entry.getValue().apply(player));
            }
        }
        return result;
    }
}
