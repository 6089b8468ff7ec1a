// Stand-in for Paper's scheduler (not the real server): a tick clock that the run advances. Due
// tasks run in the order they were scheduled; async ones on a worker thread that the tick waits for.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInScheduler implements BukkitScheduler {

    private final Logger logger;
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Stand-in async worker");
        thread.setDaemon(true);
        return thread;
    });
    private int currentTick;
    private int nextId = 1;

    StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    public synchronized int getCurrentTick() {
        return currentTick;
    }

    public void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(task -> task.nextRun <= currentTick).toList();
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                task.cancelled = true;
            }
            run(task);
        }
        synchronized (this) {
            tasks.removeIf(task -> task.cancelled);
        }
    }

    private void run(Task task) {
        try {
            if (task.sync) {
                task.runnable.run();
            } else {
                // The tick waits here for each async task to finish, unlike the real scheduler,
                // whose async tasks run without holding up the tick.
                async.submit(task.runnable).get();
            }
        } catch (RuntimeException | ExecutionException exception) {
            logger.log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getName() + " generated an exception", exception);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (!plugin.isEnabled()) {
            // The real scheduler throws IllegalPluginAccessException here, not
            // IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(nextId++, plugin, runnable, sync, period);
        task.nextRun = currentTick + Math.max(0L, delay);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of zero or less repeats every tick here; the real scheduler turns zero into one
        // but makes a negative period run only once.
        return schedule(plugin, task, true, delay, Math.max(1L, period));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1L, period));
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.owner == plugin).forEach(BukkitTask::cancel);
    }

    private static final class Task implements BukkitTask {

        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private volatile long nextRun;
        private volatile boolean cancelled;

        private Task(int id, Plugin owner, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
