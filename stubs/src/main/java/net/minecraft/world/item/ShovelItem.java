// Stand-in for Minecraft's ShovelItem (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

public class ShovelItem extends Item {
    public ShovelItem(Item.Properties properties) {
        super(properties);
    }
}
