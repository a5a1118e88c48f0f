/* Stand-in for Minecraft's client: its level, player, camera, screen, options, user, connection, pause state and the chat it shows. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    private Entity cameraEntity;
    private User user;
    private final ResourceManager resourceManager = ResourceManager.classpath();
    /** particleEngine */
    public final ParticleEngine f_91061_ = new ParticleEngine(resourceManager);
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    private final Window window = new Window();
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

    /** getCameraEntity */
    public Entity m_91288_() {
        return cameraEntity;
    }

    /** setCameraEntity */
    public void m_91118_(Entity entity) {
        cameraEntity = entity;
    }

    /** getUser */
    public User m_91094_() {
        return user;
    }

    /** The signed-in account, set at launch (a test may relaunch under another account). */
    public void setUser(User value) {
        user = value;
    }

    /** getFrameTime: the partial tick of the frame being drawn; the host draws no frames between ticks, so 0 */
    public float m_91296_() {
        return 0.0F;
    }

    /** isWindowActive: the host's window always has focus */
    public boolean m_91302_() {
        return true;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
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

    /** One client tick: packets that arrived, START, the level's entities and particles, END; then the frame's camera. */
    public void tick() {
        if (connection != null) {
            connection.m_104910_().handleInbound();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null && !paused) {
            f_91073_.tickEntities();
            f_91061_.m_107388_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (f_91074_ != null) {
            f_91063_.m_109153_().setup(f_91074_);
        }
    }
}
