/*
 * On each RegisterShadersEvent on the mod bus, the three shader fields are cleared and the
 * renderer's resources invalidated. Then the dark, energy and sparks shaders are loaded with the
 * same vertex format, and each callback stores its instance. The getters return null before a load
 * completes or after a failed one, so callers must handle null.
 */
package com.welrelio.invincible_dmc.client.particles.portal;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Registers the procedural portal shader set owned by Invincible_DMC.
@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PortalShaders {

    private static ShaderInstance dark;
    private static ShaderInstance energy;
    private static ShaderInstance sparks;

    private PortalShaders() {
    }

    static ShaderInstance dark() {
        return dark;
    }

    static ShaderInstance energy() {
        return energy;
    }

    static ShaderInstance sparks() {
        return sparks;
    }

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) {
        // Clearing first means a failed reload leaves null fields rather than stale instances from
        // the previous resource set.
        dark=null;
        energy=null;
        sparks=null;
        ProceduralPortalRenderer.invalidateResources();
        try {
            // Each constructor loads immediately and can throw, so if a later shader fails, the
            // earlier ones may still be registered while the rest stay null.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    InvincibleMod_DMC.rl("portal_dark"),DefaultVertexFormat.f_85817_),shader -> dark=shader);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    InvincibleMod_DMC.rl("portal_energy"),DefaultVertexFormat.f_85817_),shader -> energy=shader);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    InvincibleMod_DMC.rl("portal_sparks"),DefaultVertexFormat.f_85817_),shader -> sparks=shader);
        } catch (IOException | RuntimeException exception) {
            // A failed shader load is logged and the reload continues without the shaders.
            LogUtils.getLogger().error(
                    "[invincible_dmc:procedural_end_portal] Shader reload failed; using CPU geometry until next reload",exception);
        }
    }
}
