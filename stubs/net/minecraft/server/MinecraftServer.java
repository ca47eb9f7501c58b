// Stands in for the game's integrated MinecraftServer, with only the members the mod and the stand-in game use.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * The single-player server. It runs tasks handed to {@link #execute(Runnable)} at the start of
 * the next client tick (its own tick).
 */
public class MinecraftServer implements Executor {
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    @Override
    public synchronized void execute(Runnable task) {
        // Always queues; Minecraft's server may run a task submitted from its own thread
        // immediately.
        tasks.add(task);
    }

    /** Runs every queued task; tasks queued while running wait for the next tick. */
    public void runTasks() {
        List<Runnable> batch;
        synchronized (this) {
            batch = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : batch) {
            task.run();
        }
    }
}
