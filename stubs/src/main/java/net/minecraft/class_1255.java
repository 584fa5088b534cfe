// Stand-in for Minecraft's ThreadExecutor: tasks handed to execute run one at a time on the thread
// that calls runTask.
package net.minecraft;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_1255 implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("Executor");
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Runs the next task, waiting up to timeoutMs for one; false when none came. A task that fails
     * is logged.
     */
    public boolean runTask(long timeoutMs) throws InterruptedException {
        Runnable task = tasks.poll(timeoutMs, TimeUnit.MILLISECONDS);
        if (task == null) {
            return false;
        }
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.error("Error executing task", e);
        }
        return true;
    }
}
