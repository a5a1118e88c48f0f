/*
 * Reports whether an Oculus shader pack is in use and whether the shadow pass is rendering. When
 * the oculus mod is absent, both answer false without touching the nested holder, so IrisApi is
 * reached only when Oculus is loaded.
 */
package com.welrelio.invincible_dmc.client.particles;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraftforge.fml.ModList;

final class OculusParticleCompat {
    /**
     * Read once at class initialisation, so each later query reuses this flag.
     */
    private static final boolean OCULUS_LOADED = ModList.get().isLoaded("oculus");

    private OculusParticleCompat() {
    }

    static boolean isShaderPackActive() {
        return OCULUS_LOADED && OculusApi.isShaderPackActive();
    }

    static boolean isRenderingShadowPass() {
        return OCULUS_LOADED && OculusApi.isRenderingShadowPass();
    }

    // Kept in a nested class so the Iris API is only loaded when Oculus is present.
    private static final class OculusApi {
        private static final IrisApi API = IrisApi.getInstance();

        private static boolean isShaderPackActive() {
            return API.isShaderPackInUse();
        }

        private static boolean isRenderingShadowPass() {
            return API.isRenderingShadowPass();
        }
    }
}
