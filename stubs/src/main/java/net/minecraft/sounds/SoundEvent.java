// Stand-in for Minecraft's SoundEvent (the game is not available here): only what this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvent {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent();
    }
}
