// Stand-in for net.neoforged.fml.ModLoader: starts the mods found on the class path and an integrated server, as a game start does.
package net.neoforged.fml;

import com.mojang.brigadier.CommandDispatcher;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import yesman.epicfight.api.animation.AnimationManager;

public final class ModLoader {
    private static final String MOD = Type.getDescriptor(net.neoforged.fml.common.Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(EventBusSubscriber.class);

    private final Dist dist;
    private final List<ModContainer> containers = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private MinecraftServer server;

    private ModLoader(Dist dist) { this.dist = dist; }

    public static ModLoader start() { return start(Dist.CLIENT); }

    /** A game start for the dist: HOST.md "The loader" steps 1 to 6. NeoForge.EVENT_BUS is renewed first. */
    public static ModLoader start(Dist dist) {
        ModLoader loader = new ModLoader(dist);
        loader.run();
        return loader;
    }

    public Dist dist() { return dist; }

    public MinecraftServer server() { return server; }

    public ModContainer container() { return containers.get(0); }

    public List<ModContainer> containers() { return Collections.unmodifiableList(containers); }

    public IEventBus modBus() { return container().getEventBus(); }

    public CommandDispatcher<CommandSourceStack> commands() { return commands; }

    public List<PreparableReloadListener> reloadListeners() { return Collections.unmodifiableList(reloadListeners); }

    /** A config reload: takes what each config file holds (other values stay as they are), then posts ModConfigEvent.Reloading. */
    public void reloadConfigs() {
        for (ModContainer c : containers) {
            for (ModConfig config : c.getConfigs()) {
                config.getSpec().read(configFile(config));
                c.getEventBus().post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    /** The file a config is read from, under config/ of the working directory. */
    public static Path configFile(ModConfig config) {
        // Every config type is read from config/ here; NeoForge keeps SERVER configs in the
        // world's serverconfig folder.
        return Paths.get("config", config.getFileName());
    }

    /** One game tick: the client tick events around a server tick (client events on a client only). */
    public void tick() {
        if (dist == Dist.CLIENT) NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        server.tickServer();
        if (dist == Dist.CLIENT) NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Leaves the game: the client logs out (on a client), then ServerStoppedEvent. */
    public void stop() {
        if (dist == Dist.CLIENT) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    private void run() {
        FMLEnvironment.dist = dist;
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        PacketDistributor.clearSent();
        Map<String, String> mods = new TreeMap<>();
        List<String[]> subscribers = new ArrayList<>();
        scan(mods, subscribers);
        if (mods.isEmpty()) throw new IllegalStateException("No @Mod class in the class-path directories");
        // 1. a bus and a container per mod, then the mod's constructor
        for (Map.Entry<String, String> mod : mods.entrySet()) {
            ModContainer container = new ModContainer(mod.getValue(), BusBuilder.builder().build());
            containers.add(container);
            ModList.get().add(mod.getValue());
            construct(loadClass(mod.getKey()), container);
        }
        // 2. @EventBusSubscriber classes of the mods, for this dist
        for (String[] s : subscribers) {
            ModContainer owner = s[1].isEmpty() ? container() : containers.stream()
                    .filter(c -> c.getModId().equals(s[1])).findFirst().orElse(null);
            if (owner == null || !s[2].contains(dist.name())) continue;
            (s[3].equals("MOD") ? owner.getEventBus() : NeoForge.EVENT_BUS).register(loadClass(s[0]));
        }
        // 3. registration
        postToMods(new RegisterEvent());
        postToMods(new EntityAttributeModificationEvent());
        postToMods(new AnimationManager.AnimationRegistryEvent());
        postToMods(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) postToMods(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
        // 4. configs: defaults, then the file under config/ if present, marked loaded, then Loading
        for (ModContainer c : containers) {
            for (ModConfig config : c.getConfigs()) {
                // SERVER configs load with the others at startup here; NeoForge loads them only
                // when a server starts.
                if (config.getType() == ModConfig.Type.CLIENT && dist != Dist.CLIENT) continue;
                config.getSpec().load(configFile(config));
                c.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
        // 5. common setup and its queued work
        for (ModContainer c : containers) {
            FMLCommonSetupEvent setup = c.getEventBus().post(new FMLCommonSetupEvent());
            // Each mod's queued work runs right after its own event, before the next mod's setup;
            // NeoForge runs all the queued work once every mod has handled the event.
            setup.runEnqueuedWork();
        }
        // 6. the server: commands, data reload listeners, started
        server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        reloadListeners.addAll(NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners());
        for (PreparableReloadListener listener : reloadListeners) {
            if (listener instanceof SimpleJsonResourceReloadListener json) json.reloadFromClasspath();
        }
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** What a creative tab shows once the client builds it: the tab's own items, then BuildCreativeModeTabContentsEvent's. */
    public List<ItemStack> creativeTabContents(ResourceKey<CreativeModeTab> tab) {
        List<ItemStack> items = new ArrayList<>();
        BuiltInRegistries.CREATIVE_MODE_TAB.getOptional(tab.location()).ifPresent(t -> items.addAll(t.getDisplayItems()));
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
        postToMods(event);
        items.addAll(event.getEntries());
        return items;
    }

    private void postToMods(Event event) {
        for (ModContainer c : containers) c.getEventBus().post(event);
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        for (Constructor<?> ctor : modClass.getConstructors()) {
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean fits = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) args[i] = container.getEventBus();
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = FMLEnvironment.dist;
                else fits = false;
            }
            if (!fits) continue;
            try {
                ctor.newInstance(args);
                return;
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod " + container.getModId() + " failed to construct", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("No usable constructor on " + modClass);
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, true, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // Reads the annotations of every class file in the class-path directories: @Mod (class -> id) and
    // @EventBusSubscriber ({class, modid, dists, bus}).
    private static void scan(Map<String, String> mods, List<String[]> subscribers) {
        for (Path dir : classPathDirectories()) {
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    ClassNode node = new ClassNode();
                    try (InputStream in = Files.newInputStream(file)) {
                        new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    }
                    if (node.visibleAnnotations == null) continue;
                    String name = node.name.replace('/', '.');
                    for (AnnotationNode a : node.visibleAnnotations) {
                        if (a.desc.equals(MOD)) mods.put(name, (String) value(a, "value", ""));
                        if (a.desc.equals(SUBSCRIBER)) subscribers.add(subscriber(name, a));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot scan " + dir, e);
            }
        }
        subscribers.sort((x, y) -> x[0].compareTo(y[0]));
    }

    private static String[] subscriber(String name, AnnotationNode a) {
        StringBuilder dists = new StringBuilder();
        Object value = value(a, "value", null);
        if (value == null) dists.append(Dist.CLIENT).append(',').append(Dist.DEDICATED_SERVER);
        else for (Object d : (List<?>) value) dists.append(((String[]) d)[1]).append(',');
        Object bus = value(a, "bus", null);
        return new String[] {name, (String) value(a, "modid", ""), dists.toString(), bus == null ? "GAME" : ((String[]) bus)[1]};
    }

    private static Object value(AnnotationNode a, String key, Object fallback) {
        if (a.values != null) {
            for (int i = 0; i + 1 < a.values.size(); i += 2) {
                if (a.values.get(i).equals(key)) return a.values.get(i + 1);
            }
        }
        return fallback;
    }

    private static Set<Path> classPathDirectories() {
        Set<Path> dirs = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty() && Files.isDirectory(Paths.get(entry))) dirs.add(Paths.get(entry).toAbsolutePath().normalize());
        }
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(""))) {
                if (url.getProtocol().equals("file")) dirs.add(Paths.get(url.toURI()).toAbsolutePath().normalize());
            }
        } catch (Exception e) {
            // the java.class.path entries are enough
        }
        return dirs;
    }
}
