/*
 * Builds the client config spec for battle music and the announcer, and resolves the current
 * account's track and voice. Global values hold enablement, volumes, gains, end fade and vanilla
 * suppression. The players.audio list holds per-account entries handled by StyleAudioPreferences:
 * the selected getters look up the local account's entry, falling back to music.track and
 * announcer.voice, and the select methods write an updated entry back and save. Loading or
 * reloading the config rewrites the voice "morrison" to "dante".
 */
package com.welrelio.invincible_dmc.client.sound.style;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class StyleMusicConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.BooleanValue ENABLED = BUILDER
            .define("music.enabled", true);
    /**
     * Only names in StyleAudioPreferences.TRACKS pass; Forge's validator check decides whether a
     * stored value is accepted.
     */
    public static final ForgeConfigSpec.ConfigValue<String> TRACK = BUILDER
            .define("music.track", "bury_the_light", value -> value instanceof String track
                    && StyleAudioPreferences.TRACKS.contains(track));
    public static final ForgeConfigSpec.DoubleValue VOLUME = BUILDER
            .defineInRange("music.volume", 0.65, 0.0, 1.0);
    public static final ForgeConfigSpec.DoubleValue GAIN_DB = BUILDER
            .defineInRange("music.gain_db", 9.0, -12.0, 18.0);
    public static final ForgeConfigSpec.DoubleValue END_FADE = BUILDER
            .defineInRange("music.end_fade_seconds", 0.8, 0.1, 1.0);
    public static final ForgeConfigSpec.BooleanValue SUPPRESS_VANILLA = BUILDER
            .define("music.suppress_vanilla_music", true);
    public static final ForgeConfigSpec.BooleanValue ANNOUNCER_ENABLED = BUILDER
            .define("announcer.enabled", true);
    /**
     * "morrison" passes besides the known voices, so the value is accepted and onConfigChanged can
     * map it to "dante".
     */
    public static final ForgeConfigSpec.ConfigValue<String> ANNOUNCER_VOICE = BUILDER
            .define("announcer.voice", "original", value -> value instanceof String voice
                    && (StyleAudioPreferences.VOICES.contains(voice) || "morrison".equals(voice)));
    public static final ForgeConfigSpec.DoubleValue ANNOUNCER_VOLUME = BUILDER
            .defineInRange("announcer.volume", 0.9, 0.0, 1.0);
    public static final ForgeConfigSpec.DoubleValue ANNOUNCER_GAIN_DB = BUILDER
            .defineInRange("announcer.gain_db", 6.0, -12.0, 18.0);
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>>
            PLAYER_AUDIO = BUILDER
            .comment("Local account preferences: UUID|track|announcer. Managed by the config screen; never sent to a server.",
                    "music.track and announcer.voice remain defaults for accounts without a personal selection.")
            .defineListAllowEmpty("players.audio", List.of(),
                    StyleAudioPreferences::isValidEntry);
    /**
     * Static fields initialize top to bottom, so SPEC must be built after every define on BUILDER.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    public static String selectedTrack() {
        return localPreferences().track();
    }

    /**
     * Adds a fixed 3 dB, so the default 9.0 becomes 12.0 dB and the range -12 to 18 becomes -9 to
     * 21.
     */
    public static double musicGainDb() {
        return GAIN_DB.get() + 3.0;
    }

    public static String selectedVoice() {
        return localPreferences().voice();
    }

    /**
     * Keeps the current voice and account id and replaces only the track; selectVoice mirrors this
     * for the voice.
     */
    public static void selectTrack(String track) {
        StyleAudioPreferences current = localPreferences();
        savePreferences(new StyleAudioPreferences(current.playerId(), track, current.voice()));
    }

    public static void selectVoice(String voice) {
        StyleAudioPreferences current = localPreferences();
        savePreferences(new StyleAudioPreferences(current.playerId(), current.track(), voice));
    }

    /**
     * Uses the account UUID. If that is null, it derives a name-based UUID from "OfflinePlayer:"
     * plus the user name, so the same name always maps to the same entry.
     */
    private static StyleAudioPreferences localPreferences() {
        User user = Minecraft.m_91087_().m_91094_();
        UUID playerId = user.m_240411_();
        if (playerId == null) {
            playerId = UUID.nameUUIDFromBytes(
                    ("OfflinePlayer:" + user.m_92546_()).getBytes(StandardCharsets.UTF_8));
        }
        return StyleAudioPreferences.forPlayer(
                PLAYER_AUDIO.get(), playerId, TRACK.get(), ANNOUNCER_VOICE.get());
    }

    /**
     * The list is set and then saved so the choice persists to the config file at once.
     */
    private static void savePreferences(StyleAudioPreferences selected) {
        PLAYER_AUDIO.set(StyleAudioPreferences.withPlayer(PLAYER_AUDIO.get(), selected));
        PLAYER_AUDIO.save();
    }

    @SubscribeEvent
    public static void onConfigChanged(ModConfigEvent event) {
        // The event fires for every config of the mod, so the SPEC identity check limits the
        // rewrite to this one.
        if ((event instanceof ModConfigEvent.Loading
                || event instanceof ModConfigEvent.Reloading)
                && event.getConfig().getSpec() == SPEC
                && "morrison".equals(ANNOUNCER_VOICE.get())) {
            ANNOUNCER_VOICE.set("dante");
            ANNOUNCER_VOICE.save();
        }
    }

    private StyleMusicConfig() {
    }
}
