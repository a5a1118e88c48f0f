/* Stand-in for Minecraft's client: its level, player, camera, connection, pause state, the chat it shows, and its options,
   user, window, resources, textures, main render target, font, GUI, particles, renderers and sound. */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    /** ON_OSX */
    public static final boolean f_91002_ = false;
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    /** options */
    public final Options f_91066_ = new Options();
    /** screen */
    public Screen f_91080_;
    private final Window window = new Window(854, 480);
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    private final TextureManager textureManager = new TextureManager();
    private final RenderTarget mainRenderTarget = new TextureTarget(window.m_85441_(), window.m_85442_(), true, f_91002_);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    /** font */
    public final Font f_91062_ = new Font(resourceManager);
    /** gui */
    public final ForgeGui f_91065_ = new ForgeGui(this);
    /** particleEngine */
    public final ParticleEngine f_91061_ = new ParticleEngine(resourceManager);
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    private final SoundManager soundManager = new SoundManager(resourceManager, f_91066_);
    private final MusicManager musicManager = new MusicManager(soundManager);
    private Entity cameraEntity;
    private User user;
    private ClientPacketListener connection;
    private boolean paused;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private Consumer<String> messagePrinter = line -> System.out.println(line);

    private Minecraft() {
        window.setGuiScale(window.calculateScale());
        resourceManager.m_7217_(soundManager);
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** setScreen */
    public void m_91152_(Screen screen) {
        // Only stores the screen; Minecraft's setScreen also removes the old screen, initialises
        // the new one and updates the mouse grab.
        f_91080_ = screen;
    }

    /** getResourceManager */
    public ReloadableResourceManager m_91098_() {
        return resourceManager;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getMusicManager */
    public MusicManager m_91397_() {
        return musicManager;
    }

    /** getCameraEntity */
    public Entity m_91288_() {
        return cameraEntity;
    }

    /** setCameraEntity */
    public void m_91118_(Entity entity) {
        // Minecraft also switches the post-effect shader for the new camera entity; this only
        // stores it.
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

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    public void setConnection(ClientPacketListener listener) {
        connection = listener;
    }

    /** isPaused */
    public boolean m_91104_() {
        // Always false here, as nothing assigns it, unlike Minecraft, where single-player menus
        // pause the game.
        return paused;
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

    /** One client tick: packets that arrived, START, the level's entities and particles, the sounds, END; then the frame's camera. */
    public void tick() {
        if (connection != null) {
            connection.m_104910_().handleInbound();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null && !paused) {
            f_91073_.tickEntities();
            f_91061_.m_107388_();
        }
        soundManager.tick(paused);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (f_91074_ != null) {
            // Minecraft sets up the camera when it renders a frame, with the partial tick, not at
            // the end of a tick.
            f_91063_.m_109153_().setup(f_91074_);
        }
    }
}
