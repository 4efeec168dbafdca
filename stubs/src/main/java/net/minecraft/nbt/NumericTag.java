// Stand-in for Minecraft's NumericTag (the game is not available here): only what this mod calls.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
