// Stand-in for NeoForge's DeferredHolder (the loader is not available here): only what this mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> {
    private final ResourceKey<R> key;
    T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public T get() {
        if (value == null) {
            throw new IllegalStateException("Not registered yet: " + key);
        }
        return value;
    }

    public ResourceKey<R> getKey() {
        return key;
    }
}
