// Stand-in for Paper's plug-in manager (not the real server): plug-ins by name, and events passed to
// @EventHandler methods by priority. Disabling a plug-in drops its listeners, tasks and services.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInPluginManager implements PluginManager {

    private final StandInServer server;
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    void add(Plugin plugin) {
        plugins.add(plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(Plugin[]::new);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /** A plug-in whose onEnable throws is logged and disabled again. */
    @Override
    public void enablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (RuntimeException | LinkageError exception) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), exception);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (RuntimeException | LinkageError exception) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), exception);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        synchronized (handlers) {
            handlers.removeIf(handler -> handler.plugin == plugin);
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Bukkit throws its IllegalPluginAccessException here; this stub throws
            // IllegalStateException instead.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        // Only methods the listener's own class declares are scanned, so inherited public
        // @EventHandler methods are missed, unlike Bukkit, which also scans public methods; a
        // method with the wrong signature is skipped silently where Bukkit logs it.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            synchronized (handlers) {
                handlers.add(new Handler(plugin, listener, method, annotation));
            }
        }
    }

    /** Handlers run by priority, then in the order they were registered. */
    @Override
    public void callEvent(Event event) {
        List<Handler> matching;
        synchronized (handlers) {
            matching = handlers.stream()
                    .filter(handler -> handler.method.getParameterTypes()[0].isInstance(event))
                    .sorted(Comparator.comparing(handler -> handler.annotation.priority()))
                    .toList();
        }
        for (Handler handler : matching) {
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException exception) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin.getName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
    }
}
