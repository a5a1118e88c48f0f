/* Stand-in host part: the client registration events Forge posts on the mod bus during loading, in order. */
package net.minecraft.client.main;

import java.util.List;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.api.animation.AnimationManager;

final class ClientRegistration {
    private ClientRegistration() {
    }

    static List<Event> events() {
        return List.of(new RegisterKeyMappingsEvent(), new AnimationManager.AnimationRegistryEvent());
    }
}
