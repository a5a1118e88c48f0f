/*
 * Holds the local player's style-rank HUD state on the client. apply takes server rank packets,
 * onTick advances eased progress, fade and age counters at the end of each client tick, and the
 * getters blend previous and current values with the render partial tick. All state is static and
 * bound to the player and level that received the last packet; a change of either, death,
 * spectator mode or a missing player resets it through clear. While the game is paused ticking
 * stops and partial ticks read as zero, so every animation freezes.
 */
package com.welrelio.invincible_dmc.client.gui.style;

import com.welrelio.invincible_dmc.combat.style.StyleRank;
import com.welrelio.invincible_dmc.network.server.SPStyleRank;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT)
public final class StyleRankClientState {
    private static LocalPlayer subject;
    private static ClientLevel level;
    private static StyleRank rank = StyleRank.NONE, displayedRank = StyleRank.NONE;
    /**
     * Previous rank kept fading out during a transition; onTick resets it to NONE once rankAge
     * reaches TRANSITION_TICKS.
     */
    private static StyleRank outgoingRank = StyleRank.NONE;
    private static float outgoingProgress, outgoingTitleAlpha, points, targetProgress, progress, previousProgress;
    private static float alpha, previousAlpha;
    /**
     * Ages start at 100 so no award pulse or rank transition plays before the first packet.
     */
    private static int rankAge = 100, awardAge = 100, visualTicks;
    private static boolean rankUp;

    private StyleRankClientState() { }

    public static void apply(SPStyleRank packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Packets are ignored when there is no living local player or level, or when they name
        // another entity id or another dimension.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || !minecraft.f_91074_.m_6084_()
                || packet.playerId() != minecraft.f_91074_.m_19879_()
                || !packet.dimension().equals(minecraft.f_91073_.m_46472_().m_135782_())) return;
        // A new player or level object means the stored state is stale, so it is wiped before the
        // new one is adopted.
        if (subject != minecraft.f_91074_ || level != minecraft.f_91073_) clear();
        subject = minecraft.f_91074_;
        level = minecraft.f_91073_;
        StyleRank nextRank = StyleRank.byId(packet.rankId());
        // The award pulse restarts when the rank rises or the gauge grows within the same rank; a
        // drop restarts nothing.
        if (nextRank.ordinal() > rank.ordinal()
                || nextRank == rank && packet.gauge() > points) awardAge = 0;
        points = packet.gauge();
        targetProgress = nextRank.progress(points);
        if (nextRank != rank) {
            // The outgoing snapshot is replaced only when the previous transition is at least 4
            // ticks old or none is running, so ranks changing within 4 ticks keep the first
            // outgoing rank on screen.
            if (rankAge >= 4 || outgoingRank == StyleRank.NONE) {
                outgoingRank = displayedRank;
                outgoingProgress = progress;
                outgoingTitleAlpha = StyleRankHudMotion.titleAlpha(rankAge)
                        * StyleRankHudMotion.transition(rankAge, rankUp).incomingAlpha();
            }
            rankUp = nextRank.ordinal() > rank.ordinal();
            rankAge = 0;
            // On a rank change the bar jumps straight to the new target, and previousProgress
            // matches it so no frame interpolates from the old rank's bar.
            progress = targetProgress;
            previousProgress = progress;
        }
        rank = nextRank;
        displayedRank = nextRank;
    }

    @SubscribeEvent public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || !minecraft.f_91074_.m_6084_()
                || minecraft.f_91074_.m_5833_() || subject != minecraft.f_91074_ || level != minecraft.f_91073_) {
            clear();
        } else if (minecraft.m_91104_()) {
            return;
        } else {
            previousProgress = progress;
            previousAlpha = alpha;
            // Eases 35% of the remaining gap each tick: progress 0 toward target 1 reads 0.35,
            // then 0.5775, and so on.
            progress = Mth.m_14179_(0.35F, progress, targetProgress);
            // Fades out by 0.08 per tick only when there is no rank and any outgoing rank is at
            // least 5 ticks old; otherwise fades in by 0.16, so full opacity from zero takes 7
            // ticks and fading out takes 13.
            alpha = Mth.m_14036_(alpha + (rank == StyleRank.NONE && (outgoingRank == StyleRank.NONE
                    || rankAge >= 5) ? -0.08F : 0.16F), 0.0F, 1.0F);
            // Caps stop the counters from overflowing; awardAge 100 is long past the 12-tick
            // pulse.
            rankAge = Math.min(rankAge + 1, 100_000);
            if (rankAge >= StyleRankHudMotion.TRANSITION_TICKS)
                outgoingRank = StyleRank.NONE;
            awardAge = Math.min(awardAge + 1, 100);
            ++visualTicks;
        }
    }

    public static void clear() {
        subject = null;
        level = null;
        rank = StyleRank.NONE;
        displayedRank = StyleRank.NONE;
        outgoingRank = StyleRank.NONE;
        outgoingProgress = 0.0F;
        outgoingTitleAlpha = 0.0F;
        points = targetProgress = progress = previousProgress = 0.0F;
        alpha = previousAlpha = 0.0F;
        rankAge = awardAge = 100;
        visualTicks = 0;
        rankUp = false;
    }

    public static StyleRank displayedRank() { return displayedRank; }

    public static boolean isForLocalPlayer() {
        Minecraft minecraft = Minecraft.m_91087_();
        return subject != null && level != null && subject == minecraft.f_91074_ && level == minecraft.f_91073_
                && subject.m_6084_() && !subject.m_5833_();
    }

    public static float progress(float partialTick) {
        return Mth.m_14179_(renderPartialTick(partialTick), previousProgress, progress);
    }

    public static float alpha(float partialTick) {
        return Mth.m_14179_(renderPartialTick(partialTick), previousAlpha, alpha);
    }

    public static float rankAge(float partialTick) {
        return rankAge + renderPartialTick(partialTick);
    }

    public static int points() { return Math.round(points); }

    public static float scoreProgress() { return targetProgress; }

    public static float awardPulse(float partialTick) {
        // Pulse falls linearly from 1 at the award to 0 after 12 ticks; awardAge 3 with partial
        // tick 0 gives 0.75.
        return Math.max(0.0F, 1.0F - (awardAge + renderPartialTick(partialTick)) / 12.0F);
    }

    public static float visualTime(float partialTick) {
        // Wrapping at 24000 ticks keeps the float small enough to stay precise for fractional
        // time.
        return visualTicks % 24_000 + renderPartialTick(partialTick);
    }

    public static boolean rankUp() { return rankUp; }

    public static StyleRank outgoingRank() { return outgoingRank; }

    public static float outgoingProgress() { return outgoingProgress; }

    public static float outgoingTitleAlpha() {
        // Once the outgoing rank has expired, its title is fully transparent whatever was
        // snapshotted.
        return outgoingRank == StyleRank.NONE ? 0.0F : outgoingTitleAlpha;
    }

    private static float renderPartialTick(float partialTick) {
        return Minecraft.m_91087_().m_91104_() ? 0.0F : partialTick;
    }
}
