/* Stand-in for Mojang's Window: the game window's pixel size and GUI scale. */
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;
    private double guiScale = 1D;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getWidth */
    public int m_85441_() {
        return width;
    }

    /** getHeight */
    public int m_85442_() {
        return height;
    }

    /** getGuiScale */
    public double m_85449_() {
        return guiScale;
    }

    public void setGuiScale(double scale) {
        guiScale = scale;
    }

    /** The largest GUI scale that keeps at least 320x240 scaled pixels (the "auto" setting). */
    public int calculateScale() {
        // Unlike Minecraft's calculateScale, this takes no requested-scale cap and no Unicode
        // flag; 1920x1080 gives 4, since 1920/5 = 384 but 1080/5 = 216 < 240.
        int scale = 1;
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
