/* Stand-in for Forge's ScreenEvent: an open screen was drawn in a frame. */
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    public static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;
        private final float partialTick;

        /**
         * The screen argument is dropped, so there is no getScreen() as in Forge's ScreenEvent,
         * and no mouse position as in Forge's Render.
         */
        protected Render(Screen screen, GuiGraphics guiGraphics, float partialTick) {
            this.guiGraphics = guiGraphics;
            this.partialTick = partialTick;
        }

        public GuiGraphics getGuiGraphics() {
            return guiGraphics;
        }

        public float getPartialTick() {
            return partialTick;
        }

        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics guiGraphics, float partialTick) {
                super(screen, guiGraphics, partialTick);
            }
        }
    }
}
