// Stand-in for NeoForge's ClientTickEvent (the loader is not available here): only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Posted after every client tick. */
    public static class Post extends ClientTickEvent {
    }
}
