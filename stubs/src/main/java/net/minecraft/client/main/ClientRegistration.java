/* Stand-in host part: the client registration events Forge posts on the mod bus during loading, in order. */
package net.minecraft.client.main;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.eventbus.api.Event;

final class ClientRegistration {
    private ClientRegistration() {
    }

    static List<Event> events() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only these six events are posted, once each and in this fixed order; Forge posts more
        // registration events during loading.
        return List.of(new RegisterParticleProvidersEvent(minecraft.f_91061_), new RegisterShadersEvent(minecraft.m_91098_()),
                new RegisterClientReloadListenersEvent(minecraft.m_91098_()), new RegisterGuiOverlaysEvent(GuiOverlayManager.getOverlays()),
                new RegisterKeyMappingsEvent(), new EntityRenderersEvent.RegisterRenderers());
    }
}
