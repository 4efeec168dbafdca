// Stand-in for Minecraft's FishingRodItem (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) {
        super(properties);
    }
}
