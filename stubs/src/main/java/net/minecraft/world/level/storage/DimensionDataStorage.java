// Stand-in for Minecraft's DimensionDataStorage (the game is not available here): only what this mod calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * One level's saved data: each type is one instance, loaded from &lt;folder&gt;/&lt;id&gt;.dat on first
 * use (or made new) and written back by saveAll when dirty, as {data: &lt;codec output&gt;} compressed NBT.
 */
public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData data = cache.get(type);
        if (data == null) {
            data = load(type);
            if (data == null) {
                data = type.constructor().get();
            }
            cache.put(type, data);
        }
        return (T) data;
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        Path file = dataFolder.resolve(type.id() + ".dat");
        if (!Files.exists(file)) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(file);
            Tag data = root.get("data");
            if (data == null) return null;
            return type.codec().parse(NbtOps.INSTANCE, data).result().orElse(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stand-in helper (what a world save does): writes every dirty saved data to its file. */
    public void saveAll() {
        for (Map.Entry<SavedDataType<?>, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                save(entry.getKey(), entry.getValue());
                entry.getValue().setDirty(false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void save(SavedDataType<T> type, SavedData value) {
        Tag data = type.codec().encodeStart(NbtOps.INSTANCE, (T) value)
                .getOrThrow(message -> new IllegalStateException("cannot encode " + type.id() + ": " + message));
        CompoundTag root = new CompoundTag();
        root.put("data", data);
        try {
            Files.createDirectories(dataFolder);
            Path file = dataFolder.resolve(type.id() + ".dat");
            Path tmp = dataFolder.resolve(type.id() + ".dat.tmp");
            NbtIo.writeCompressed(root, tmp);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
