/* Stand-in host part: the client registration events Forge posts on the mod bus during loading, in order. */
package net.minecraft.client.main;

import java.util.List;
import net.minecraftforge.eventbus.api.Event;

final class ClientRegistration {
    private ClientRegistration() {
    }

    static List<Event> events() {
        return List.of();
    }
}
