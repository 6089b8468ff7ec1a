// Stand-in for Paper's API (not the real server): what a plug-in's plugin.yml declares.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {

    String getName();

    String getVersion();

    String getMainClass();
}
