/* Stand-in for Forge's ModLoadingContext: the active mod id and config registration. */
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    /**
     * Starts as a fixed id here; Forge takes it from the mod container being constructed.
     */
    private volatile String activeModId = "invincible_dmc";

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public String getActiveNamespace() {
        return activeModId;
    }

    /** For the stand-in loader: the mod whose construction is under way. */
    public void setActiveModId(String modId) {
        activeModId = modId;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ConfigTracker.register(new ModConfig(type, spec, activeModId, fileName));
    }
}
