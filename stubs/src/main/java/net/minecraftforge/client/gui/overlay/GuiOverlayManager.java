/* Stand-in for Forge's GuiOverlayManager: the registered overlays, in drawing order. */
package net.minecraftforge.client.gui.overlay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GuiOverlayManager {
    private static final List<NamedGuiOverlay> OVERLAYS = new CopyOnWriteArrayList<>();

    private GuiOverlayManager() {
    }

    public static List<NamedGuiOverlay> getOverlays() {
        return OVERLAYS;
    }
}
