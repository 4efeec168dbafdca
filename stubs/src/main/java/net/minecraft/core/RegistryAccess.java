// Stand-in for Minecraft's RegistryAccess (the game is not available here): only what this mod calls.
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.biome.Biome;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** The registries of the running game (built-in ones plus the data-driven ones). */
public class RegistryAccess implements HolderLookup.Provider {
    /** Biomes the mod names (no world generation data is shipped): registered as plain entries. */
    private static final List<String> STANDIN_BIOMES = List.of(
            "plains", "desert", "badlands", "deep_ocean", "the_end", "dark_forest", "dripstone_caves");

    /** The one shared instance (server and client see the same registries), filled from the classpath data. */
    public static final RegistryAccess STANDIN = createStandin();

    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    public RegistryAccess() {
    }

    private <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key(), registry);
        return registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        Registry<?> registry = registries.get(registryKey);
        if (registry == null) {
            try {
                registry = BuiltInRegistries.registry((ResourceKey<Registry<Object>>) (ResourceKey<?>) registryKey);
            } catch (IllegalArgumentException e) {
                return Optional.empty();
            }
        }
        return Optional.of((Registry<T>) registry);
    }

    private static RegistryAccess createStandin() {
        RegistryAccess access = new RegistryAccess();
        Registry<Enchantment> enchantments = access.add(new Registry<>(Registries.ENCHANTMENT));
        loadJson("enchantment", (id, json) -> enchantments.register(ResourceKey.create(Registries.ENCHANTMENT, id), Enchantment.fromJson(json)));
        Registry<Biome> biomes = access.add(new Registry<>(Registries.BIOME));
        for (String name : STANDIN_BIOMES) {
            biomes.register(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name)), new Biome());
        }
        loadJson("worldgen/biome", (id, json) -> {
            if (!biomes.containsKey(id)) {
                biomes.register(ResourceKey.create(Registries.BIOME, id), new Biome());
            }
        });
        return access;
    }

    private interface JsonEntryConsumer {
        void accept(Identifier id, JsonObject json);
    }

    /** Reads every data/<namespace>/<folder>/<name>.json on the classpath, in id order. */
    private static void loadJson(String folder, JsonEntryConsumer consumer) {
        Map<Identifier, Function<Void, InputStream>> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            ClassLoader loader = RegistryAccess.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("data");
            for (URL root : Collections.list(roots)) {
                if ("file".equals(root.getProtocol())) {
                    Path dataDir = Paths.get(root.toURI());
                    try (Stream<Path> namespaces = Files.list(dataDir)) {
                        for (Path nsDir : (Iterable<Path>) namespaces::iterator) {
                            Path dir = nsDir.resolve(folder);
                            if (!Files.isDirectory(dir)) continue;
                            try (Stream<Path> files = Files.list(dir)) {
                                for (Path file : (Iterable<Path>) files::iterator) {
                                    String name = file.getFileName().toString();
                                    if (!name.endsWith(".json")) continue;
                                    Identifier id = Identifier.fromNamespaceAndPath(nsDir.getFileName().toString(), name.substring(0, name.length() - 5));
                                    found.putIfAbsent(id, v -> open(file));
                                }
                            }
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            String[] parts = entry.getName().split("/");
                            String[] folderParts = folder.split("/");
                            if (parts.length != 3 + folderParts.length || !parts[0].equals("data") || !parts[parts.length - 1].endsWith(".json")) continue;
                            boolean match = true;
                            for (int i = 0; i < folderParts.length; i++) {
                                match &= parts[2 + i].equals(folderParts[i]);
                            }
                            if (!match) continue;
                            String name = parts[parts.length - 1];
                            Identifier id = Identifier.fromNamespaceAndPath(parts[1], name.substring(0, name.length() - 5));
                            String resource = entry.getName();
                            found.putIfAbsent(id, v -> loader.getResourceAsStream(resource));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list data/*/" + folder + " on the classpath", e);
        }
        for (Map.Entry<Identifier, Function<Void, InputStream>> entry : found.entrySet()) {
            try (InputStream in = entry.getValue().apply(null)) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                consumer.accept(entry.getKey(), json);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + folder + " " + entry.getKey(), e);
            }
        }
    }

    private static InputStream open(Path file) {
        try {
            return Files.newInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
