/*
 * Registers the /dmcstyle command tree whenever the server fires its command registration event.
 * The bare command reads the calling player's style status, rank and gauge from StyleRankEvents
 * and echoes them in chat. The preview branch parses a rank name and a gauge, validates both, and
 * hands them to StyleRankEvents.showPreview. The reset branch calls StyleRankEvents.reset. Both
 * subcommands sit behind a level 2 requires check, while the bare status query has none.
 */
package com.welrelio.invincible_dmc.command;

import com.welrelio.invincible_dmc.combat.style.StyleRank;
import com.welrelio.invincible_dmc.combat.style.StyleRankEvents;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "invincible_dmc")
public final class StyleRankCommands {
    private StyleRankCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("dmcstyle")
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    // The gauge is read once, so the chat message and the command's return value
                    // report the same reading.
                    float gauge = StyleRankEvents.gauge(player);
                    context.getSource().m_288197_(() -> Component.m_237110_(
                            "command.invincible_dmc.style.status",
                            new Object[]{
                                    Component.m_237115_("command.invincible_dmc.style.state." + StyleRankEvents.status(player)),
                                    StyleRankEvents.rank(player).name(),
                                    Math.round(gauge),
                                    StyleRankEvents.rank(player).capacity()}), false);
                    // The command result is the rounded gauge rather than a plain success count,
                    // so a gauge of 47.6 returns 48.
                    return Math.round(gauge);
                })
                .then(Commands.m_82127_("preview")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("rank", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                                        Arrays.stream(StyleRank.values()).map(Enum::name), builder))
                                .then(Commands.m_82129_("gauge", FloatArgumentType.floatArg(0.0F, 1000.0F))
                                        .executes(context -> {
                                            StyleRank rank;
                                            try {
                                                // The word is upper-cased with Locale.ROOT before
                                                // lookup, so a lower-case rank name still matches
                                                // its enum constant and a default locale with
                                                // special casing rules cannot change the letters.
                                                rank = StyleRank.valueOf(StringArgumentType.getString(context, "rank")
                                                        .toUpperCase(Locale.ROOT));
                                            } catch (IllegalArgumentException exception) {
                                                // An unknown name makes valueOf throw. That
                                                // exception becomes a command error with a
                                                // translatable message instead of escaping as an
                                                // unchecked exception.
                                                throw new SimpleCommandExceptionType(
                                                        Component.m_237115_("command.invincible_dmc.style.invalid_rank")).create();
                                            }
                                            float gauge = FloatArgumentType.getFloat(context, "gauge");
                                            // The argument type already limits the gauge to 0
                                            // through 1000, but each rank has its own ceiling.
                                            // With a capacity of 100, an input of 150 passes
                                            // parsing and is rejected here, and the capacity is
                                            // shown in the error.
                                            if (!Float.isFinite(gauge) || gauge > rank.capacity()) {
                                                throw new SimpleCommandExceptionType(Component.m_237110_(
                                                        "command.invincible_dmc.style.invalid_gauge",
                                                        new Object[]{rank.capacity()})).create();
                                            }
                                            // This is reached only after both checks pass, so
                                            // showPreview never receives an unknown rank or a
                                            // gauge above that rank's capacity.
                                            StyleRankEvents.showPreview(context.getSource().m_81375_(), rank, gauge);
                                            context.getSource().m_288197_(() -> Component.m_237110_(
                                                    "command.invincible_dmc.style.preview",
                                                    new Object[]{rank.name(), Math.round(gauge)}), false);
                                            return 1;
                                        }))))
                .then(Commands.m_82127_("reset")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> {
                            // Clears the caller's style state through StyleRankEvents, then
                            // confirms in chat.
                            StyleRankEvents.reset(context.getSource().m_81375_());
                            context.getSource().m_288197_(() -> Component.m_237115_(
                                    "command.invincible_dmc.style.reset"), false);
                            return 1;
                        })));
    }
}
