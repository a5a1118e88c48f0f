/*
 * Runs server-side portal travel sessions that carry a player through a door to a resolved
 * destination. begin checks the player, resolves the destination, stores a Session in the server's
 * State and holds chunk tickets around the destination and the door. On each server tick end, tick
 * advances every session: PREPARING waits for those chunks, later phases move and turn the player
 * along a path, and the step into TRANSFER performs the cross-world move and then waits for the
 * client's ready packet. finish is the shared exit: it drops the session, starts a cooldown,
 * restores animation, tells observers and releases doors and tickets. Event handlers abort
 * sessions on damage, stun, logout, cloning, dimension change, shutdown or reload, and cancel
 * attacks and interactions during travel.
 */
package com.welrelio.invincible_dmc.entity.portal;

import com.welrelio.invincible_dmc.api.animation.types.PortalTravelAnimation;
import com.welrelio.invincible_dmc.client.input.PlayerInputState;
import com.welrelio.invincible_dmc.compat.waystones.WaystonesCompat;
import com.welrelio.invincible_dmc.entity.DMCEntities;
import com.welrelio.invincible_dmc.gameassets.animations.portal.PortalTravelAnimations;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPPortalDestinationChosen;
import com.welrelio.invincible_dmc.network.client.CPPortalTravelReady;
import com.welrelio.invincible_dmc.network.server.S2CPortalTravelState;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.forgeevent.EntityStunEvent;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

