// Stand-in for the Bukkit API: sync tasks, run only as the server advances ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private static class Task {
        final Runnable runnable;
        final long period;
        long due;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private int lastId;
    private long now;

    /**
     * The plugin argument is ignored; Bukkit rejects a null or disabled plugin.
     */
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.put(++lastId, new Task(task, now + delay, Math.max(period, 1)));
        return lastId;
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.put(++lastId, new Task(task, now + delay, 0));
        return lastId;
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }

    /**
     * Time advances only here; only RuntimeExceptions are caught, whereas Bukkit logs any
     * Throwable.
     */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            now++;
            for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
                Task task = tasks.get(id);
                if (task == null || task.due > now) {
                    continue;
                }
                if (task.period == 0) {
                    tasks.remove(id);
                } else {
                    task.due += task.period;
                }
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
