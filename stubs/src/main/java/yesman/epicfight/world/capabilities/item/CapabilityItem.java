/* Stand-in for Epic Fight's CapabilityItem: what Epic Fight knows of an item kind; items it knows nothing of share EMPTY. */
package yesman.epicfight.world.capabilities.item;

public class CapabilityItem {
    public static final CapabilityItem EMPTY = new CapabilityItem();
}
