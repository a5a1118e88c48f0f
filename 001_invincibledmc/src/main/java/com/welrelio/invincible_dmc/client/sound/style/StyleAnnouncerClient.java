/*
 * Plays a voiced announcement when the client's displayed style rank rises, using variant lists
 * loaded from style_announcer.json on each resource reload. At the end of each client tick it
 * checks that the announcer can play and feeds the displayed rank to StyleAnnouncerQueue. When the
 * queue returns a rank, it picks a variant, stops the current clip and starts a VOICE sound whose
 * stream passes through StyleAnnouncerStream. All state is static and shared by the tick handler,
 * the reload listener and isSpeaking. The tick countdown set for each clip is what isSpeaking
 * reports on.
 */
package com.welrelio.invincible_dmc.client.sound.style;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.client.gui.style.StyleRankClientState;
import com.welrelio.invincible_dmc.combat.style.StyleRank;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT)
public final class StyleAnnouncerClient {
    /**
     * One queue serves the whole client. clear() resets it, so a rank already held at that moment
     * is only recorded and is not announced.
     */
    private static final StyleAnnouncerQueue QUEUE = new StyleAnnouncerQueue();
    private static final Random RANDOM = new Random();
    /**
     * Holds the last chosen variant index for each "voice.rank" key, so the next pick for that key
     * can skip it. It is emptied on every reload.
     */
    private static final Map<String, Integer> LAST_VARIANTS = new HashMap<>();
    /**
     * Null until a reload yields a valid definition, and null again when loading fails; while
     * null, onTick only clears state.
     */
    private static StyleAnnouncerDefinition definition;
    private static LocalPlayer subject;
    private static ClientLevel level;
    private static SoundInstance playing;
    private static int remainingTicks;

    private StyleAnnouncerClient() {
    }

    /**
     * True only while a clip's countdown runs for the same player and level that were tracked when
     * it started, and the displayed rank belongs to the local player.
     */
    public static boolean isSpeaking() {
        Minecraft mc = Minecraft.m_91087_();
        return playing != null && remainingTicks > 0 && subject == mc.f_91074_
            && level == mc.f_91073_ && StyleRankClientState.isForLocalPlayer();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // If any condition fails, from a missing definition or player to a zero announcer, VOICE
        // or MASTER volume, the clip stops and the queue is forgotten, so stale ranks cannot fire
        // later.
        if (definition == null || mc.f_91074_ == null || mc.f_91073_ == null || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_()
            || !StyleRankClientState.isForLocalPlayer()
            || !StyleMusicConfig.ANNOUNCER_ENABLED.get() || StyleMusicConfig.ANNOUNCER_VOLUME.get() <= 0.0
            || mc.f_91066_.m_92147_(SoundSource.VOICE) <= 0.0
            || mc.f_91066_.m_92147_(SoundSource.MASTER) <= 0.0) {
            clear();
            return;
        }
        // A different player or level object starts a fresh queue, so ranks carried over from the
        // previous world are not announced.
        if (subject != mc.f_91074_ || level != mc.f_91073_) {
            clear();
            subject = mc.f_91074_;
            level = mc.f_91073_;
        }
        // While paused, the countdown and the queue stay frozen, so a pause neither ends a
        // speaking window nor lets a delayed announcement fire.
        if (mc.m_91104_()) {
            return;
        }
        if (remainingTicks > 0 && --remainingTicks == 0) {
            stop();
        }
        // The queue returns 0 on most ticks and a rank only once a rise has settled, so rank 0
        // never triggers a clip.
        int rank = QUEUE.tick(StyleRankClientState.displayedRank().ordinal());
        if (rank == 0) {
            return;
        }
        String voice = StyleMusicConfig.selectedVoice();
        String rankName = StyleRank.byId(rank).name().toLowerCase(Locale.ROOT);
        StyleAnnouncerDefinition.Variant[] variants = definition.voices().get(voice).get(rankName);
        String key = voice + "." + rankName;
        int last = LAST_VARIANTS.getOrDefault(key, -1);
        // Avoid repeating the variant that was played last for this voice and rank
        int chosen = RANDOM.nextInt(variants.length > 1 && last >= 0 ? variants.length - 1 : variants.length);
        // With 4 variants and last = 2, nextInt(3) yields 0 to 2 and a 2 is bumped to 3, so index
        // 2 is skipped. With one variant, or no history yet, every index can be drawn.
        if (variants.length > 1 && last >= 0 && chosen >= last) {
            chosen++;
        }
        LAST_VARIANTS.put(key, chosen);
        // The new announcement cuts off any clip still playing instead of overlapping it.
        stop();
        StyleAnnouncerDefinition.Variant variant = variants[chosen];
        // Attenuation.NONE keeps loudness independent of the player's position. The volume is the
        // announcer setting at the moment the clip starts.
        playing = new SimpleSoundInstance(InvincibleMod_DMC.rl(variant.event()), SoundSource.VOICE,
            StyleMusicConfig.ANNOUNCER_VOLUME.get().floatValue(), 1.0F, SoundInstance.m_235150_(),
            false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true) {
            @Override
            public WeighedSoundEvents m_6775_(SoundManager manager) {
                WeighedSoundEvents events = super.m_6775_(manager);
                // Any resolved sound other than SoundManager.f_120344_ is replaced by a copy that
                // differs only in its two boolean flags.
                if (f_119570_ != SoundManager.f_120344_) {
                    // Force the resolved sound to be streamed so the custom stream is used
                    f_119570_ = new Sound(
                        f_119570_.m_119787_().toString(), f_119570_.m_235146_(), f_119570_.m_235147_(),
                        f_119570_.m_7789_(), f_119570_.m_119795_(), true, false, f_119570_.m_119798_());
                }
                return events;
            }

            @Override
            public CompletableFuture<AudioStream> getStream(
                SoundBufferLibrary buffers, Sound sound,
                boolean looping) {
                // The gain is read once when the stream opens, so a config change takes effect
                // from the next clip.
                double gainDb = StyleMusicConfig.ANNOUNCER_GAIN_DB.get();
                return buffers.m_120204_(sound.m_119790_(), false).thenApply(stream -> new StyleAnnouncerStream(stream, gainDb));
            }
        };
        // Clip length in ticks, rounded up, plus a small margin
        remainingTicks = (variant.frames() + 2399) / 2400 + 2;
        // With 5000 frames, (5000 + 2399) / 2400 = 3 ticks, and adding 2 gives a 5-tick speaking
        // window that starts as the sound is queued here.
        mc.m_91106_().m_120367_(playing);
    }

