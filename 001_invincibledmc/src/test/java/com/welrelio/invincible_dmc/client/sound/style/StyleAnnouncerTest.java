/*
 * Tests the style-rank announcer on a booted client. Rank packets go from the server to the local
 * client, StyleAnnouncerClient queues a voice clip for each rise, and SoundManager's played list
 * records what was heard. Pure rule tests cover StyleAnnouncerQueue timing,
 * StyleAnnouncerDefinition validation and StyleAudioPreferences line handling. sendRank, replacing
 * and listener are static so StyleMusicTest can reuse them. After each test the client rank state
 * is cleared and 30 ticks run, so clips and cooldowns from one test do not reach the next.
 */
package com.welrelio.invincible_dmc.client.sound.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.client.gui.style.StyleRankClientState;
import com.welrelio.invincible_dmc.combat.style.StyleRank;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.server.SPStyleRank;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StyleAnnouncerTest {
    private static final SoundManager SOUNDS = Minecraft.m_91087_().m_91106_();

    @BeforeAll
    static void boot() {
        Main.start();
    }

    @AfterEach
    void reset() {
        StyleRankClientState.clear();
        Main.tick(30);
    }

    /**
     * Sends SPStyleRank to the one server player, carrying its entity id, a dimension value, the
     * rank's ordinal and the gauge. The client sees the rank only after a tick.
     */
    static void sendRank(StyleRank rank, float gauge) {
        ServerPlayer player = Main.player();
        DMCNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new SPStyleRank(player.m_19879_(), player.m_9236_().m_46472_().m_135782_(), rank.ordinal(), gauge));
    }

    /** The game's resources, with some files replaced (path under assets/invincible_dmc -> content). */
    static ResourceManager replacing(Map<String, String> files) {
        // Only lookups in the mod's namespace whose path is a key in files are swapped. Every
        // other location, and the namespace list, falls through to the real manager. Each open of
        // a swapped resource yields a fresh UTF-8 stream over the given text.
        ResourceManager real = Minecraft.m_91087_().m_91098_();
        return new ResourceManager() {
            @Override
            public Optional<Resource> m_213713_(ResourceLocation location) {
                String content = location.m_135827_().equals(InvincibleMod_DMC.MODID) ? files.get(location.m_135815_()) : null;
                return content == null ? real.m_213713_(location)
                        : Optional.of(new Resource(() -> new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))));
            }

            @Override
            public Set<String> m_7187_() {
                return real.m_7187_();
            }
        };
    }

    static PreparableReloadListener listener(Class<?> registration) {
        // Finds the registered reload listener whose class is nested inside registration, and
        // throws if none is registered.
        return Minecraft.m_91087_().m_91098_().listeners().stream()
                .filter(l -> l.getClass().getEnclosingClass() == registration).findFirst().orElseThrow();
    }

    private static List<SoundInstance> announcements() {
        // Announcer clips are recognised by their sound path starting with "style_announcer.".
        return SOUNDS.played().stream().filter(s -> s.m_7904_().m_135815_().startsWith("style_announcer.")).toList();
    }

    @Test
    void aRiseIsAnnouncedTwoTicksLaterOneClipAtATime() {
        // A first rank, D, is sent and ticked in so the later B reads as a rise and not as the
        // first value.
        sendRank(StyleRank.D, 100F);
        Main.tick();
        int before = announcements().size();
        // The rise to B is not heard within the first two ticks after sending, and is heard on the
        // third.
        sendRank(StyleRank.B, 100F);
        Main.tick(2);
        assertEquals(before, announcements().size());
        Main.tick();
        assertEquals(before + 1, announcements().size());
        SoundInstance clip = announcements().get(before);
        // The clip comes from the original voice for rank B, is streamed, and plays through
        // StyleAnnouncerStream.
        assertEquals("invincible_dmc:style_announcer.original.b_01", clip.m_7904_().toString());
        assertTrue(clip.getSound().shouldStream());
        assertInstanceOf(StyleAnnouncerStream.class, SOUNDS.channel(clip).stream());
        assertTrue(StyleAnnouncerClient.isSpeaking());

        // A rise during the 12-tick cooldown waits for it; the new clip replaces the old one.
        sendRank(StyleRank.A, 100F);
        Main.tick(11);
        assertEquals(before + 1, announcements().size());
        // After eleven ticks the clip has stopped but the cooldown still holds the A announcement
        // back.
        assertFalse(StyleAnnouncerClient.isSpeaking());
        Main.tick();
        assertEquals("invincible_dmc:style_announcer.original.a_01", announcements().get(before + 1).m_7904_().toString());
        // 12000 frames: ceil(12000 / 2400) + 2 = 7 ticks of speech.
        Main.tick(6);
        assertTrue(StyleAnnouncerClient.isSpeaking());
        Main.tick();
        assertFalse(StyleAnnouncerClient.isSpeaking());
    }

    @Test
    void anInvalidDefinitionTurnsTheAnnouncerOff() {
        PreparableReloadListener listener = listener(StyleAnnouncerClient.StyleAnnouncerReloadRegistration.class);
        // A definition whose three voices are all empty is rejected, which leaves the announcer
        // off.
        listener.reload(replacing(Map.of("style_announcer.json", "{\"original\": {}, \"nico\": {}, \"dante\": {}}")));
        try {
            sendRank(StyleRank.D, 100F);
            Main.tick();
            int before = announcements().size();
            sendRank(StyleRank.SS, 100F);
            // Even a jump to SS gives no clip within five ticks.
            Main.tick(5);
            assertEquals(before, announcements().size());
        } finally {
            // Reloading the real resources in finally restores the shipped announcer for later
            // tests.
            listener.reload(Minecraft.m_91087_().m_91098_());
        }
    }

    @Test
    void definitionRules() throws Exception {
        String shipped;
        try (var in = Minecraft.m_91087_().m_91098_().m_215595_(InvincibleMod_DMC.rl("style_announcer.json"))) {
            shipped = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The shipped definition reads cleanly, and its dante voice has 7 entries.
        assertEquals(7, StyleAnnouncerDefinition.read(new StringReader(shipped)).voices().get("dante").size());
        // Each variant breaks the shipped file in one way: a clip id from another voice, a frame
        // count of 720001, a sha256 whose first character changes from 0 to A, an unknown rank key
        // "sx", a renamed voice, or an empty object. Every one must fail to read with IOException.
        for (String broken : List.of(shipped.replace("original.d_01", "nico.d_01"), shipped.replace("\"frames\": 12000", "\"frames\": 720001"),
                shipped.replaceFirst("\"sha256\": \"0", "\"sha256\": \"A"), shipped.replace("\"ss\":", "\"sx\":"),
                shipped.replaceFirst("\"dante\"", "\"morrison\""), "{}")) {
            assertThrows(IOException.class, () -> StyleAnnouncerDefinition.read(new StringReader(broken)));
        }
    }

    @Test
    void queueRules() {
        StyleAnnouncerQueue queue = new StyleAnnouncerQueue();
        // Traced: 5 sets the baseline, 6 is seen as a rise, and 6 fires on its third reading. The
        // rise to 7 is then dropped when 3 arrives. Twelve ticks at 3 pass before the rise to 99,
        // which fires as 7. After clear, 7 becomes a fresh baseline and does not fire.
        assertEquals(0, queue.tick(5), "the first tick is a baseline");
        assertEquals(0, queue.tick(6));
        assertEquals(0, queue.tick(6));
        assertEquals(6, queue.tick(6), "a rise fires two ticks later");
        assertEquals(0, queue.tick(7));
        assertEquals(0, queue.tick(3), "a drop cancels the pending rise");
        for (int tick = 0; tick < 12; tick++) assertEquals(0, queue.tick(3));
        assertEquals(0, queue.tick(99));
        assertEquals(0, queue.tick(99));
        assertEquals(7, queue.tick(99), "ranks are clamped to SSS");
        queue.clear();
        assertEquals(0, queue.tick(7));
    }

    @Test
    void audioPreferenceLines() {
        // An entry is a canonical UUID, a known track and a non-empty voice joined by bars; a
        // non-string such as 42 is rejected.
        UUID id = UUID.fromString("00000000-0000-0000-0000-00000000000a");
        String line = id + "|lets_just_see|nico";
        assertTrue(StyleAudioPreferences.isValidEntry(line));
        assertTrue(StyleAudioPreferences.isValidEntry(id + "|devil_trigger|morrison"));
        assertFalse(StyleAudioPreferences.isValidEntry("0-0-0-0-a|lets_just_see|nico"), "non-canonical id");
        assertFalse(StyleAudioPreferences.isValidEntry(id + "|lets_just_see|"));
        assertFalse(StyleAudioPreferences.isValidEntry(id + "|unknown|nico"));
        assertFalse(StyleAudioPreferences.isValidEntry(42));

        // The last valid entry for the id wins over earlier ones and junk. Its voice "morrison" is
        // read as "dante", as is the same default voice when no entry matches.
        assertEquals(new StyleAudioPreferences(id, "devil_trigger", "dante"), StyleAudioPreferences.forPlayer(
                List.of(line, "junk", id + "|devil_trigger|morrison"), id, "bury_the_light", "original"));
        assertEquals(new StyleAudioPreferences(id, "bury_the_light", "dante"),
                StyleAudioPreferences.forPlayer(List.of(), id, "bury_the_light", "morrison"));
        // A constructed preference can never carry "morrison", although stored entries may.
        assertThrows(IllegalArgumentException.class, () -> new StyleAudioPreferences(id, "bury_the_light", "morrison"));

        UUID other = UUID.fromString("00000000-0000-0000-0000-00000000000b");
        // The new entry replaces the player's first entry in place; junk and the player's later
        // entry are dropped, and other players' entries are kept.
        assertEquals(List.of(id + "|bury_the_light|original", other + "|lets_just_see|nico"), StyleAudioPreferences.withPlayer(
                List.of(line, "junk", other + "|lets_just_see|nico", id + "|devil_trigger|dante"),
                new StyleAudioPreferences(id, "bury_the_light", "original")));
        // A player with no entry is appended after the existing lines.
        assertEquals(List.of(line, other + "|devil_trigger|original"), StyleAudioPreferences.withPlayer(List.of(line),
                new StyleAudioPreferences(other, "devil_trigger", "original")));
    }
}
