// Stand-in for Minecraft's SoundType (the game is not available here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Holds only place and hit sounds, while the game's SoundType also has break, step and fall
 * sounds.
 */
public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, sound("block.stone.place"), sound("block.stone.hit"));

    private final float volume;
    private final float pitch;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;

    public SoundType(float volume, float pitch, SoundEvent placeSound, SoundEvent hitSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
    }

    private static SoundEvent sound(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }
}
