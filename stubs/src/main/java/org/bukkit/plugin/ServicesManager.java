// Stand-in for Paper's API (not the real server): services plug-ins offer each other.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The stand-in keeps the providers in this class itself. */
public class ServicesManager {

    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    public void unregister(Class<?> service, Object provider) {
        providers.removeIf(registered -> registered.getService() == service && registered.getProvider() == provider);
    }

    public void unregisterAll(Plugin plugin) {
        providers.removeIf(registered -> registered.getPlugin() == plugin);
    }

    /** The provider with the highest priority, or null. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.stream()
                .filter(registered -> registered.getService() == service)
                .max(Comparator.comparing(RegisteredServiceProvider::getPriority))
                .orElse(null);
    }

    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }
}
