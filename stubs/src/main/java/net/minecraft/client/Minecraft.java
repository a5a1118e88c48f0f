/* Stand-in for Minecraft's client: its level, player, connection, pause state and the chat it shows. */
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    /** screen: the open GUI screen, null in game */
    public Screen f_91080_;
    private ClientPacketListener connection;
    private boolean paused;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private Consumer<String> messagePrinter = line -> System.out.println(line);

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    public void setConnection(ClientPacketListener listener) {
        connection = listener;
    }

    /** isWindowActive: the host has no window to lose focus */
    public boolean m_91302_() {
        return true;
    }

    /** isPaused */
    public boolean m_91104_() {
        return paused;
    }

    public void setPaused(boolean value) {
        paused = value;
    }

    /** Shows a message in the chat or the action bar: printed as "[chat] ..." or "[action bar] ...". */
    public void receiveMessage(Component message, boolean actionBar) {
        String line = (actionBar ? "[action bar] " : "[chat] ") + message.getString();
        messages.add(line);
        messagePrinter.accept(line);
    }

    /** Every chat and action-bar line shown so far. */
    public List<String> shownMessages() {
        return messages;
    }

    public void setMessagePrinter(Consumer<String> printer) {
        messagePrinter = printer;
    }

    /** One client tick: packets that arrived, START, the level's entities, END. */
    public void tick() {
        if (connection != null) {
            connection.m_104910_().handleInbound();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null && !paused) {
            f_91073_.tickEntities();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
