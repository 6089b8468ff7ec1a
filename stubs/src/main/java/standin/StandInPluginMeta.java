// Stand-in for Paper's plug-in meta (not the real server): the name, version, main class and
// commands read from a plugin.yml.
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public record StandInPluginMeta(String name, String version, String mainClass, Map<String, ConfigurationSection> commands)
        implements PluginMeta {

    /**
     * A missing name, version or main key gives null in this stub, where Bukkit rejects such a
     * plugin.yml.
     */
    public static StandInPluginMeta read(InputStream in) throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        Map<String, ConfigurationSection> commands = new LinkedHashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection("commands");
        if (section != null) {
            section.getKeys(false).forEach(key -> commands.put(key, section.getConfigurationSection(key)));
        }
        return new StandInPluginMeta(yaml.getString("name"), yaml.getString("version"), yaml.getString("main"), commands);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getMainClass() {
        return mainClass;
    }
}
