// Stand-in for Minecraft's NoteBlockInstrument (the game is not available here): only what this mod calls.
package net.minecraft.world.level.block.state.properties;

public enum NoteBlockInstrument {
    HARP, BASEDRUM
}
