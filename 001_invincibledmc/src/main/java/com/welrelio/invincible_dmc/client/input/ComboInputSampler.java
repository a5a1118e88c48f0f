/*
 * Defines the mod's key mappings, registers them during the client mod-bus key event, and answers
 * whether a combo type's key is down. Combo keys sit in an array indexed by universal ordinal. The
 * weapon-switch and Judgement Cut keys are separate fields that DMComboEngine reads directly.
 */
package com.welrelio.invincible_dmc.client.input;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.api.skill.ComboType;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * The four combo keys, one per KEY_1..KEY_4, and whether each is down; beside them the
 * weapon-switch and Judgement Cut keys.
 */
@Mod.EventBusSubscriber(modid = InvincibleMod_DMC.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ComboInputSampler {
    private static final String CATEGORY = "key.categories.invincible_dmc";

    /** Indexed by the combo type's universal ordinal. */
    public static final KeyMapping[] KEYS = {
            new KeyMapping("key.invincible_dmc.combo_1", GLFW.GLFW_KEY_Z, CATEGORY),
            new KeyMapping("key.invincible_dmc.combo_2", GLFW.GLFW_KEY_X, CATEGORY),
            new KeyMapping("key.invincible_dmc.combo_3", GLFW.GLFW_KEY_C, CATEGORY),
            new KeyMapping("key.invincible_dmc.combo_4", GLFW.GLFW_KEY_V, CATEGORY)};
    public static final KeyMapping WEAPON_SWITCH = new KeyMapping("key.invincible_dmc.weapon_switch", GLFW.GLFW_KEY_B, CATEGORY);
    public static final KeyMapping JUDGEMENT_CUT = new KeyMapping("key.invincible_dmc.judgement_cut", GLFW.GLFW_KEY_G, CATEGORY);

    private ComboInputSampler() {}

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // All six mappings must be registered here, or they would not appear in the controls
        // screen or be updated.
        for (KeyMapping key : KEYS) event.register(key);
        event.register(WEAPON_SWITCH);
        event.register(JUDGEMENT_CUT);
    }

    public static boolean isPressed(ComboType type) {
        int index = type.universalOrdinal();
        // An ordinal outside 0..3, such as -1 or 4, answers false instead of throwing.
        return index >= 0 && index < KEYS.length && KEYS[index].m_90857_();
    }
}
