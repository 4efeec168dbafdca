// The example host: does the loader's (FML's) part of starting the mod on the stand-in, and no more.
package net.neoforged.fml;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mod once per JVM as the loader would (mod id, @Mod classes of both dists, @EventBusSubscriber classes,
 * registries, payloads, client registrations), then runs a server with one level and one player with its client.
 * {@link #get()} is the boot that tests and tries share; {@link #main} is the start.
 */
public final class ExampleHost {
    private static ExampleHost instance;

    public final String modId;
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final List<Object> mods = new ArrayList<>();
    public final List<Class<?>> subscribers = new ArrayList<>();
    public final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    public Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> menuScreens;
    public MinecraftServer server;
    public ServerLevel level;
    public ServerPlayer player;
    public ClientLevel clientLevel;
    public LocalPlayer localPlayer;

    private ExampleHost() throws Exception {
        // vanilla content is registered before any mod loads, as the game's bootstrap does
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.AIR);
        Path classes = Path.of(ExampleHost.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(classes.resolve("META-INF/neoforge.mods.toml")));
        if (!m.find()) throw new IllegalStateException("no modId in neoforge.mods.toml");
        this.modId = m.group(1);
        ModContainer container = new ModContainer(modId);
        List<Class<?>> modClasses = new ArrayList<>();
        for (Class<?> type : builtClasses(classes)) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClasses.add(type);
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            // Only modid is checked here. The sides in the annotation's value are ignored, unlike
            // FML, which registers a subscriber only on the sides it names.
            if (sub != null && sub.modid().equals(modId)) subscribers.add(type);
        }
        // the common @Mod class first, then the client one
        modClasses.sort((a, b) -> Integer.compare(a.getAnnotation(Mod.class).dist().length == 0 ? 0 : 1, b.getAnnotation(Mod.class).dist().length == 0 ? 0 : 1));
        for (Class<?> type : modClasses) {
            Constructor<?> ctor = type.getConstructors()[0];
            Object[] args = new Object[ctor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> p = ctor.getParameterTypes()[i];
                args[i] = p == IEventBus.class ? modBus : p == ModContainer.class ? container : p == Dist.class ? Dist.CLIENT : null;
            }
            mods.add(ctor.newInstance(args));
        }
        for (Class<?> type : subscribers) registerStaticHandlers(type);

        for (ResourceKey<? extends Registry<?>> key : List.of(Registries.DATA_COMPONENT_TYPE, Registries.BLOCK, Registries.ITEM,
                Registries.ENTITY_TYPE, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB)) {
            // Only these seven registries get a RegisterEvent here, in this order, unlike
            // NeoForge, which posts one for every registry.
            modBus.post(new RegisterEvent(key));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent());
        menuScreens = modBus.post(new RegisterMenuScreensEvent()).getScreens();
        modBus.post(new EntityRenderersEvent.RegisterRenderers()).getRenderers()
                .forEach((type, provider) -> Minecraft.getInstance().getEntityRenderDispatcher().register(type, provider));
        modBus.post(new RegisterClientExtensionsEvent());
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
    }

    /** The mod loaded once in this JVM, as the loader does it. */
    public static synchronized ExampleHost get() {
        if (instance == null) {
            try {
                instance = new ExampleHost();
            } catch (Exception e) {
                throw new IllegalStateException("boot failed", e);
            }
        }
        return instance;
    }

    /** A server saving under worldFolder, with one level and one logged-in player and its client. */
    public ExampleHost startServer(Path worldFolder) {
        return startServer(worldFolder, UUID.randomUUID());
    }

    /** The same with the player's account id, so a restart on the same folder logs the same player in again. */
    public ExampleHost startServer(Path worldFolder, UUID playerId) {
        server = new MinecraftServer(worldFolder);
        level = server.overworld();
        player = new ServerPlayer(level, "Dev");
        player.setUUID(playerId);
        level.addFreshEntity(player);
        clientLevel = new ClientLevel(level);
        localPlayer = new LocalPlayer(clientLevel, "Dev");
        localPlayer.setId(player.getId());
        localPlayer.setUUID(player.getUUID());
        Minecraft mc = Minecraft.getInstance();
        mc.level = clientLevel;
        mc.player = localPlayer;
        mc.screen = null;
        PacketDistributor.connectedPlayer = player;
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return this;
    }

    /** One server tick: time, every entity, then the tick event. */
    public void tickServer() {
        for (ServerLevel serverLevel : server.getAllLevels()) {
            serverLevel.advanceTime();
            for (Entity entity : new ArrayList<>(serverLevel.getAllEntities())) {
                if (!entity.isRemoved()) entity.tick();
            }
        }
        // Only the Post event is posted here, unlike NeoForge, which also posts
        // ServerTickEvent.Pre before each server tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    /** One client tick: the open screen, then the tick event. */
    public void tickClient() {
        if (Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.tick();
        // ClientTickEvent.Pre is never posted here, though NeoForge posts it before each client
        // tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Level save and server stop, as the game does when a world closes. */
    public void stopServer() {
        for (ServerLevel serverLevel : server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Save(serverLevel));
        server.saveAllData();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    public static void main(String[] args) throws IOException {
        ExampleHost host = get();
        System.out.println("Mod '" + host.modId + "': " + host.mods.size() + " @Mod classes, " + host.subscribers.size() + " subscribers");
        for (Registry<?> registry : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            System.out.println("  " + registry.key().identifier().getPath() + ": "
                    + registry.keySet().stream().filter(id -> id.getNamespace().equals(host.modId)).sorted().toList());
        }
        System.out.println("  payloads: " + PayloadRegistrar.TO_SERVER.size() + " to the server, " + PayloadRegistrar.TO_CLIENT.size() + " to the client");
        System.out.println("  menu screens: " + host.menuScreens.size());
        host.startServer(Files.createTempDirectory("mafishaimod-world"));
        System.out.println("Server started; player " + host.player.getName().getString() + " logged in as entity " + host.player.getId());
        for (int i = 0; i < 40; i++) {
            host.tickServer();
            host.tickClient();
        }
        System.out.println("Ran 40 server and client ticks; game time " + host.level.getGameTime() + ", entities " + host.level.getAllEntities().size()
                + ", packets delivered " + PacketDistributor.DELIVERED.size());
        host.stopServer();
        System.out.println("Level saved, server stopped.");
    }

    /**
     * Each .class file under the output folder is loaded by name without being initialized, and
     * any class that fails to load is skipped. FML instead reads these annotations from scanned
     * class data without loading the classes.
     */
    private static List<Class<?>> builtClasses(Path root) throws IOException {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                try {
                    out.add(Class.forName(name.substring(0, name.length() - 6), false, ExampleHost.class.getClassLoader()));
                } catch (Throwable ignored) {
                    // classes that can't load on the stand-in (e.g. mixins) are not mod entry points
                }
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private void registerStaticHandlers(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<? extends Event> event = (Class<? extends Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(event) ? modBus : NeoForge.EVENT_BUS;
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            method.setAccessible(true);
            bus.addListener(sub.priority(), sub.receiveCanceled(), (Class<Event>) event, e -> {
                try {
                    method.invoke(null, e);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex.getCause() != null ? ex.getCause() : ex);
                }
            });
        }
    }
}
