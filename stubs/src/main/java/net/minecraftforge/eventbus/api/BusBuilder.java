/* Stand-in for Forge's bus factory: hands out the plain EventBus below. */
package net.minecraftforge.eventbus.api;

public final class BusBuilder {
    private BusBuilder() {
    }

    /**
     * Returns a bus directly; Forge's builder() returns a BusBuilder that build() finishes.
     */
    public static IEventBus builder() {
        return new EventBus();
    }
}
