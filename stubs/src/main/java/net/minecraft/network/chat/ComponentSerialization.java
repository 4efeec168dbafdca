// Stand-in for Minecraft's ComponentSerialization (the game is not available here): only what this mod calls.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

/** Saves a component as {"text": ...} or {"translate": key} (style and siblings are not kept). */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component input) {
            Map<String, T> map = new LinkedHashMap<>();
            if (input instanceof MutableComponent m && m.getKey() != null) {
                map.put("translate", ops.createString(m.getKey()));
            } else {
                map.put("text", ops.createString(input.getString()));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                if (map.containsKey("translate")) {
                    return ops.getStringValue(map.get("translate")).map(Component::translatable);
                }
                if (map.containsKey("text")) {
                    return ops.getStringValue(map.get("text")).map(Component::literal);
                }
                return DataResult.error(() -> "Not a component: " + input);
            });
        }
    };
}
