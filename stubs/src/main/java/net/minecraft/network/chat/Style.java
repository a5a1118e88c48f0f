/* Stand-in for Minecraft's text Style: the font a component is drawn in. */
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a font; Minecraft's Style also has color, bold and more.
 */
public class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null);
    private final ResourceLocation font;

    private Style(ResourceLocation font) {
        this.font = font;
    }

    /** withFont */
    public Style m_131150_(ResourceLocation font) {
        return new Style(font);
    }

    /** The font, or null for the default font. */
    public ResourceLocation getFont() {
        return font;
    }
}
