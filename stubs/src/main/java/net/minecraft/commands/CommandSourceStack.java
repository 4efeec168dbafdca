// Stand-in for Minecraft's CommandSourceStack (the game is not available here): only what this mod calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Who runs a command; keeps the feedback it was sent. */
public class CommandSourceStack {
    /** Feedback sent to this source, in order. */
    public final List<Component> feedback = new ArrayList<>();

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        feedback.add(message.get());
    }
}