/** Server-authoritative portal travel sessions and safe endpoint commit. */
@Mod.EventBusSubscriber(modid = "invincible_dmc")
public final class PortalTravelManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Fixed listener key, so the skill-cast listener that play registers and the one finish
     * removes are the same entry.
     */
    private static final UUID CAST_LISTENER = UUID.fromString("c9c36bc3-7279-4e6a-86c3-205c96f77b48");
    /**
     * Tickets are keyed by the session id, so holdChunks and finish add and remove exactly the
     * same tickets, both at level 2.
     */
    private static final TicketType<UUID> TICKET = TicketType.m_9465_("invincible_dmc_portal_travel", Comparator.comparing(UUID::toString), 500);
    /**
     * Keyed weakly by server so this map alone does not keep a stopped server's state; stop also
     * removes the entry explicitly.
     */
    private static final Map<MinecraftServer, State> SERVERS = new WeakHashMap<>();

    /**
     * Per-server data: at most one session per player UUID, a cooldown end tick per player, and a
     * tick clock that only tick advances.
     */
    private static final class State { final Map<UUID, Session> sessions = new HashMap<>(); final Map<UUID, Long> cooldowns = new HashMap<>(); long clock; }

    private static final class Session {
        /**
         * actualWorld starts as the source world and follows the player after commit; advance ends
         * the session if the player's level ever differs from it. arrivalDoor is set only once
         * commit spawns the arrival portal.
         */
        final UUID id = UUID.randomUUID(), player, sourceDoor; @Nullable UUID arrivalDoor; final ResourceKey<Level> sourceWorld, targetWorld; ResourceKey<Level> actualWorld;
        final Vec3 requested;
        final CPPortalDestinationChosen request;
        final byte style;
        final boolean originalStyle;
        /**
         * source is the entrance path and destination the arrival path; destination stays null
         * until PREPARING ends and may be replaced by commit.
         */
        PortalTravelPlacement.Path source, destination;
        float initialYaw;
        final List<CompletableFuture<?>> loading = new ArrayList<>();
        /**
         * observers keeps every player that has been sent a snapshot, so finish can still send
         * them the FINISHED state. tickets records ticket centres per level so finish releases
         * only what was added.
         */
        final Set<UUID> observers = new HashSet<>(); final Map<ResourceKey<Level>, Set<ChunkPos>> tickets = new HashMap<>();
        PortalTravelPhase phase = PortalTravelPhase.PREPARING;
        /**
         * revision rises on every phase change and on finish, so ready can reject packets from an
         * earlier phase. committing is set only while the player is being moved, and abort ignores
         * the session during that time.
         */
        int age, revision; boolean ready, committed, committing, finished, skipCinematic;
        /**
         * Player position at the end of the previous processed tick, the reference for the drift
         * check in advance.
         */
        Vec3 expected;
        Session(ServerPlayer p, PortalEntity door, CPPortalDestinationChosen request, PortalDestinationResolver.Destination d, PortalTravelPlacement.Path source) {
            player = p.m_20148_(); sourceWorld = p.m_9236_().m_46472_(); sourceDoor = door.m_20148_(); targetWorld = d.level().m_46472_(); actualWorld = sourceWorld;
            requested = d.feet(); this.request = request; style = door.getPortalStyle(); originalStyle = door.usesOriginalPortalStyle(); this.source = source; expected = p.m_20182_(); initialYaw = p.m_146908_();
        }
        /**
         * ENTER follows the source path; once committed with an arrival path, EXIT and later
         * phases follow the destination path.
         */
        PortalTravelPlacement.Path path() { return committed && destination != null ? destination : source; }
    }

    private PortalTravelManager() {}
    /**
     * Null when the player has no server or no session has been started on that server yet.
     */
    @Nullable private static State state(Player p) { return p.m_20194_() == null ? null : SERVERS.get(p.m_20194_()); }
    /**
     * False on levels where f_46443_ is set and during PREPARING, so a player who is still waiting
     * for chunks can attack and interact as usual.
     */
    public static boolean isTravelling(@Nullable Player p) { if (p == null || p.m_9236_().f_46443_) return false; State s = state(p); Session x = s == null ? null : s.sessions.get(p.m_20148_()); return x != null && !x.finished && x.phase != PortalTravelPhase.PREPARING; }
    /**
     * True while any session exists for the player or until the stored end tick. Example: finish
     * at clock 100 stores 140; the check is true through clock 139, and tick removes the entry at
     * 140.
     */
    public static boolean onCooldown(Player p) { State s = state(p); return s != null && (s.sessions.containsKey(p.m_20148_()) || s.cooldowns.getOrDefault(p.m_20148_(), 0L) > s.clock); }
    /**
     * A door counts as owned when its recorded travel session matches the id of any live session
     * on its server.
     */
    public static boolean owns(PortalEntity door) { MinecraftServer s = door.m_20194_(); State st = s == null ? null : SERVERS.get(s); return st != null && st.sessions.values().stream().anyMatch(x -> x.id.equals(door.travelSession())); }
    /**
     * A level is busy if any session starts in it, targets it or currently holds the player there.
     */
    public static boolean hasTravelIn(ServerLevel level) { State s = SERVERS.get(level.m_7654_()); return s != null && s.sessions.values().stream().anyMatch(x -> x.sourceWorld.equals(level.m_46472_()) || x.targetWorld.equals(level.m_46472_()) || x.actualWorld.equals(level.m_46472_())); }

    public static void begin(ServerPlayer player, PortalEntity door, CPPortalDestinationChosen request) {
        // Each rejection shows the same "unavailable" message. Arrival portals can never be
        // entered, and the m_20280_ value to the door must not exceed 16.
        if (onCooldown(player) || !player.m_6084_() || player.m_5833_() || player.m_20159_() || player.m_21255_() || player.m_6069_() || player.m_150110_().f_35935_ || player.m_5803_() || player.m_20280_(door) > 16 || door.isArrivalPortal()) { message(player, "unavailable"); return; }
        var patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // Without an Epic Fight patch or an entrance path, the cinematic is skipped; a missing
        // path becomes one whose start, anchor and end are all the player's position, with the
        // current yaw.
        PortalTravelPlacement.Path source = PortalTravelPlacement.entrance(player.m_284548_(), player, door); boolean skipCinematic = patch == null || source == null; if (source == null) source = new PortalTravelPlacement.Path(player.m_20182_(), player.m_20182_(), player.m_20182_(), player.m_146908_());
        var destination = PortalDestinationResolver.resolve(player, request); if (destination == null) { message(player, "invalid_destination"); return; }
        // State is created on the first begin for a server.
        State state = SERVERS.computeIfAbsent(player.f_8924_, key -> new State());
        // The session is stored and the door marked before the chunk work, so a failure in the try
        // block can finish the session and release the door through finish.
        Session session = new Session(player, door, request, destination, source); session.skipCinematic = skipCinematic; state.sessions.put(player.m_20148_(), session); door.beginTravel(session.id);
        // Destination chunks are held first, then the door's chunk. If both fall on the same chunk
        // of the same level, the second call adds nothing.
        try { holdChunks(player.f_8924_, session, destination.level(), new ChunkPos(BlockPos.m_274446_(destination.feet()))); holdChunks(player.f_8924_, session, player.m_284548_(), new ChunkPos(door.m_20183_())); snapshot(player, session, state); message(player, "preparing"); }
        catch (RuntimeException exception) { LOGGER.warn("Portal prepare failed session={} player={} destination={}", session.id, session.player, session.targetWorld.m_135782_(), exception); finish(player.f_8924_, state, session, "prepare_failed", true); }
    }

    /**
     * A centre already held for this level returns at once, so repeated centres add no second
     * ticket. Otherwise it adds one ticket and queues futures for the 3×3 chunks around it; centre
     * (10, -3) queues x 9 to 11 and z -4 to -2, nine futures in all.
     */
    private static void holdChunks(MinecraftServer server, Session session, ServerLevel level, ChunkPos center) { Set<ChunkPos> owned = session.tickets.computeIfAbsent(level.m_46472_(), key -> new HashSet<>()); if (!owned.add(center)) return; level.m_7726_().m_8387_(TICKET, center, 2, session.id); for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) session.loading.add(level.m_7726_().m_8431_(center.f_45578_ + x, center.f_45579_ + z, ChunkStatus.f_62326_, true)); }
    /**
     * Only a session still PREPARING from this same door is ended, and the player gets no message.
     */
    public static void cancelPreparation(ServerPlayer p, PortalEntity door) { State s = state(p); Session x = s == null ? null : s.sessions.get(p.m_20148_()); if (x != null && x.phase == PortalTravelPhase.PREPARING && x.sourceDoor.equals(door.m_20148_())) finish(p.f_8924_, s, x, "cancelled", false); }
    /**
     * Every check must match: session id, current revision, TRANSFER phase, a committed move, and
     * the packet's dimension equal to both actualWorld and the player's level. A packet sent
     * before the last phase change carries an older revision and is ignored.
     */
    public static void ready(ServerPlayer p, CPPortalTravelReady packet) { State s = state(p); Session x = s == null ? null : s.sessions.get(p.m_20148_()); if (x != null && x.id.equals(packet.session()) && x.revision == packet.revision() && x.phase == PortalTravelPhase.TRANSFER && x.committed && x.actualWorld.equals(packet.dimension()) && p.m_9236_().m_46472_().equals(packet.dimension())) x.ready = true; }

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per tick at END. Cooldowns whose end tick is at or below the new clock are
        // dropped here.
        if (event.phase != TickEvent.Phase.END) return; MinecraftServer server = event.getServer(); State state = SERVERS.get(server); if (state == null) return; state.clock++; state.cooldowns.values().removeIf(v -> v <= state.clock);
        // Iterates a copy because finish removes sessions from the map. A failure in one session
        // finishes only that session as interrupted, and the rest still advance.
        for (Session session : List.copyOf(state.sessions.values())) try { advance(server, state, session); } catch (RuntimeException exception) { LOGGER.error("Portal travel failed session={} player={} phase={} world={}; releasing session", session.id, session.player, session.phase, session.actualWorld.m_135782_(), exception); finish(server, state, session, "interrupted", true); }
    }

    private static void advance(MinecraftServer server, State state, Session session) {
        // Any reason the player can no longer travel ends the session silently, even in mid-phase.
        ServerPlayer player = server.m_6846_().m_11259_(session.player); if (player == null || !player.m_6084_() || player.m_9232_()) { finish(server, state, session, "player_gone", false); return; }
        if (!player.m_9236_().m_46472_().equals(session.actualWorld)) { finish(server, state, session, "external_teleport", false); return; }
        // Age counts ticks within the current phase, so the first PREPARING tick sees age 1 and
        // transition resets it to 0.
        session.age++;
        if (session.phase == PortalTravelPhase.PREPARING) {
            // Checked before the loading futures, so chunks that never load still end the session
            // after PREPARING.duration ticks.
            if (session.age > PortalTravelPhase.PREPARING.duration) { finish(server, state, session, "prepare_timeout", true); return; }
            // Waits while any of the nine-per-centre futures is still pending.
            if (session.loading.stream().anyMatch(v -> !v.isDone())) return;
            if (session.loading.stream().anyMatch(CompletableFuture::isCompletedExceptionally)) { finish(server, state, session, "prepare_failed", true); return; }
            // After loading, the door, target level and entrance path are looked up again, because
            // any of them may have changed while chunks loaded.
            PortalEntity door = door(server, session.sourceWorld, session.sourceDoor); ServerLevel target = server.m_129880_(session.targetWorld); PortalTravelPlacement.Path entrance = door == null ? null : PortalTravelPlacement.entrance(player.m_284548_(), player, door);
            if (door == null || door.isClosing() || player.m_20280_(door) > 16 || target == null) { finish(server, state, session, "unavailable", true); return; }
            // A missing entrance now also forces the direct transfer. The yaw is sampled again so
            // ALIGN turns from where the player faces at this moment.
            session.skipCinematic |= entrance == null; if (entrance != null) session.source = entrance; session.initialYaw = player.m_146908_();
            session.destination = PortalTravelPlacement.arrival(target, player, session.requested, session.source.yaw());
            // Either a skipped cinematic or no safe arrival path sends the player straight to the
            // destination, and that call always finishes the session.
            if (session.skipCinematic || session.destination == null) { transferWithoutCinematic(server, state, session, player); return; }
            // Resetting the expected position makes the drift check start from where ALIGN begins.
            session.expected = player.m_20182_(); transition(server, state, session, player, PortalTravelPhase.ALIGN); return;
        }
        // Drift of more than one block from the position recorded on the previous tick, or mounting
        // or flight, ends the session without a message.
        if (player.m_20182_().m_82557_(session.expected) > 1.0 || player.m_20159_() || player.m_21255_()) { finish(server, state, session, "external_movement", false); return; }
        // In phases up to ENTER the source door must still exist and not be closing, because the
        // player is still walking into it.
        if (session.phase.ordinal() <= PortalTravelPhase.ENTER.ordinal()) { PortalEntity door = door(server, session.sourceWorld, session.sourceDoor); if (door == null || door.isClosing()) { finish(server, state, session, "interrupted", true); return; } }
        if (session.phase == PortalTravelPhase.ENTER || session.phase == PortalTravelPhase.EXIT) {
            // The target point comes from the path at the phase's progress for this age, and is
            // checked for safe feet before any move.
            Vec3 next = session.path().at(session.phase.progress(session.age)); if (!PortalTravelPlacement.safeFeet(player.m_284548_(), player, next)) { finish(server, state, session, "path_blocked", true); return; }
            // Collision can stop the move short; ending more than 0.025 squared distance from the
            // target point ends the session as blocked.
            player.m_6478_(MoverType.SELF, next.m_82546_(player.m_20182_())); if (player.m_20182_().m_82557_(next) > 0.025) { finish(server, state, session, "path_blocked", true); return; }
            // A sound from the block state at the position below the player's block plays at ages
            // 6 and 17 of ENTER and EXIT, at volume 0.45 and pitch 0.9.
            player.f_8906_.m_9953_(); if (session.age == 6 || session.age == 17) { var soundType = player.m_284548_().m_8055_(player.m_20183_().m_7495_()).m_60827_(); player.m_284548_().m_5594_(null, player.m_20183_(), soundType.m_56776_(), SoundSource.PLAYERS, 0.45f, 0.9f); }
        }
        // In ALIGN the yaw moves from initialYaw by the m_14177_ difference toward the source yaw,
        // scaled by the smoothed progress: with a difference of 40 and a smoothed value of 0.5 it
        // turns 20. Other phases hold the current path's yaw.
        player.m_20256_(Vec3.f_82478_); player.f_19789_ = 0; float yaw = session.phase == PortalTravelPhase.ALIGN ? session.initialYaw + Mth.m_14177_(session.source.yaw() - session.initialYaw) * (float) PortalTravelPhase.smooth(session.phase.progress(session.age)) : session.path().yaw();
        // A snapshot is resent every 10 ticks of age so clients stay in step. The phase ends only
        // when age reaches its duration.
        rotate(player, yaw); session.expected = player.m_20182_(); if (session.age % 10 == 0) snapshot(player, session, state); if (session.age < session.phase.duration) return;
        // TRANSFER holds until the client's ready packet arrives; without one, the session ends
        // once age reaches 108.
        if (session.phase == PortalTravelPhase.TRANSFER && !session.ready) { if (session.age >= 108) finish(server, state, session, "arrival_timeout", true); return; }
        transition(server, state, session, player, session.phase.next());
    }

    private static void transition(MinecraftServer server, State state, Session session, ServerPlayer player, PortalTravelPhase next) {
        // Moving past the last phase finishes the session as complete, without a message.
        if (next == PortalTravelPhase.FINISHED) { finish(server, state, session, "complete", false); return; }
        // The move happens on entry to TRANSFER. A false result means commit already finished the
        // session or handed it to the direct transfer, so the phase must not change.
        if (next == PortalTravelPhase.TRANSFER && !commit(server, state, session, player)) return;
        // Age resets for the new phase, and the revision bump makes ready packets from the
        // previous phase stale.
        session.phase = next; session.age = 0; session.revision++;
        // A persistent entrance door stays open at SEAL_SOURCE, but the closing sound plays either
        // way.
        if (next == PortalTravelPhase.SEAL_SOURCE) { PortalEntity door = door(server, session.sourceWorld, session.sourceDoor); if (door != null && !door.isPersistentEntrance()) door.triggerClose(); sound(player, session.source.anchor(), SoundEvents.f_11859_, 0.65f); }
        else if (next == PortalTravelPhase.OPEN_DESTINATION) { PortalEntity door = door(server, session.actualWorld, session.arrivalDoor); if (door == null) { finish(server, state, session, "interrupted", true); return; } door.openArrival(); sound(player, session.destination.anchor(), SoundEvents.f_11860_, 0.5f); }
        else if (next == PortalTravelPhase.SEAL_DESTINATION) { PortalEntity door = door(server, session.actualWorld, session.arrivalDoor); if (door != null) door.triggerClose(); sound(player, session.destination.anchor(), SoundEvents.f_11859_, 0.5f); }
        // Every phase except RELEASE plays its own animation; every phase sends a snapshot.
        if (next != PortalTravelPhase.RELEASE) play(player, next); snapshot(player, session, state);
        LOGGER.debug("Portal travel session={} player={} phase={} world={}", session.id, session.player, next, session.actualWorld.m_135782_());
    }

    private static boolean commit(MinecraftServer server, State state, Session session, ServerPlayer player) {
        // Repeat calls return true once committed. An unsafe destination path falls back to the
        // direct transfer, which always finishes the session, so false is returned.
        if (session.committed) return true; ServerLevel target = server.m_129880_(session.targetWorld); if (target == null || session.destination == null || !PortalTravelPlacement.safePath(target, player, session.destination)) { transferWithoutCinematic(server, state, session, player); return false; }
        // While committing is set, abort leaves the session alone, so events raised by the move
        // itself, such as a dimension change, do not end it; the finally block clears the flag on
        // every exit.
        Vec3 before = player.m_20182_(); ResourceKey<Level> oldWorld = player.m_9236_().m_46472_(); session.committing = true;
        try {
            if (session.request.type() == PortalDestinationType.WAYSTONE && ModList.get().isLoaded("waystones")) {
                // The move counts as committed if the waystone call succeeds, the world changed,
                // or the position moved by more than 0.01 squared. A failed call still finishes
                // the session as interrupted, even when the player was moved.
                boolean success = WaystonesCompat.teleportToWaystone(player, session.request.waystoneUid()); session.committed = success || !oldWorld.equals(player.m_9236_().m_46472_()) || before.m_82557_(player.m_20182_()) > .01; session.actualWorld = player.m_9236_().m_46472_(); if (!success) { finish(server, state, session, "interrupted", true); return false; }
                // The waystone decides where the player lands, so the arrival path is rebuilt
                // around the new position. If none is clear, the session ends as complete with no
                // arrival cinematic.
                session.destination = arrivalFromStaging(player, session.source.yaw()); if (session.destination == null) { finish(server, state, session, "complete", false); return false; }
            } else { Vec3 pos = session.destination.start(); player.m_8999_(target, pos.f_82479_, pos.f_82480_, pos.f_82481_, session.destination.yaw(), 0); session.committed = player.m_9236_().m_46472_().equals(target.m_46472_()) && player.m_20182_().m_82557_(pos) < 1; session.actualWorld = player.m_9236_().m_46472_(); if (!session.committed) { finish(server, state, session, "interrupted", true); return false; } }
            // The arrival portal is spawned in the player's current level, which is the
            // destination after the move, and carries the session id and the source door's style.
            PortalEntity arrival = DMCEntities.PORTAL.get().m_20615_(player.m_284548_()); if (arrival == null) { finish(server, state, session, "interrupted", true); return false; } arrival.configureArrival(session.id, session.style, session.originalStyle); arrival.m_146884_(session.destination.anchor()); arrival.m_146922_(session.destination.yaw()); player.m_284548_().m_7967_(arrival);
            session.arrivalDoor = arrival.m_20148_();
            // Expected is reset to the landing point, or the next tick's drift check would end the
            // session at the teleport.
            session.expected = player.m_20182_(); player.m_20256_(Vec3.f_82478_); player.f_19789_ = 0; player.f_8906_.m_9953_(); return true;
        } finally { session.committing = false; }
    }

    /**
     * Every path through this method ends with finish, except when the move itself throws.
     */
    private static void transferWithoutCinematic(MinecraftServer server, State state, Session session, ServerPlayer player) {
        ServerLevel target = server.m_129880_(session.targetWorld); if (target == null) { finish(server, state, session, "invalid_destination", true); return; }
        session.committing = true; try {
            // The waystone result alone decides committed here.
            if (session.request.type() == PortalDestinationType.WAYSTONE && ModList.get().isLoaded("waystones")) session.committed = WaystonesCompat.teleportToWaystone(player, session.request.waystoneUid());
            else { Vec3 landing = PortalTravelPlacement.landing(target, player, session.requested); if (landing == null) { finish(server, state, session, "unsafe_destination", true); return; } player.m_8999_(target, landing.f_82479_, landing.f_82480_, landing.f_82481_, session.initialYaw, 0); session.committed = player.m_9236_().m_46472_().equals(target.m_46472_()) && player.m_20182_().m_82557_(landing) < 1; }
            // The source door closes only after a committed move and only when it is not a
            // persistent entrance. A failed move is reported as interrupted with a message.
            session.actualWorld = player.m_9236_().m_46472_(); PortalEntity source = door(server, session.sourceWorld, session.sourceDoor); if (session.committed && source != null && !source.isPersistentEntrance()) source.triggerClose(); LOGGER.debug("Portal cinematic skipped session={} player={} world={} committed={}", session.id, session.player, session.actualWorld.m_135782_(), session.committed); finish(server, state, session, session.committed ? "complete" : "interrupted", !session.committed);
        } finally { session.committing = false; }
    }

    /** Tries the four directions around the player's post-waystone position for a clear exit path. */
    @Nullable private static PortalTravelPlacement.Path arrivalFromStaging(ServerPlayer player, float yaw) {
        // Tries the given yaw, then three quarter turns: yaw 30 tries 30, 120, 210 and 300. The path
        // starts at the player's position; its anchor lies 0.35 and its end 1.75 along the facing
        // direction.
        for (int turn = 0; turn < 4; turn++) { float angle = yaw + turn * 90; Vec3 n = PortalTravelPlacement.forward(angle); Vec3 start = player.m_20182_(); PortalTravelPlacement.Path path = new PortalTravelPlacement.Path(start.m_82549_(n.m_82490_(.35)), start, start.m_82549_(n.m_82490_(1.75)), angle); if (PortalTravelPlacement.safePath(player.m_284548_(), player, path)) return path; }
        // Null when all four directions are blocked, and commit then ends the session as complete.
        return null;
    }

    /**
     * Applies the same yaw through three setters, passes 0 to m_146926_, and mirrors the yaw to
     * the Epic Fight patch when one exists.
     */
    private static void rotate(ServerPlayer player, float yaw) { player.m_146922_(yaw); player.m_5616_(yaw); player.m_5618_(yaw); player.m_146926_(0); var patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class); if (patch != null) patch.setYRot(yaw); }
    /**
     * Clears stored input, then registers the listener under the fixed key that cancels skill
     * casts while travelling. A missing patch throws, and tick turns that into an interrupted
     * finish.
     */
    private static void play(ServerPlayer player, PortalTravelPhase phase) { PlayerInputState.remove(player); var patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class); if (patch == null) throw new IllegalStateException("Missing player patch during portal travel"); patch.getEventListener().addEventListener(PlayerEventListener.EventType.SKILL_CAST_EVENT, CAST_LISTENER, e -> { if (isTravelling(player)) e.setCanceled(true); }); patch.playAnimationSynchronized(PortalTravelAnimations.forPhase(phase), -0.1f); }
    /**
     * After commit, the reported door is the arrival door in the current level, otherwise the
     * source door; -1 is sent when it can't be found. The server clock lets the client place the
     * reported age in time.
     */
    private static S2CPortalTravelState packet(ServerPlayer player, Session session, State state) { PortalEntity door = session.committed ? door(player.f_8924_, session.actualWorld, session.arrivalDoor) : door(player.f_8924_, session.sourceWorld, session.sourceDoor); return new S2CPortalTravelState(session.id, session.player, player.m_19879_(), door == null ? -1 : door.m_19879_(), session.actualWorld, session.phase, session.revision, session.age, state.clock, session.path(), session.initialYaw); }
    /**
     * Sends to the player and players tracking them, then records the player and every watcher
     * returned by the chunk map lookup as observers for the final packet.
     */
    private static void snapshot(ServerPlayer player, Session session, State state) { DMCNetwork.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), packet(player, session, state)); session.observers.add(player.m_20148_()); for (ServerPlayer watcher : player.m_284548_().m_7726_().f_8325_.m_183262_(player.m_146902_(), false)) session.observers.add(watcher.m_20148_()); }
    private static void finish(MinecraftServer server, State state, Session session, String reason, boolean notify) {
        // The finished flag makes repeated calls no-ops. The two-argument remove deletes only this
        // session's entry, and every finish starts a 40-tick cooldown whatever the reason.
        if (session.finished) return; session.finished = true; state.sessions.remove(session.player, session); state.cooldowns.put(session.player, state.clock + 40L); ServerPlayer player = server.m_6846_().m_11259_(session.player);
        try {
            if (player != null) {
                PlayerInputState.remove(player); var patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
                // The idle animation is forced only when a portal travel animation is still
                // playing, so other animations started meanwhile are kept.
                if (patch != null) { patch.getEventListener().removeListener(PlayerEventListener.EventType.SKILL_CAST_EVENT, CAST_LISTENER); StaticAnimation current = DMCAnimationUtils.getRealAnimation(DMCAnimationUtils.getMainPlayer(patch)); patch.modifyLivingMotionByCurrentItem(false); if (current instanceof PortalTravelAnimation) { var idle = patch.getAnimator().getLivingAnimation(LivingMotions.IDLE, Animations.BIPED_IDLE); patch.playAnimationSynchronized(idle, 0f); patch.updateEntityState(); } }
                // Past PREPARING the player was being moved, so velocity is cleared and a position
                // update is sent to the player's connection while they are alive and m_9232_ is
                // false.
                if (session.phase != PortalTravelPhase.PREPARING) { player.m_20256_(Vec3.f_82478_); player.f_19789_ = 0; if (player.m_6084_() && !player.m_9232_()) player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_()); }
                // The FINISHED packet reaches current trackers and also every recorded observer
                // who may have stopped tracking, but not the player twice. All of this is skipped
                // when the player is offline.
                session.phase = PortalTravelPhase.FINISHED; session.age = 0; session.revision++; S2CPortalTravelState done = packet(player, session, state); DMCNetwork.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), done); for (UUID watcher : session.observers) { ServerPlayer observer = server.m_6846_().m_11259_(watcher); if (observer != null && observer != player) DMCNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(() -> observer), done); } if (notify) message(player, reason);
            }
        } finally {
            // Runs even if the player steps throw. A source door already closing is told to close
            // again; otherwise its travel mark is released.
            PortalEntity source = door(server, session.sourceWorld, session.sourceDoor); if (source != null) { if (!source.isClosing()) source.releaseTravel(); else source.triggerClose(); }
            PortalEntity arrival = door(server, session.actualWorld, session.arrivalDoor); if (arrival != null) arrival.triggerClose();
            // Releases each recorded centre with the same ticket type, level 2 and session id used
            // when it was added, skipping levels that no longer exist.
            session.tickets.forEach((world, chunks) -> { ServerLevel level = server.m_129880_(world); if (level != null) for (ChunkPos chunk : chunks) level.m_7726_().m_8438_(TICKET, chunk, 2, session.id); });
            LOGGER.debug("Portal travel released session={} player={} committed={} result={}", session.id, session.player, session.committed, reason);
        }
    }
    /**
     * Null for an unloaded level, a null id such as arrivalDoor before commit, or an entity that
     * is not a PortalEntity.
     */
    @Nullable private static PortalEntity door(MinecraftServer server, ResourceKey<Level> world, @Nullable UUID id) { ServerLevel level = server.m_129880_(world); return level != null && id != null && level.m_8791_(id) instanceof PortalEntity door ? door : null; }
    private static void sound(ServerPlayer p, Vec3 pos, SoundEvent sound, float volume) { p.m_284548_().m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, sound, SoundSource.PLAYERS, volume, .85f); }
    /**
     * The key is appended to a fixed prefix, so "unavailable" becomes
     * message.invincible_dmc.portal.travel.unavailable.
     */
    private static void message(ServerPlayer p, String key) { p.m_5661_(Component.m_237115_("message.invincible_dmc.portal.travel." + key), true); }
    /**
     * Only server players with a live session are affected, never during commit, and without a
     * message.
     */
    private static void abort(Player p, String reason) { if (p instanceof ServerPlayer sp) { State s = state(p); Session x = s == null ? null : s.sessions.get(p.m_20148_()); if (x != null && !x.committing) finish(sp.f_8924_, s, x, reason, false); } }
    /**
     * Highest priority so the session ends before other handlers react; this applies even during
     * PREPARING.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void hurt(LivingAttackEvent event) { if (event.getEntity() instanceof Player p) abort(p, "hurt"); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void stun(EntityStunEvent event) { if (event.getStunnedEntityPatch().getOriginal() instanceof Player p) abort(p, "stun"); }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { abort(event.getEntity(), "logout"); }
    /**
     * Uses the original player's UUID, which still maps to the session before the new player
     * object replaces it.
     */
    @SubscribeEvent public static void clonePlayer(PlayerEvent.Clone event) { abort(event.getOriginal(), "clone"); }
    @SubscribeEvent public static void changedWorld(PlayerEvent.PlayerChangedDimensionEvent event) { abort(event.getEntity(), "external_teleport"); }
    /**
     * Every session is finished so tickets and doors are released before the state is dropped.
     */
    @SubscribeEvent public static void stop(ServerStoppingEvent event) { State s = SERVERS.get(event.getServer()); if (s != null) for (Session x : List.copyOf(s.sessions.values())) finish(event.getServer(), s, x, "shutdown", false); SERVERS.remove(event.getServer()); }
    /**
     * A null player marks a sync sent to the whole player list, and that ends every session on the
     * server.
     */
    @SubscribeEvent public static void reload(OnDatapackSyncEvent event) { if (event.getPlayer() != null) return; MinecraftServer server = event.getPlayerList().m_7873_(); State s = SERVERS.get(server); if (s != null) for (Session x : List.copyOf(s.sessions.values())) finish(server, s, x, "reload", false); }
    /**
     * A player who starts tracking a traveller becomes an observer and gets the current state at
     * once.
     */
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event) { if (event.getEntity() instanceof ServerPlayer watcher && event.getTarget() instanceof ServerPlayer player) { State s = state(player); Session x = s == null ? null : s.sessions.get(player.m_20148_()); if (x != null) { x.observers.add(watcher.m_20148_()); DMCNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(() -> watcher), packet(player, x, s)); } } }
    @SubscribeEvent public static void attack(AttackEntityEvent event) { if (isTravelling(event.getEntity())) event.setCanceled(true); }
    /**
     * Only cancelable interaction events are cancelled.
     */
    @SubscribeEvent public static void interact(PlayerInteractEvent event) { if (event.isCancelable() && isTravelling(event.getEntity())) event.setCanceled(true); }
}