    /**
     * With nothing playing, this only zeroes the countdown, so callers may invoke it
     * unconditionally.
     */
    private static void stop() {
        if (playing != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(playing);
        }
        playing = null;
        remainingTicks = 0;
    }

    /**
     * Also drops the queue history and the tracked player and level, so the next valid tick starts
     * tracking from scratch.
     */
    private static void clear() {
        stop();
        QUEUE.clear();
        subject = null;
        level = null;
    }

    @Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class StyleAnnouncerReloadRegistration {
        @SubscribeEvent
        public static void registerStyleAnnouncerReloadListener(RegisterClientReloadListenersEvent event) {
            // The prepare step reads and validates the file, and the apply step swaps it in, so
            // onTick sees either a fully validated definition or null.
            event.registerReloadListener(new SimplePreparableReloadListener<StyleAnnouncerDefinition>() {
                @Override
                protected StyleAnnouncerDefinition m_5944_(ResourceManager resources, ProfilerFiller profiler) {
                    ResourceLocation location = InvincibleMod_DMC.rl("style_announcer.json");
                    if (resources.m_213713_(location).isEmpty()) {
                        LogUtils.getLogger().warn("Missing style announcer definition {}; announcements are disabled", location);
                        return null;
                    }
                    try (InputStream stream = resources.m_215595_(location)) {
                        // Reading one byte past 1 MiB is enough to detect an oversized file
                        // without loading all of it.
                        byte[] bytes = stream.readNBytes(1024 * 1024 + 1);
                        if (bytes.length > 1024 * 1024) {
                            throw new IOException("Announcer definition exceeds 1 MiB");
                        }
                        return StyleAnnouncerDefinition.read(new StringReader(new String(bytes, StandardCharsets.UTF_8)));
                    } catch (IOException | RuntimeException exception) {
                        LogUtils.getLogger().warn("Cannot load style announcers; announcements are disabled", exception);
                        return null;
                    }
                }

                @Override
                protected void m_5787_(StyleAnnouncerDefinition loaded, ResourceManager resources, ProfilerFiller profiler) {
                    // Stops the current clip and resets variant history, because the stored
                    // indices refer to the old variant lists.
                    clear();
                    LAST_VARIANTS.clear();
                    definition = loaded;
                    if (loaded != null) {
                        LogUtils.getLogger().info("Loaded {} local style announcer profiles", loaded.voices().size());
                    }
                }
            });
        }
    }
}
