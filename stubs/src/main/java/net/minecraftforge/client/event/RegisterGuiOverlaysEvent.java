/* Stand-in for Forge's RegisterGuiOverlaysEvent: posted on the mod bus so mods add their HUD overlays. */
package net.minecraftforge.client.event;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> overlays;

    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> overlays) {
        this.overlays = overlays;
    }

    /** Adds the overlay above every other one, as <active mod id>:<id>. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        // A repeated id is simply appended again here, while Forge's event rejects an overlay id
        // that is already registered.
        overlays.add(new NamedGuiOverlay(new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id), overlay));
    }
}
