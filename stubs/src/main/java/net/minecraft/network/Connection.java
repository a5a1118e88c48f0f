/* Stand-in for Minecraft's network Connection: one end of an in-memory link; what the far end sends is queued here and run on this side's next tick. */
package net.minecraft.network;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Connection {
    private final Queue<Runnable> inbound = new ConcurrentLinkedQueue<>();
    private Connection remote;

    /** Links two ends, as a login does. */
    public static void pair(Connection first, Connection second) {
        first.remote = second;
        second.remote = first;
    }

    /** Queues a delivery on the far end; it runs when the far end handles its inbound queue. */
    public void sendToRemote(Runnable delivery) {
        if (remote != null) {
            remote.inbound.add(delivery);
        }
    }

    /** Runs what arrived, in order (the receiving side's network tick). */
    public void handleInbound() {
        for (Runnable delivery; (delivery = inbound.poll()) != null; ) {
            delivery.run();
        }
    }

    /** isConnected */
    public boolean m_129536_() {
        // Connected here only means paired, and nothing unpairs, so this stays true; Minecraft's
        // reports whether its channel is open.
        return remote != null;
    }
}
