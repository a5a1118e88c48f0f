/*
 * Tests the style battle music both end to end and in its parts. On the booted client a rank rise
 * starts one streamed "style_music.battle" sound, whose StyleMusicStream draws PCM from a
 * StyleMusicMixer. The mixer switches playlist with the rank, leaving combat fades the sound out,
 * and vanilla music is stopped and held back meanwhile. Other tests load the shipped
 * bury_the_light definition and drive the mixer, StyleMusicOutput, StyleMusicSpectrum and
 * StyleMusicEnvelope directly with worked numbers. Config tests edit the real client config file,
 * and every test ends with music enabled, music volume 1, rank state cleared and 25 ticks run.
 */
package com.welrelio.invincible_dmc.client.sound.style;

import static com.welrelio.invincible_dmc.client.sound.style.StyleAnnouncerTest.listener;
import static com.welrelio.invincible_dmc.client.sound.style.StyleAnnouncerTest.replacing;
import static com.welrelio.invincible_dmc.client.sound.style.StyleAnnouncerTest.sendRank;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.client.gui.style.StyleRankClientState;
import com.welrelio.invincible_dmc.combat.style.StyleRank;

import com.electronwill.nightconfig.core.file.FileConfig;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StyleMusicTest {
    private static final SoundManager SOUNDS = Minecraft.m_91087_().m_91106_();

    @BeforeAll
    static void boot() {
        Main.start();
    }

    @AfterEach
    void reset() {
        StyleMusicConfig.ENABLED.set(true);
        Minecraft.m_91087_().f_91066_.setSoundSourceVolume(SoundSource.MUSIC, 1F);
        StyleRankClientState.clear();
        Main.tick(25);
    }

    private static List<SoundInstance> battleMusic() {
        return SOUNDS.played().stream().filter(s -> s.m_7904_().equals(InvincibleMod_DMC.rl("style_music.battle"))).toList();
    }

    /**
     * Reads the stream's private mixer field by reflection; renaming the field fails the tests
     * that use it.
     */
    private static StyleMusicMixer mixer(AudioStream stream) throws ReflectiveOperationException {
        Field field = StyleMusicStream.class.getDeclaredField("mixer");
        field.setAccessible(true);
        return (StyleMusicMixer) field.get(stream);
    }

    /**
     * Reads a whole mod resource into a UTF-8 string, closing the stream afterwards.
     */
    private static String resource(String path) throws IOException {
        try (InputStream in = Minecraft.m_91087_().m_91098_().m_215595_(InvincibleMod_DMC.rl(path))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Parses a definition and then loads its sources through the client's resources, decoding them
     * with StyleMusicOggDecoder. A bad source length or hash surfaces here as IOException.
     */
    private static StyleMusicDefinition.Library load(String json) throws IOException {
        return StyleMusicDefinition.read(new StringReader(json)).load(
                r -> Minecraft.m_91087_().m_91098_().m_215595_(ResourceLocation.parse(r)), StyleMusicOggDecoder::decode);
    }

    @Test
    void musicFollowsTheRankAndFadesOutOfCombat() throws Exception {
        // A non-looping vanilla track is started first, so the test can see the battle music stop
        // it.
        SoundInstance vanilla = new SimpleSoundInstance(new ResourceLocation("minecraft", "music.game"), SoundSource.MUSIC, 1F, 1F,
                SoundInstance.m_235150_(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
        Minecraft.m_91087_().m_91397_().startPlaying(vanilla);
        int before = battleMusic().size();
        // A rise to B starts exactly one battle sound within a tick, and vanilla music is no
        // longer current.
        sendRank(StyleRank.B, 100F);
        Main.tick();
        assertEquals(before + 1, battleMusic().size());
        assertNull(Minecraft.m_91087_().m_91397_().currentMusic(), "vanilla music is stopped");
        SoundInstance music = battleMusic().get(before);
        AudioStream stream = SOUNDS.channel(music).stream();
        assertInstanceOf(StyleMusicStream.class, stream);
        StyleMusicMixer mixer = mixer(stream);
        // Rank B maps to the low playlist.
        assertEquals("low", mixer.playlist());
        // While battle music plays, a new vanilla music event has its sound cleared.
        PlaySoundEvent event = new PlaySoundEvent(vanilla);
        MinecraftForge.EVENT_BUS.post(event);
        assertNull(event.getSound(), "vanilla music is held back");

        // After 20 ticks at S the mixer is on the high playlist, reached through exactly one
        // transition.
        sendRank(StyleRank.S, 100F);
        Main.tick(20);
        assertEquals("high", mixer.playlist());
        assertEquals(1, mixer.transitions());
        // Envelope 1 x music.volume 0.65, ducked while the announcer calls the rise.
        float volume = SOUNDS.channel(music).volume();
        // The volume must stay at or below 0.65 but above 0.55, so any ducking is slight.
        assertTrue(volume > 0.55F && volume <= 0.65F, "volume " + volume);

        // Dropping to NONE with a zero gauge lowers the volume within 8 ticks and stops the sound
        // by 18.
        sendRank(StyleRank.NONE, 0F);
        Main.tick(8);
        assertTrue(SOUNDS.channel(music).volume() < volume);
        Main.tick(10);
        assertFalse(SOUNDS.m_120403_(music));
    }

    @Test
    void disabledOrSilentMusicStartsNothing() {
        int before = battleMusic().size();
        // With music disabled nothing starts. With it enabled but the music volume at 0, still
        // nothing starts, even though rank A is still held.
        StyleMusicConfig.ENABLED.set(false);
        sendRank(StyleRank.A, 100F);
        Main.tick(5);
        StyleMusicConfig.ENABLED.set(true);
        Minecraft.m_91087_().f_91066_.setSoundSourceVolume(SoundSource.MUSIC, 0F);
        Main.tick(5);
        assertEquals(before, battleMusic().size());
        // Raising the volume back to 1 starts the battle music within one tick, because rank A is
        // still held.
        Minecraft.m_91087_().f_91066_.setSoundSourceVolume(SoundSource.MUSIC, 1F);
        Main.tick();
        assertEquals(before + 1, battleMusic().size());
    }

    @Test
    void definitionsLoadAndABrokenOneDisablesOnlyItsTrack() throws Exception {
        String shipped = resource("style_music/bury_the_light.json");
        // The tone decodes to 96,000 interleaved samples, which is one second of stereo at 48 kHz,
        // and sample 2001 is not silent.
        short[] tone = load(shipped).audio().get("tone");
        assertEquals(48_000 * 2, tone.length);
        assertTrue(tone[2001] != 0);
        // One byte off in the declared length, or a changed hash, fails with a message that names
        // the source.
        IOException length = assertThrows(IOException.class, () -> load(shipped.replace("\"bytes\": 6439", "\"bytes\": 6438")));
        assertEquals("Invalid OGG length: tone", length.getMessage());
        IOException hash = assertThrows(IOException.class, () -> load(shipped.replace("96a8f1", "96a8f2")));
        assertEquals("Invalid OGG hash: tone", hash.getMessage());

        PreparableReloadListener listener = listener(StyleMusicClient.StyleMusicReloadRegistration.class);
        // devil_trigger with a wrong hash, lets_just_see malformed.
        listener.reload(replacing(Map.of("style_music/devil_trigger.json", shipped.replace("96a8f1", "96a8f2"),
                "style_music/lets_just_see.json", "{ \"format\": 2,")));
        try {
            // With rank B held, neither broken track starts anything, while the intact
            // bury_the_light track starts within a tick.
            int before = battleMusic().size();
            sendRank(StyleRank.B, 100F);
            StyleMusicConfig.selectTrack("devil_trigger");
            Main.tick(3);
            StyleMusicConfig.selectTrack("lets_just_see");
            Main.tick(3);
            assertEquals(before, battleMusic().size());
            StyleMusicConfig.selectTrack("bury_the_light");
            Main.tick();
            assertEquals(before + 1, battleMusic().size());
        } finally {
            // Restores the real definitions and clears the preference lines that selectTrack
            // wrote.
            listener.reload(Minecraft.m_91087_().m_91098_());
            clearAudioPreferences();
        }
    }

    private static ModConfig musicConfig() {
        // Finds the client ModConfig built from StyleMusicConfig.SPEC, and throws if none is
        // registered.
        return ConfigTracker.getConfigs(ModConfig.Type.CLIENT).stream().filter(c -> c.getSpec() == StyleMusicConfig.SPEC).findFirst().orElseThrow();
    }

    private static void clearAudioPreferences() {
        // Empties players.audio and saves it, so track and voice choices from one test do not
        // carry into the next.
        musicConfig().getConfigData().set("players.audio", List.of());
        musicConfig().save();
    }

    @Test
    void mixerStreamOutputAndSpectrum() throws Exception {
        StyleMusicDefinition.Library library = load(resource("style_music/bury_the_light.json"));
        short[] tone = library.audio().get("tone");
        StyleMusicMixer mixer = new StyleMusicMixer(library, 3, 0.5D, 7L);
        StyleMusicSpectrum spectrum = new StyleMusicSpectrum();
        StyleMusicStream stream = new StyleMusicStream(mixer, spectrum);
        assertEquals("PCM_SIGNED 48000.0 Hz, 16 bit, stereo, 4 bytes/frame, little-endian", stream.m_6206_().toString());
        // However large the request, one read returns 4,800 frames of 4 bytes each, which is
        // 19,200 bytes.
        ByteBuffer first = stream.m_7118_(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(4_800 * 4, first.remaining());
        // The low segment plays the tone at track gain 0.5.
        assertEquals(Math.round(tone[2_000] * 0.5F), first.getShort(2_000 * 2));

        // Rank S asks for the high playlist; the low->high rule switches on the next beat (24000 frames at 120 bpm).
        mixer.setStyle(5, 0D);
        // After a second read the clock is at 9,600; the boundary is already fixed at 24,000 and
        // the playlist is still low.
        stream.m_7118_(19_200);
        assertEquals(24_000L, mixer.transitionBoundary());
        assertEquals("low", mixer.playlist());
        ByteBuffer after = null;
        while (mixer.clock() < 24_000 + 2_400 + 4_800) after = stream.m_7118_(19_200).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("high", mixer.playlist());
        assertEquals("high", mixer.segment());
        // Past the 2400-frame crossfade only the high segment (gain 1) sounds, from the boundary on.
        long frame = mixer.clock() - 4_800;
        assertEquals(tone[(int) (frame - 24_000) * 2], after.getShort(0));

        // +21 dB drives the tone past the ceiling: the limiter holds it at 95% of full scale.
        mixer.setGainDb(30D);
        int peak = 0;
        for (int i = 0; i < 10; i++) {
            ByteBuffer loud = stream.m_7118_(19_200).order(ByteOrder.LITTLE_ENDIAN);
            while (loud.hasRemaining()) peak = Math.max(peak, Math.abs(loud.getShort()));
        }
        // 95% of 32,767 is 31,128.65, which rounds to 31,129, so no sample may exceed it.
        assertTrue(peak > 30_000 && peak <= 31_129, "peak " + peak);

        long now = System.nanoTime();
        // The spectrum is given a playback report stamped with the same time it is then read at,
        // so the snapshot counts as fresh.
        spectrum.playback(Integer.MAX_VALUE, true, 1F, now);
        StyleMusicSpectrum.View view = spectrum.snapshot(now);
        assertTrue(view.level() > 0F);
        assertTrue(view.band(3) > 0.5F, "the 110 Hz tone fills its band");
        assertTrue(view.beatStrength() > 0F && view.beatAge() >= 0F);
        // A snapshot taken 300 ms after the last report must be the shared SILENT view.
        assertSame(StyleMusicSpectrum.View.SILENT, spectrum.snapshot(now + 300_000_000L), "a stale clock reads silent");
        // Once closed, the stream returns null on reads.
        stream.close();
        assertNull(stream.m_7118_(19_200));
    }

    @Test
    void selectingTrackAndVoiceSavesAndMorrisonMigrates() throws Exception {
        Path file = musicConfig().getFullPath();
        String account = Main.player().m_20148_().toString();
        try {
            StyleMusicConfig.selectTrack("devil_trigger");
            StyleMusicConfig.selectVoice("nico");
            assertEquals("devil_trigger", StyleMusicConfig.selectedTrack());
            assertEquals("nico", StyleMusicConfig.selectedVoice());
            // Both choices are written to the file as one line of account, track and voice joined
            // by bars.
            assertTrue(Files.readString(file).contains(account + "|devil_trigger|nico"));

            // The file is edited to hold "morrison" and reloaded, so the raw value is read back
            // first. The Loading event then rewrites it as "dante", both in memory and on disk.
            Files.writeString(file, Files.readString(file).replace("voice = \"original\"", "voice = \"morrison\""));
            ((FileConfig) musicConfig().getConfigData()).load();
            assertEquals("morrison", StyleMusicConfig.ANNOUNCER_VOICE.get());
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(musicConfig()));
            assertEquals("dante", StyleMusicConfig.ANNOUNCER_VOICE.get());
            assertTrue(Files.readString(file).contains("voice = \"dante\""));
        } finally {
            // Restores the default voice and empties the preference lines whatever the outcome.
            StyleMusicConfig.ANNOUNCER_VOICE.set("original");
            clearAudioPreferences();
        }
    }

    /**
     * Parses the shipped JSON again for each call, so every change is made to a fresh, valid copy.
     */
    private static void assertInvalid(String shipped, Consumer<JsonObject> change) {
        JsonObject json = JsonParser.parseString(shipped).getAsJsonObject();
        change.accept(json);
        assertThrows(IOException.class, () -> StyleMusicDefinition.read(new StringReader(json.toString())));
    }

    @Test
    void definitionValidationRules() throws IOException {
        String shipped = resource("style_music/bury_the_light.json");
        // The unmodified shipped definition must read without error, so each failure below comes
        // from its single change alone.
        StyleMusicDefinition.read(new StringReader(shipped));
        // Each line breaks one field of a valid definition, whether format, tempo, a playlist or
        // segment reference, a hash, a segment exit, a clip source, rtpc points, a transition
        // sync, or rank_response. Each must fail with IOException.
        assertInvalid(shipped, j -> j.addProperty("format", 1));
        assertInvalid(shipped, j -> j.addProperty("tempo", 301));
        assertInvalid(shipped, j -> j.addProperty("high_playlist", "missing"));
        assertInvalid(shipped, j -> j.getAsJsonObject("sources").getAsJsonObject("tone").addProperty("sha256", "ABC"));
        assertInvalid(shipped, j -> j.getAsJsonObject("segments").getAsJsonObject("low").addProperty("exit", 48_001));
        assertInvalid(shipped, j -> j.getAsJsonObject("segments").getAsJsonObject("low").getAsJsonArray("tracks").get(0)
                .getAsJsonObject().getAsJsonArray("clips").get(0).getAsJsonObject().addProperty("source", "other"));
        assertInvalid(shipped, j -> j.getAsJsonObject("segments").getAsJsonObject("low").getAsJsonArray("tracks").get(0)
                .getAsJsonObject().add("rtpc", JsonParser.parseString("[[1, 0, 0], [0, 0, 0]]")));
        assertInvalid(shipped, j -> j.getAsJsonObject("playlists").getAsJsonObject("low").addProperty("segment", "missing"));
        assertInvalid(shipped, j -> j.getAsJsonArray("transitions").get(0).getAsJsonObject().addProperty("sync", 4));
        assertInvalid(shipped, j -> j.add("rank_response", JsonParser.parseString("{\"quantize_beats\": 2}")));
        // Empty input fails as well.
        assertThrows(IOException.class, () -> StyleMusicDefinition.read(new StringReader("")));
    }

    @Test
    void envelopeRules() {
        StyleMusicEnvelope ranked = new StyleMusicEnvelope(null);
        // The level rises 0.1 on the first ranked combat tick and reaches 1 within about twenty
        // more. With the second flag off it then falls, to 0.83 on the first tick and 0.15 on the
        // twelfth.
        assertEquals(0.1F, ranked.tick(true, true, 0.8D), 1e-6F);
        for (int i = 0; i < 20; i++) ranked.tick(true, true, 0.8D);
        assertEquals(1F, ranked.tick(true, true, 0.8D));
        assertEquals(0.83F, ranked.tick(true, false, 0.8D), 1e-6F);
        for (int i = 0; i < 10; i++) ranked.tick(true, false, 0.8D);
        assertEquals(0.15F, ranked.tick(true, false, 0.8D), 1e-6F);
        // Out of combat the level falls linearly to zero over the fade (0.5 s = 10 ticks).
        assertEquals(0.135F, ranked.tick(false, false, 0.5D), 1e-6F);
        for (int i = 0; i < 8; i++) ranked.tick(false, false, 0.5D);
        assertFalse(ranked.finished());
        assertEquals(0F, ranked.tick(false, false, 0.5D));
        assertTrue(ranked.finished());

        // The definition's end fade replaces the configured one and shapes it with its curve.
        StyleMusicEnvelope shaped = new StyleMusicEnvelope(new StyleMusicDefinition.EndFade(0.1D, 8));
        for (int i = 0; i < 10; i++) shaped.tick(true, true, 1D);
        // A 0.1 s fade is two ticks long, so its first tick is halfway, which curve 8 puts at
        // 0.875, and its second tick reaches 0.
        assertEquals(1F - 0.125F, shaped.tick(false, true, 1D), 1e-6F);
        assertEquals(0F, shaped.tick(false, true, 1D));
        assertTrue(shaped.finished());
        // A 2 s definition fade outlasts the configured 1 s: half way after 20 ticks.
        StyleMusicEnvelope slow = new StyleMusicEnvelope(new StyleMusicDefinition.EndFade(2D, 8));
        for (int i = 0; i < 10; i++) slow.tick(true, true, 1D);
        for (int i = 0; i < 19; i++) slow.tick(false, true, 1D);
        // Twenty ticks into the 40-tick fade is halfway, giving the same 0.875 as the short fade.
        assertEquals(1F - 0.125F, slow.tick(false, true, 1D), 1e-6F);
        assertFalse(slow.finished());
    }

    @Test
    void outputRules() {
        // Samples are interleaved stereo, so 96,000 values are one second of 48,000 frames, and
        // the last value is the right channel of the last frame.
        StyleMusicOutput output = new StyleMusicOutput(48_000);
        float[] mixed = new float[2 * 48_000];
        java.util.Arrays.fill(mixed, 1_000F);
        short[] out = new short[mixed.length];
        output.process(mixed, out, 48_000);
        // At 0 dB the output equals the input.
        assertEquals(1_000, out[out.length - 1]);
        output.setGainDb(6D);
        output.process(mixed, out, 48_000);
        // 25 ms smoothing: one frame in, the gain has barely moved; a second later it is 10^(6/20).
        assertTrue(out[0] < 1_010);
        // Traced, 10^(6/20) ≈ 1.995, so after a second the output is 1,995.
        assertEquals(Math.round(1_000 * Math.pow(10, 6 / 20D)), out[out.length - 1]);
        output.setGainDb(Double.NaN);
        output.process(mixed, out, 48_000);
        // A NaN gain request changes nothing, and by the end of the second the output is back at
        // 1,000.
        assertEquals(1_000, out[out.length - 1]);
        output.setGainDb(99D);
        output.process(mixed, out, 48_000);
        // 10^(21/20) ≈ 11.22, so the capped output is 11,220.
        assertEquals(Math.round(1_000 * Math.pow(10, 21 / 20D)), out[out.length - 1], "capped at +21 dB");

        // A loud peak is cut to the ceiling at once and released over 150 ms.
        java.util.Arrays.fill(mixed, 0, 2, 100_000F);
        output.process(mixed, out, 48_000);
        // The 100,000 peak is cut at once to 31,129, which is 95% of full scale.
        assertEquals(31_129, out[0]);
        // The next frame is still below 11,220 while the cut gain recovers, and it is back within
        // 20 of 11,220 by the end of the second.
        assertTrue(out[2] < Math.round(1_000 * Math.pow(10, 21 / 20D)));
        assertEquals(Math.round(1_000 * Math.pow(10, 21 / 20D)), out[out.length - 1], 20);
    }
}
