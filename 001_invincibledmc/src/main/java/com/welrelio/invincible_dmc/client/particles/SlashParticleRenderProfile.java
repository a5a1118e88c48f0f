/*
 * Holds two fixed sets of slash render settings, one for plain rendering and one for an active
 * Oculus shader pack. current() checks the shader pack state on every call, so callers should
 * fetch it when they render rather than cache it.
 */
package com.welrelio.invincible_dmc.client.particles;

import net.minecraft.client.renderer.LightTexture;

final class SlashParticleRenderProfile {
    private static final Profile VANILLA = new Profile(
            true,
            0.05f,
            1.0f,
            0.42f,
            0.55f,
            0.72f,
            0.22f,
            1.0f,
            1.0f,
            1.0f,
            1.0f,
            15728880
    );

    /**
     * With shaders on, the halo is disabled and its colour zeroed, the core colour and alpha are
     * lowered, and the packed light comes from LightTexture with 14, 14 instead of the fixed value
     * above.
     */
    private static final Profile OCULUS_SHADER = new Profile(
            false,
            0.03f,
            0.76f,
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            0.82f,
            0.88f,
            1.0f,
            0.82f,
            LightTexture.m_109885_(14, 14)
    );

    private SlashParticleRenderProfile() {
    }

    static Profile current() {
        return OculusParticleCompat.isShaderPackActive() ? OCULUS_SHADER : VANILLA;
    }

    record Profile(
            boolean haloEnabled,
            float sideLayerAlpha,
            float centerLayerAlpha,
            float haloRed,
            float haloGreen,
            float haloBlue,
            float haloAlpha,
            float coreRed,
            float coreGreen,
            float coreBlue,
            float coreAlpha,
            int packedLight
    ) {
        /**
         * Layer 0 uses the centre alpha, and every other index uses the side alpha, including
         * negative ones. For example, layer 2 with shaders gives 0.03.
         */
        float layerAlpha(int layer) {
            return layer == 0 ? centerLayerAlpha : sideLayerAlpha;
        }
    }
}
