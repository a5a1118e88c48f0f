/*
 * Answers whether a shader pack or its shadow pass is active, and reads the Iris API only when the
 * oculus mod is loaded.
 */
package com.welrelio.invincible_dmc.compat.oculus;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraftforge.fml.ModList;

/** Whether an Oculus shader pack, and its shadow pass, is active; false without Oculus. */
public final class OculusCompat {
    /**
     * Read once when the class initializes, so the answer stays fixed for the rest of the session.
     */
    private static final boolean OCULUS_LOADED = ModList.get().isLoaded("oculus");

    private OculusCompat() {
    }

    public static boolean isShaderActive() {
        // The && short-circuits, so the Iris API is never initialized unless Oculus is loaded.
        return OCULUS_LOADED && OculusApi.API.isShaderPackInUse();
    }

    public static boolean isShadowPass() {
        return OCULUS_LOADED && OculusApi.API.isRenderingShadowPass();
    }

    // Kept in a nested class so the Iris API is only loaded when Oculus is present.
    private static final class OculusApi {
        private static final IrisApi API = IrisApi.getInstance();
    }
}
