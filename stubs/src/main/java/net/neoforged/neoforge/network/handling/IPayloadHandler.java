// Stand-in for NeoForge's IPayloadHandler (the loader is not available here): only what this mod calls.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
