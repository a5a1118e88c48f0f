/* Stand-in for Minecraft's LightTexture: packed light coordinates, and the light layer that entity draws switch on and off. */
package net.minecraft.client.renderer;

public final class LightTexture {
    /** pack(block, sky) */
    public static int m_109885_(int block, int sky) {
        return block << 4 | sky << 20;
    }

    /** block(packed) */
    public static int m_109883_(int packed) {
        return packed >> 4 & 0xFFFF;
    }

    /** sky(packed) */
    public static int m_109894_(int packed) {
        return packed >> 20 & 0xFFFF;
    }

    /** turnOnLightLayer: no texture unit to bind here */
    public void m_109896_() {
    }

    /** turnOffLightLayer */
    public void m_109891_() {
    }
}
