// The start command of the stand-in host (not the real server): makes the server with one world,
// loads the plug-in from its jar's plugin.yml with its data folder under the run folder, enables it,
// and runs console lines from standard input between ticks (20 a second) until "stop" or the end of
// input, then disables it.
//   java -jar stubs/target/dradavia-stubs-1.0.0-server.jar [plugin jar] [run folder]
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        File jar = new File(args.length > 0 ? args[0] : "plugin/target/DradaVia-1.0.0.jar");
        File run = new File(args.length > 1 ? args[1] : "run");
        StandInServer server = new StandInServer();
        server.createWorld("world");
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Main.class.getClassLoader());
        JavaPlugin plugin = server.loadPlugin(loader, new File(run, "plugins"));
        server.getPluginManager().enablePlugin(plugin);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                in.lines().forEach(lines::add);
            } catch (IOException | RuntimeException exception) {
                server.getLogger().warning("Console input ended: " + exception);
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            // A waiting line ends the poll at once, so quick input runs ticks faster than Paper's
            // steady 20 a second.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line != null && line.trim().equals("stop")) {
                break;
            }
            if (line != null && !line.isBlank()) {
                try {
                    if (!server.dispatchCommand(server.getConsoleSender(), line)) {
                        server.getLogger().info("Unknown command: " + line.trim());
                    }
                } catch (RuntimeException exception) {
                    server.getLogger().log(Level.SEVERE, "Command failed: " + line.trim(), exception);
                }
            }
            server.tick(1);
        }
        server.getPluginManager().disablePlugin(plugin);
        server.getLogger().info("Stopped.");
        System.exit(0);
    }
}
