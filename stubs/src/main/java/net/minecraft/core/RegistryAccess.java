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
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

/** The registries of the running game (built-in ones plus the data-driven ones). */
public class RegistryAccess implements HolderLookup.Provider {
    /** Biomes the mod names (no world generation data is shipped): registered as plain entries. */
    private static final List<String> STANDIN_BIOMES = List.of(
            "plains", "desert", "badlands", "deep_ocean", "the_end", "dark_forest", "dripstone_caves");

    /** The one shared instance (server and client see the same registries), filled from the classpath data. */
    public static final RegistryAccess STANDIN = createStandin();

    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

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
        loadEnchantments(enchantments);
        Registry<Biome> biomes = access.add(new Registry<>(Registries.BIOME));
        for (String name : STANDIN_BIOMES) {
            // Each biome is a bare new Biome() under minecraft:<name>, and only these seven exist,
            // whereas the game builds biomes from world generation data with their settings.
            biomes.register(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name)), new Biome());
        }
        return access;
    }

    /** Reads every data/<namespace>/enchantment/<name>.json in the classpath's directories, in id order. */
    private static void loadEnchantments(Registry<Enchantment> enchantments) {
        Map<Identifier, Path> found = new TreeMap<>(Comparator.comparing(Identifier::toString));
        try {
            for (URL root : Collections.list(RegistryAccess.class.getClassLoader().getResources("data"))) {
                // Only directories on the classpath are read, and a data folder packed in a jar is
                // skipped, whereas the game loads enchantments from every enabled data pack, jars
                // included.
                if (!"file".equals(root.getProtocol())) continue;
                try (Stream<Path> namespaces = Files.list(Paths.get(root.toURI()))) {
                    for (Path nsDir : (Iterable<Path>) namespaces::iterator) {
                        Path dir = nsDir.resolve("enchantment");
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.list(dir)) {
                            for (Path file : (Iterable<Path>) files::iterator) {
                                String name = file.getFileName().toString();
                                if (name.endsWith(".json")) {
                                    // When two roots hold the same id, the first root listed keeps
                                    // it, while in the game a later data pack in the load order
                                    // replaces an earlier one's entry.
                                    found.putIfAbsent(Identifier.fromNamespaceAndPath(nsDir.getFileName().toString(), name.substring(0, name.length() - 5)), file);
                                }
                            }
                        }
                    }
                }
            }
            for (Map.Entry<Identifier, Path> entry : found.entrySet()) {
                try (Reader in = Files.newBufferedReader(entry.getValue())) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    enchantments.register(ResourceKey.create(Registries.ENCHANTMENT, entry.getKey()), Enchantment.fromJson(json));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read data/*/enchantment on the classpath", e);
        }
    }
}
