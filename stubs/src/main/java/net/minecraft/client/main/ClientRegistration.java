/* Stand-in host part: the client registration events Forge posts on the mod bus during loading, in order. */
package net.minecraft.client.main;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.eventbus.api.Event;

final class ClientRegistration {
    private ClientRegistration() {
    }

    static List<Event> events() {
        return List.of(new RegisterClientReloadListenersEvent(Minecraft.m_91087_().getResourceManager()),
                new RegisterGuiOverlaysEvent(GuiOverlayManager.getOverlays()));
    }
}
