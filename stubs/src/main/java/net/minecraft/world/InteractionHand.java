// Stand-in for Minecraft's InteractionHand (the game is not available here): only what this mod calls.
package net.minecraft.world;

import net.minecraft.world.entity.EquipmentSlot;

public enum InteractionHand {
    MAIN_HAND;

    public EquipmentSlot asEquipmentSlot() {
        return EquipmentSlot.MAINHAND;
    }
}
