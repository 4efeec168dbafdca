// Stand-in for FML's IModBusEvent (the loader is not available here): only what this mod calls.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
