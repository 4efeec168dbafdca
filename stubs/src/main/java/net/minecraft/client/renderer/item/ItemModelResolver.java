// Stand-in for Minecraft's ItemModelResolver (the game is not available here): fills item render states, no models.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    public void updateForNonLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
                                   Entity entity) {
        state.stack = stack.copy();
    }
}
