/* Stand-in for Minecraft's ServerPlayer: the server's view of a connected player, its respawn point and teleports. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private GameType gameMode = GameType.SURVIVAL;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPos;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** hasDisconnected */
    public boolean m_9232_() {
        // Derived here from the connection (no listener, or f_9742_.m_129536_() false); the real
        // ServerPlayer answers from a flag that is set when the player disconnects.
        return f_8906_ == null || !f_8906_.f_9742_.m_129536_();
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced) {
        respawnDimension = dimension;
        respawnPos = pos;
        respawnAngle = angle;
        respawnForced = forced;
    }

    /** getRespawnPosition */
    public BlockPos m_8961_() {
        return respawnPos;
    }

    /** getRespawnDimension */
    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    /** getRespawnAngle */
    public float m_8962_() {
        return respawnAngle;
    }

    /** isRespawnForced */
    public boolean m_8964_() {
        return respawnForced;
    }

    /** teleportTo(level, x, y, z, yaw, pitch): another level means leaving this one and joining that one */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        ServerLevel from = m_284548_();
        if (from != level) {
            from.removeEntity(this);
            m_6034_(x, y, z);
            level.m_7967_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
        }
        f_8906_.m_9774_(x, y, z, yaw, pitch);
    }

    /** setGameMode */
    public boolean m_143403_(GameType mode) {
        boolean changed = gameMode != mode;
        // Only the field changes here; the real method also updates the player's abilities and
        // tells the client about the new mode.
        gameMode = mode;
        return changed;
    }

    public GameType gameMode() {
        return gameMode;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    /** canHarmPlayer: the server's PvP switch (there are no teams here) */
    public boolean m_7099_(Player other) {
        return f_8924_.m_129799_();
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        f_8924_.deliverMessage(this, message, actionBar);
    }
}
