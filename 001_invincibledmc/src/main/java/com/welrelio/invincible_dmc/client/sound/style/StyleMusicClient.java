/*
 * Plays adaptive battle music on the client. At the end of each client tick, onTick reads the
 * displayed style rank and score progress, starts a MusicInstance when combat begins, and pushes
 * rank, progress and gain into its mixer while it plays. The instance hands its mixer to the
 * engine as a StyleMusicStream and sets its own volume each tick from an envelope, the config
 * volume and announcer ducking; it finishes itself once combat has ended and the envelope is done.
 * The tick handler, the vanilla-music hook, the spectrum query and a reload listener all share the
 * static state. The reload listener loads track libraries from JSON definitions and swaps them in
 * after clearing playback.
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
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT)
public final class StyleMusicClient {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Keys match the track names returned by StyleMusicConfig.selectedTrack(); only keys whose
     * definition loads end up in libraries.
     */
    private static final Map<String, ResourceLocation> DEFINITIONS = Map.of(
            "bury_the_light", InvincibleMod_DMC.rl("style_music/bury_the_light.json"),
            "lets_just_see", InvincibleMod_DMC.rl("style_music/lets_just_see.json"),
            "devil_trigger", InvincibleMod_DMC.rl("style_music/devil_trigger.json"));
    /**
     * One id serves both the SoundEvent and the Sound built in m_6775_; the audio data itself
     * comes from getStream.
     */
    private static final ResourceLocation SOUND = InvincibleMod_DMC.rl("style_music.battle");

    /**
     * Replaced as a whole by the reload listener. It stays empty until a reload loads a track, and
     * onTick refuses to play while it is empty.
     */
    private static Map<String, StyleMusicDefinition.Library> libraries = Map.of();
    /**
     * Player and level the current playback belongs to; a change to either clears playback.
     */
    private static LocalPlayer subject;
    private static ClientLevel level;
    private static MusicInstance playing;
    /**
     * Ticks to wait before starting a new instance after one was dropped; set to 20 each time.
     */
    private static int retryTicks;
    /**
     * Ticks since the current instance was queued; the sound manager gets 20 ticks to pick it up
     * before it is checked.
     */
    private static int startAge;

    private StyleMusicClient() {}

    /**
     * Returns SILENT under the same conditions that stop or block playback, or while the game is
     * paused, so callers never get data from a paused, stale or muted instance. Otherwise it
     * snapshots the playing instance's spectrum at the current nanoTime.
     */
    public static StyleMusicSpectrum.View spectrum() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (playing == null || playing.m_7801_() || minecraft.m_91104_()
                || subject != minecraft.f_91074_ || level != minecraft.f_91073_
                || !StyleRankClientState.isForLocalPlayer() || !StyleMusicConfig.ENABLED.get()
                || StyleMusicConfig.VOLUME.get() <= 0 || minecraft.f_91066_.m_92147_(SoundSource.MUSIC) <= 0.0f
                || minecraft.f_91066_.m_92147_(SoundSource.MASTER) <= 0.0f) {
            return StyleMusicSpectrum.View.SILENT;
        }
        return playing.spectrum.snapshot(System.nanoTime());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // A missing, dead or spectator player, inactive local rank state, no loaded libraries, or
        // a zero volume (config, music or master slider) stops playback and resets subject, level
        // and both counters.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || !minecraft.f_91074_.m_6084_()
                || minecraft.f_91074_.m_5833_() || !StyleRankClientState.isForLocalPlayer()
                || libraries.isEmpty() || !StyleMusicConfig.ENABLED.get() || StyleMusicConfig.VOLUME.get() <= 0
                || minecraft.f_91066_.m_92147_(SoundSource.MUSIC) <= 0.0f
                || minecraft.f_91066_.m_92147_(SoundSource.MASTER) <= 0.0f) {
            clear();
            return;
        }
        // Switching player or level drops the old instance before the new pair is tracked.
        if (subject != minecraft.f_91074_ || level != minecraft.f_91073_) {
            clear();
            subject = minecraft.f_91074_;
            level = minecraft.f_91073_;
        }
        // While paused nothing advances: no retry countdown, no mixer update, and startAge does
        // not grow, so a pause does not count towards the 20-tick check.
        if (minecraft.m_91104_()) {
            return;
        }

        if (retryTicks > 0) {
            retryTicks--;
        }
        StyleRank rank = StyleRankClientState.displayedRank();
        float progress = StyleRankClientState.scoreProgress();
        // Progress alone counts as combat. For example, rank NONE with progress 0.3 still starts
        // or keeps the music before the first rank appears.
        boolean combat = rank != StyleRank.NONE || progress > 0.0f;
        if (playing != null) {
            playing.combat = combat;
            playing.ranked = rank != StyleRank.NONE;
            // Style is pushed only during combat, so after combat the mixer keeps its last rank
            // while the envelope fades out.
            if (combat) {
                playing.mixer.setStyle(rank.ordinal(), progress);
            }
            playing.mixer.setGainDb(StyleMusicConfig.musicGainDb());
            startAge++;
            // The instance is dropped if it finished itself, or if after 20 ticks the sound
            // manager no longer reports it active. The 20-tick retryTicks then delays any new
            // start.
            if (playing.m_7801_()
                    || (startAge > 20 && !minecraft.m_91106_().m_120403_(playing))) {
                stopPlaying();
                retryTicks = 20;
            }
        }
        if (playing == null && combat && retryTicks == 0 && StyleMusicConfig.VOLUME.get() > 0
                && minecraft.f_91066_.m_92147_(SoundSource.MUSIC) > 0.0f
                && minecraft.f_91066_.m_92147_(SoundSource.MASTER) > 0.0f) {
            // A selected track that failed to load leaves library null; returning without setting
            // retryTicks checks it again next tick.
            StyleMusicDefinition.Library library = libraries.get(StyleMusicConfig.selectedTrack());
            if (library == null) {
                return;
            }
            // The mixer starts from the current rank ordinal, progress and time, so the first
            // audio already matches the style state.
            playing = new MusicInstance(
                    new StyleMusicMixer(library, rank.ordinal(), progress, System.nanoTime()),
                    library.definition().endFade(), rank != StyleRank.NONE);
            playing.mixer.setGainDb(StyleMusicConfig.musicGainDb());
            startAge = 0;
            // Halts the music manager's current track before battle music is queued; onPlaySound
            // then blocks new vanilla music.
            if (StyleMusicConfig.SUPPRESS_VANILLA.get()) {
                minecraft.m_91397_().m_120186_();
            }
            minecraft.m_91106_().m_120367_(playing);
        }
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (playing != null && !playing.m_7801_() && StyleMusicConfig.SUPPRESS_VANILLA.get()
                && sound != null && sound.m_8070_() == SoundSource.MUSIC
                && sound.m_7904_().m_135827_().equals("minecraft")) {
            event.setSound(null);
        }
    }

    /**
     * Closes the mixer and spectrum, then stops the sound in the manager; the null check makes
     * repeated calls no-ops.
     */
    private static void stopPlaying() {
        if (playing == null) {
            return;
        }
        playing.finish();
        Minecraft.m_91087_().m_91106_().m_120399_(playing);
        playing = null;
    }

    /**
     * Resets all per-session state; also called on resource reload before libraries change.
     */
    private static void clear() {
        stopPlaying();
        subject = null;
        level = null;
        retryTicks = 0;
        startAge = 0;
    }

    @Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class StyleMusicReloadRegistration {
        @SubscribeEvent
        public static void registerStyleMusicReloadListener(RegisterClientReloadListenersEvent event) {
            LOGGER.info("Registering local battle music reload listener");
            event.registerReloadListener(new SimplePreparableReloadListener<Map<String, StyleMusicDefinition.Library>>() {
                @Override
                protected Map<String, StyleMusicDefinition.Library> m_5944_(
                        ResourceManager resources,
                        ProfilerFiller profiler) {
                    // Each track loads on its own: a missing or failing definition only logs a
                    // warning and leaves that key out.
                    Map<String, StyleMusicDefinition.Library> loaded = new HashMap<>();
                    for (Map.Entry<String, ResourceLocation> entry : DEFINITIONS.entrySet()) {
                        if (resources.m_213713_(entry.getValue()).isEmpty()) {
                            LOGGER.warn("Missing style music definition {}; this track is disabled",
                                    entry.getValue());
                            continue;
                        }
                        try (InputStream stream = resources.m_215595_(entry.getValue())) {
                            // Reads at most 1,048,577 bytes. Getting that many proves the file is
                            // over 1 MiB, so it is rejected without reading the rest.
                            byte[] json = stream.readNBytes(1_048_577);
                            if (json.length > 1_048_576) {
                                throw new IOException("Music definition exceeds 1 MiB");
                            }
                            StyleMusicDefinition definition = StyleMusicDefinition.read(
                                    new StringReader(new String(json, StandardCharsets.UTF_8)));
                            // Source names in the definition are parsed as resource locations and
                            // opened from the same resource manager, then decoded with
                            // StyleMusicOggDecoder.
                            loaded.put(entry.getKey(), definition.load(
                                    resource -> resources.m_215595_(
                                            ResourceLocation.parse(resource)),
                                    StyleMusicOggDecoder::decode));
                        } catch (IOException | RuntimeException exception) {
                            LOGGER.warn(
                                    "Cannot load style music track {}; this track is disabled",
                                    entry.getKey(), exception);
                        }
                    }
                    // The prepare step runs off the main thread; the immutable copy is what the
                    // apply step installs.
                    return Map.copyOf(loaded);
                }

                @Override
                protected void m_5787_(
                        Map<String, StyleMusicDefinition.Library> loaded,
                        ResourceManager resources,
                        ProfilerFiller profiler) {
                    // Playback is cleared first so no instance keeps reading from a library that
                    // is about to be replaced.
                    clear();
                    libraries = loaded;
                    if (loaded.isEmpty()) {
                        LOGGER.warn("No style music tracks loaded; battle music cannot start");
                    }
                    loaded.forEach((track, library) -> LOGGER.info(
                            "Loaded style music {}: {} sources, {} segments",
                            track, library.definition().sources().size(),
                            library.definition().segments().size()));
                }
            });
        }
    }

    /**
     * Listener-relative music sound fed by the mixer, with no distance attenuation. Volume starts
     * at 0 and the envelope sets it each tick.
     */
    private static final class MusicInstance extends AbstractTickableSoundInstance {
        private final StyleMusicMixer mixer;
        private final StyleMusicSpectrum spectrum = new StyleMusicSpectrum();
        /**
         * Starts true because an instance is only created in combat; onTick overwrites combat and
         * ranked every unpaused tick.
         */
        private boolean combat = true;
        private boolean ranked;
        private final StyleMusicEnvelope envelope;
        /**
         * Current volume multiplier for announcer speech; it eases toward its target instead of
         * jumping.
         */
        private float voiceDucking = 1.0f;

        private MusicInstance(
                StyleMusicMixer mixer,
                StyleMusicDefinition.EndFade endFade,
                boolean ranked) {
            super(SoundEvent.m_262824_(SOUND), SoundSource.MUSIC,
                    SoundInstance.m_235150_());
            this.mixer = mixer;
            this.envelope = new StyleMusicEnvelope(endFade);
            this.ranked = ranked;
            this.f_119582_ = true;
            this.f_119580_ = Attenuation.NONE;
            this.f_119573_ = 0.0f;
        }

        @Override
        public WeighedSoundEvents m_6775_(SoundManager soundManager) {
            // A streamed FILE sound with volume, pitch and weight 1, not preloaded, attenuation
            // distance 16. It is wrapped in its own WeighedSoundEvents, so playback does not need
            // a sounds.json entry for SOUND.
            this.f_119570_ = new Sound(SOUND.toString(), ConstantFloat.m_146458_(1.0f),
                    ConstantFloat.m_146458_(1.0f), 1, Sound.Type.FILE, true, false, 16);
            WeighedSoundEvents accessor = new WeighedSoundEvents(SOUND, null);
            accessor.m_120451_(this.f_119570_);
            return accessor;
        }

        @Override
        public boolean m_7784_() {
            return true;
        }

        @Override
        public void m_7788_() {
            float level = envelope.tick(combat, ranked, StyleMusicConfig.END_FADE.get());
            // Ducking drops fast and recovers slowly. From 1.0 toward 0.55 it goes 1.0, 0.775,
            // 0.6625; back from 0.55 it rises by 15% of the gap, to 0.6175.
            float targetDucking = StyleAnnouncerClient.isSpeaking() ? 0.55f : 1.0f;
            voiceDucking += (targetDucking - voiceDucking)
                    * (targetDucking < voiceDucking ? 0.5f : 0.15f);
            this.f_119573_ = level
                    * StyleMusicConfig.VOLUME.get().floatValue() * voiceDucking;
            // Finishing here marks the instance stopped; onTick then drops it and sets retryTicks.
            if (!combat && envelope.finished()) {
                finish();
            }
        }

        @Override
        public CompletableFuture<AudioStream> getStream(
                SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
            // The stream pulls samples from this instance's mixer and feeds its spectrum, so both
            // close with the instance.
            return CompletableFuture.completedFuture(new StyleMusicStream(mixer, spectrum));
        }

        /**
         * Reached both from the tick and from stopPlaying.
         */
        private void finish() {
            mixer.close();
            spectrum.close();
            m_119609_();
        }
    }
}
