/* Stand-in for Forge's RenderGuiOverlayEvent: posted around each overlay of a GUI pass; cancelling Pre skips the overlay. */
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Pre and Post carry no overlay, graphics or partial tick here, unlike Forge's, so a listener
 * cannot tell which overlay is being drawn.
 */
public class RenderGuiOverlayEvent extends Event {
    @Cancelable
    public static class Pre extends RenderGuiOverlayEvent {
    }

    public static class Post extends RenderGuiOverlayEvent {
    }
}
