/* Stand-in for Minecraft's TickTask: a runnable queued for a given server tick. */
package net.minecraft.server;

public class TickTask implements Runnable {
    /**
     * Nothing reads it here; Minecraft's server uses a task's tick to decide when it may run.
     */
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
