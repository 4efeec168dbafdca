// Stand-in for Minecraft's NbtOps (the game is not available here): only what this mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createIntList(IntStream values) {
        return new IntArrayTag(values.toArray());
    }

    @Override
    public Tag createList(List<Tag> values) {
        return new ListTag(new ArrayList<>(values));
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        return new CompoundTag(new LinkedHashMap<>(values));
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag a) return DataResult.success(IntStream.of(a.getAsIntArray()));
        if (input instanceof ListTag l && l.stream().allMatch(t -> t instanceof NumericTag)) {
            return DataResult.success(l.stream().mapToInt(t -> ((NumericTag) t).box().intValue()));
        }
        return DataResult.error(() -> "Not an int array: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(l);
        if (input instanceof IntArrayTag a) {
            List<Tag> list = new ArrayList<>();
            for (int v : a.getAsIntArray()) list.add(IntTag.valueOf(v));
            return DataResult.success(list);
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a compound: " + input);
        Map<String, Tag> map = new LinkedHashMap<>();
        for (String key : c.keySet()) map.put(key, c.get(key));
        return DataResult.success(map);
    }

    /** A tag in another serialized form. */
    @SuppressWarnings("unchecked")
    static <T> T convertTo(DynamicOps<T> ops, Tag tag) {
        if (ops == INSTANCE) return (T) tag;
        if (tag instanceof ByteTag b) return ops.createByte(b.value());
        if (tag instanceof IntTag i) return ops.createInt(i.value());
        if (tag instanceof LongTag l) return ops.createLong(l.value());
        if (tag instanceof FloatTag f) return ops.createFloat(f.value());
        if (tag instanceof DoubleTag d) return ops.createDouble(d.value());
        if (tag instanceof StringTag s) return ops.createString(s.value());
        if (tag instanceof IntArrayTag a) return ops.createIntList(IntStream.of(a.getAsIntArray()));
        if (tag instanceof ListTag l) {
            List<T> out = new ArrayList<>();
            for (Tag t : l) out.add(convertTo(ops, t));
            return ops.createList(out);
        }
        CompoundTag c = (CompoundTag) tag;
        Map<String, T> out = new LinkedHashMap<>();
        for (String key : c.keySet()) out.put(key, convertTo(ops, c.get(key)));
        return ops.createMap(out);
    }

    /** A value of another serialized form as a tag (maps become compounds, lists lists, numbers keep their kind). */
    static <T> Tag convertFrom(DynamicOps<T> ops, T value) {
        if (ops == INSTANCE) return (Tag) value;
        DataResult<Map<String, T>> map = ops.getMap(value);
        if (map.isSuccess()) {
            CompoundTag c = new CompoundTag();
            map.getOrThrow().forEach((k, v) -> c.put(k, convertFrom(ops, v)));
            return c;
        }
        DataResult<List<T>> list = ops.getList(value);
        if (list.isSuccess()) {
            ListTag l = new ListTag();
            for (T t : list.getOrThrow()) l.add(convertFrom(ops, t));
            return l;
        }
        DataResult<String> string = ops.getStringValue(value);
        if (string.isSuccess()) return StringTag.valueOf(string.getOrThrow());
        Number n = ops.getNumberValue(value).getOrThrow();
        if (n instanceof Byte b) return ByteTag.valueOf(b);
        if (n instanceof Integer i) return IntTag.valueOf(i);
        if (n instanceof Long l) return LongTag.valueOf(l);
        if (n instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(n.doubleValue());
    }
}
