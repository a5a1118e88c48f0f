/* Stand-in for Forge's FMLLoadCompleteEvent (mod bus lifecycle event). */
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/**
 * Empty here; Forge's carries the mod container and an enqueueWork method.
 */
public class FMLLoadCompleteEvent extends Event {
}
