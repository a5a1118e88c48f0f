/* Stand-in for Minecraft's MinecraftServer: levels, players, queued tasks, commands and the server tick. */
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class MinecraftServer implements Runnable {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private int tickCount;
    /**
     * Always true here with no setter; Minecraft's value comes from the server settings.
     */
    private boolean pvp = true;
    private boolean running = true;
    private MessageSink messageSink = (player, message, actionBar) -> {
    };

    /** Where messages sent to a player end up: the client of that player, when it is this machine's. */
    public interface MessageSink {
        void deliver(ServerPlayer player, Component message, boolean actionBar);
    }

    protected MinecraftServer() {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
    }

    @Override
    public void run() {
    }

    public void setMessageSink(MessageSink sink) {
        messageSink = sink;
    }

    public void deliverMessage(ServerPlayer player, Component message, boolean actionBar) {
        messageSink.deliver(player, message, actionBar);
    }

    public void setCommands(Commands commands) {
        this.commands = commands;
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    /** isPvpAllowed */
    public boolean m_129799_() {
        return pvp;
    }

    /** tell: queue a task for the server thread */
    public void m_6937_(Runnable task) {
        tasks.add(task);
    }

    public void markStopped() {
        running = false;
    }

    /** One server tick: queued tasks, the START phase, every level, the END phase. */
    public void tickServer() {
        tickCount++;
        List<Runnable> due = new ArrayList<>();
        for (Runnable task; (task = tasks.poll()) != null; ) {
            due.add(task);
        }
        due.forEach(Runnable::run);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tickEntities();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
