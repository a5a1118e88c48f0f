/* Stand-in for Minecraft's client entry point: loads the mod as Forge does, runs an integrated server with one player and a
   client mirroring it at 20 ticks a second (a frame drawn after each), runs each standard-input line starting with '/' as
   that player's command, and stops at end of input. Tests drive the same host through start(), tick(), runCommand() and
   stop(). */
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegisterEvent;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.events.EntityEvents;

public final class Main {
    public static final String PLAYER_NAME = "Dev";
    private static final Dist DIST = FMLEnvironment.dist;
    private static final List<Object> MODS = new ArrayList<>();
    /** The dimension files of the loaded mods' data (data/<namespace>/dimension/<name>.json). */
    private static final List<Path> DIMENSIONS = new ArrayList<>();
    private static IntegratedServer server;
    private static ServerPlayer player;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        start();
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String endOfInput = new String("end of input");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println("stdin: " + e);
            }
            lines.add(endOfInput);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            String line;
            boolean ended = false;
            while ((line = lines.poll()) != null) {
                if (line == endOfInput) {
                    ended = true;
                    break;
                }
                if (line.startsWith("/")) {
                    runCommand(line);
                }
            }
            tick();
            // The partial tick is always 0 and exactly one frame follows each tick, where the real
            // client renders as often as it can and interpolates between ticks.
            Minecraft.m_91087_().f_91063_.render(0.0F);
            if (ended) {
                break;
            }
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
        stop();
        System.exit(0);
    }

    /** Loads the mod and starts the integrated server and the client, once per JVM. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            Path gameDir = Path.of(System.getProperty("game.dir", "run"));
            Path configDir = gameDir.resolve("config");
            Files.createDirectories(configDir);
            // Epic Fight is loaded before the mods that depend on it: its own FORGE-bus handlers first.
            MinecraftForge.EVENT_BUS.register(EntityEvents.class);
            loadMods();
            IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
            for (var key : DeferredRegister.registryKeys()) {
                modBus.post(new RegisterEvent(key));
            }
            for (ModConfig.Type type : List.of(ModConfig.Type.COMMON, ModConfig.Type.CLIENT)) {
                for (ModConfig config : ConfigTracker.loadConfigs(type, configDir)) {
                    modBus.post(new ModConfigEvent.Loading(config));
                }
            }
            // Animations are built before common setup, where the skills that name them are made.
            modBus.post(new AnimationManager.AnimationRegistryEvent());
            modBus.post(new FMLCommonSetupEvent());
            modBus.post(new FMLClientSetupEvent());
            for (Event event : ClientRegistration.events()) {
                modBus.post(event);
            }
            Minecraft.m_91087_().m_91098_().reload();
            modBus.post(new FMLLoadCompleteEvent());
            startServer();
        } catch (IOException | ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("The game failed to start", e);
        }
    }

    private static void loadMods() throws IOException, ReflectiveOperationException, URISyntaxException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> manifests = loader.getResources("META-INF/mods.toml");
        // Mods are loaded in the order the class loader returns their manifests, with no sorting
        // by declared dependencies as FML does.
        while (manifests.hasMoreElements()) {
            URL url = manifests.nextElement();
            Config toml;
            try (InputStream in = url.openStream()) {
                toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            List<Config> mods = toml.get("mods");
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                // A mod packed in a jar (the stand-ins' jar when the build has packaged it) is read as a file system.
                FileSystems.newFileSystem(uri, Map.of());
            }
            Path root = Path.of(uri).getParent().getParent();
            Path data = root.resolve("data");
            if (Files.isDirectory(data)) {
                // Only dimension files, at most three levels below data, are picked up; no other
                // datapack content is loaded.
                try (Stream<Path> files = Files.walk(data, 3)) {
                    files.filter(p -> p.toString().endsWith(".json") && p.getParent().getFileName().toString().equals("dimension"))
                            .forEach(DIMENSIONS::add);
                }
            }
            for (Config mod : mods) {
                String modId = mod.get("modId");
                ModList.get().markLoaded(modId);
                Language.loadNamespace(modId);
                loadMod(modId, root, loader);
            }
        }
    }

    private static void loadMod(String modId, Path root, ClassLoader loader) throws IOException, ReflectiveOperationException {
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                // Candidate classes are found by searching each class file's bytes for the Mod
                // annotation name rather than by FML's annotation scan, and every class under the
                // root is read again for each mod id the manifest lists.
                if (!bytes.contains("Lnet/minecraftforge/fml/common/Mod")) {
                    continue;
                }
                String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    modClasses.add(type);
                }
                Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId)) && Arrays.asList(sub.value()).contains(DIST)) {
                    subscribers.add(type);
                }
            }
        }
        ModLoadingContext.get().setActiveModId(modId);
        for (Class<?> type : modClasses) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            MODS.add(constructor.newInstance());
        }
        for (Class<?> type : subscribers) {
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? FMLJavaModLoadingContext.get().getModEventBus() : MinecraftForge.EVENT_BUS;
            bus.register(type);
        }
    }

    private static void startServer() throws IOException {
        server = new IntegratedServer();
        for (Path file : DIMENSIONS) {
            server.addLevel(dimension(file));
        }
        Commands commands = new Commands();
        server.setCommands(commands);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        ServerLevel level = server.m_129783_();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8)), PLAYER_NAME);
        player = new ServerPlayer(server, level, profile);
        // The player always starts at 0.5, 64, 0.5, not at a saved position or the world spawn.
        player.m_6034_(0.5D, 64.0D, 0.5D);
        Connection serverEnd = new Connection();
        Connection clientEnd = new Connection();
        Connection.pair(serverEnd, clientEnd);
        player.f_8906_ = new ServerGamePacketListenerImpl(serverEnd, player);
        server.m_6846_().add(player);
        level.m_7967_(player);

        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.setUser(new User(profile.getName(), profile.getId()));
        ClientLevel clientLevel = new ClientLevel(level.m_46472_());
        LocalPlayer local = new LocalPlayer(clientLevel, profile);
        local.m_20234_(player.m_19879_());
        local.m_146884_(player.m_20182_());
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = local;
        minecraft.m_91118_(local);
        minecraft.setUser(new User(PLAYER_NAME, profile.getId()));
        minecraft.setConnection(new ClientPacketListener(clientEnd, player));
        server.setMessageSink((target, message, actionBar) -> {
            if (target == player) {
                minecraft.receiveMessage(message, actionBar);
            }
        });
        clientLevel.m_7967_(local);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** The level of a dimension file: its dimension type's min_y and height, stone up to the top of its flat generator's layers. */
    private static ServerLevel dimension(Path file) throws IOException {
        JsonObject dimension = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        ResourceLocation typeId = new ResourceLocation(dimension.get("type").getAsString());
        Path typeFile = file.getParent().getParent().getParent().resolve(typeId.m_135827_()).resolve("dimension_type").resolve(typeId.m_135815_() + ".json");
        JsonObject type = JsonParser.parseString(Files.readString(typeFile)).getAsJsonObject();
        int minY = type.get("min_y").getAsInt();
        int floorY = minY;
        for (JsonElement layer : dimension.getAsJsonObject("generator").getAsJsonObject("settings").getAsJsonArray("layers")) {
            floorY += layer.getAsJsonObject().get("height").getAsInt();
        }
        String name = file.getFileName().toString();
        ResourceLocation id = new ResourceLocation(file.getParent().getParent().getFileName().toString(), name.substring(0, name.length() - ".json".length()));
        return new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256858_, id), minY, minY + type.get("height").getAsInt(), floorY);
    }

    /** One game tick: the server (after the packets it received), then the client's mirror of it, then the client. */
    public static void tick() {
        // Server and client run in lockstep on the calling thread, where the real integrated
        // server ticks on a thread of its own.
        player.f_8906_.f_9742_.handleInbound();
        server.tickServer();
        mirror();
        Minecraft.m_91087_().tick();
    }

    public static void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** Copies the player's server level into the client level, as entity tracking does: same ids and UUIDs, positions, motion,
        health, synched data; a player who changed dimension gets a new client level, as the respawn packet gives (the local
        player is never removed, and is added back where it is missing). */
    private static void mirror() {
        Minecraft minecraft = Minecraft.m_91087_();
        ServerLevel level = player.m_284548_();
        if (minecraft.f_91073_.m_46472_() != level.m_46472_()) {
            minecraft.f_91073_ = new ClientLevel(level.m_46472_());
        }
        ClientLevel clientLevel = minecraft.f_91073_;
        clientLevel.syncGameTime(level.m_46467_());
        List<Integer> seen = new ArrayList<>();
        // Every entity is copied every tick, with no tracking range or update interval as real
        // entity tracking has.
        for (Entity entity : level.allEntities()) {
            seen.add(entity.m_19879_());
            Entity copy = clientLevel.m_6815_(entity.m_19879_());
            if (copy == null && entity == player) {
                clientLevel.m_7967_(copy = minecraft.f_91074_);
            } else if (copy == null) {
                copy = entity instanceof ServerPlayer other ? new RemotePlayer(clientLevel, other.m_36316_()) : entity.m_6095_().m_20615_(clientLevel);
                if (copy == null) {
                    continue;
                }
                copy.m_20234_(entity.m_19879_());
                copy.m_20084_(entity.m_20148_());
                copy.m_146884_(entity.m_20182_());
                clientLevel.m_7967_(copy);
            }
            copy.m_146884_(entity.m_20182_());
            copy.m_20256_(entity.m_20184_());
            copy.m_146922_(entity.m_146908_());
            copy.m_146926_(entity.m_146909_());
            copy.m_20088_().copyFrom(entity.m_20088_());
            if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
                livingCopy.m_21153_(living.m_21223_());
            }
        }
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.setGameMode(player.gameMode());
        }
        for (Entity copy : clientLevel.allEntities()) {
            if (!seen.contains(copy.m_19879_()) && copy != minecraft.f_91074_) {
                clientLevel.removeEntity(copy);
            }
        }
    }

    /** Runs a chat command as the player, who owns this single-player world (permission level 4). */
    public static int runCommand(String line) {
        return server.m_129892_().m_230957_(new CommandSourceStack(server, player, 4), line);
    }

    /** Logs the player out and stops the server. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        // No world is saved and the server field stays set, so a later start() returns at once and
        // a later stop() posts these events again.
        server.markStopped();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    public static IntegratedServer server() {
        return server;
    }

    public static ServerPlayer player() {
        return player;
    }

    /** The constructed @Mod instances. */
    public static List<Object> mods() {
        return MODS;
    }
}
