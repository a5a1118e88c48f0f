/* Stand-in for Forge's NetworkEvent: only the handler Context the packets use. */
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        private final ServerPlayer sender;
        private final List<Runnable> work = new ArrayList<>();
        private boolean packetHandled;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** Work for the receiving side's main thread; the stand-in runs it right after the handler returns. */
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            work.add(task);
            // Completes at once, before the task runs; Forge's completes once the main thread has
            // run it.
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }

        /** Runs the queued main-thread work (called by the channel after the handler). */
        public void runQueuedWork() {
            for (int i = 0; i < work.size(); i++) {
                work.get(i).run();
            }
            work.clear();
        }
    }
}
