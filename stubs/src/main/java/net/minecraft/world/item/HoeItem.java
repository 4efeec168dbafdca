// Stand-in for Minecraft's HoeItem (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

public class HoeItem extends Item {
    public HoeItem(Item.Properties properties) {
        super(properties);
    }
}
