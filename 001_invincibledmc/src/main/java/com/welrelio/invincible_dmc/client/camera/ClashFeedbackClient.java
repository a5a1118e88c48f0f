/*
 * Receives clash feedback packets on the client, applies the synced slow motion to the named
 * living entity and, when that entity is the local player, starts a field-of-view zoom. The zoom
 * lives in static fields: handle fills them, onFov reads them every frame to scale the FOV
 * modifier, and onClientTick clears cameraPlayer once the zoom runs out or focus is lost. A null
 * cameraPlayer means no zoom is running.
 */
package com.welrelio.invincible_dmc.client.camera;

import com.welrelio.invincible_dmc.client.config.ClashClientConfig;
import com.welrelio.invincible_dmc.network.server.SPClashFeedback;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashFeedback;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT)
public final class ClashFeedbackClient {
    /**
     * The zoom values are copied from config when a clash starts, so config edits during a running
     * zoom do not change it.
     */
    private static float zoomStrength;
    private static int cameraDuration;
    private static int zoomIn;
    private static int zoomHold;
    private static LocalPlayer cameraPlayer;
    private static long cameraStartTick;

    private ClashFeedbackClient() {
    }

    public static void handle(SPClashFeedback packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Entity ids only mean something inside the loaded level, so packets for another
        // dimension, or arriving with no level, are dropped.
        if (minecraft.f_91073_ == null
                || !minecraft.f_91073_.m_46472_().m_135782_().equals(packet.dimension())) return;
        Entity entity = minecraft.f_91073_.m_6815_(packet.entityId());
        // The UUID check rejects the packet if the numeric id now belongs to a different entity.
        if (!(entity instanceof LivingEntity living) || !entity.m_20148_().equals(packet.entityUuid())) return;

        // Render time and camera are only set up when applySynced returns true, so a packet it
        // does not treat as fresh leaves a running zoom untouched.
        boolean fresh = ClashFeedback.applySynced(living, packet.startTick(), packet.settings());
        if (fresh) ClashFeedback.beginRenderTime(living, minecraft.m_91296_());
        if (fresh && packet.focusCamera() && living == minecraft.f_91074_ && ClashClientConfig.CAMERA_ENABLED.get()) {
            cameraDuration = packet.settings().durationTicks();
            zoomStrength = ClashClientConfig.ZOOM.get().floatValue();
            zoomIn = ClashClientConfig.ZOOM_IN.get();
            zoomHold = ClashClientConfig.ZOOM_HOLD.get();
            cameraPlayer = minecraft.f_91074_;
            cameraStartTick = packet.startTick();
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || cameraPlayer == null) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // The zoom ends once the level's tick counter reaches start plus duration: start 100 and
        // duration 16 clear it at 116, or earlier if canFocus fails.
        if (!canFocus(minecraft) || minecraft.f_91073_.m_46467_() - cameraStartTick >= cameraDuration) {
            cameraPlayer = null;
        }
    }

    /**
     * Every check must pass; a single failure stops onFov from changing the FOV and makes the next
     * client tick drop the zoom.
     */
    private static boolean canFocus(Minecraft minecraft) {
        return cameraPlayer != null && cameraPlayer == minecraft.f_91074_
                && minecraft.f_91073_ == cameraPlayer.m_9236_() && cameraPlayer.m_6084_()
                && minecraft.m_91288_() == cameraPlayer && minecraft.f_91080_ == null
                && !minecraft.m_91104_() && minecraft.m_91302_();
    }

    /**
     * Lowest priority makes this multiply the modifier after other handlers have set theirs.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFov(ComputeFovModifierEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!canFocus(minecraft) || event.getPlayer() != cameraPlayer) return;
        // Adding the partial tick gives a fractional age, so the pulse changes smoothly between
        // ticks.
        double age = minecraft.f_91073_.m_46467_() - cameraStartTick + minecraft.m_91296_();
        float pulse = ClashFeedback.cameraPulse(age, cameraDuration, zoomIn, zoomHold);
        float preference = minecraft.f_91066_.m_231925_().m_231551_().floatValue();
        // With zoomStrength 0.16, option value 1 and pulse 1, the modifier becomes 0.84 of its
        // value; a pulse of 0 leaves it unchanged.
        event.setNewFovModifier(event.getNewFovModifier() * (1F - zoomStrength * preference * pulse));
    }
}
