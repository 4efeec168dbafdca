/*
 * Checks that a carried-entity item turns back into its entity by both routes: the player dropping
 * it from the hand, and an item entity holding it being added to the level. A stack is made from a
 * dragon at 150 health and worn down by 110 as a shield. One copy is then dropped by the player
 * and the other is spawned as an item entity at x 10. Both routes must leave a dragon at 40 health
 * and no item entity in the level.
 */
package cn.fenrino.mafishaimod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.item.CarriedEntityItem;
import cn.fenrino.mafishaimod.util.enchantment.blocking.BlockingEnchantmentHelper;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CarriedEntityTossAndDropTest {

    @Test
    void tossingOrDroppingTheItemBringsTheEntityBackWithItsStoredHealth(@TempDir Path dir) {
        ExampleHost host = ExampleHost.get().startServer(dir);
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(host.level, EntitySpawnReason.LOAD);
        dragon.setHealth(150.0F);
        // The dragon is never added to the level, so the only dragons counted later are the two
        // brought back from the item.
        ItemStack stack = CarriedEntityItem.createFromEntity(dragon);
        // Worn down as a shield: 150 -> 40 on the item, while the stored NBT keeps 150.
        BlockingEnchantmentHelper.consumeBlockingItem(stack, host.player, host.level, InteractionHand.MAIN_HAND, 110.0F, null);
        // The copy is taken before the drop because dropping removes the original stack from the
        // selected slot.
        ItemStack copy = stack.copy();
        host.player.getInventory().setItem(host.player.getInventory().selected, stack);

        assertTrue(host.player.drop(true));
        ItemEntity dropped = new ItemEntity(host.level, 10, 65, 10, copy);
        // False is expected because the item entity is replaced by its dragon instead of joining
        // the level.
        assertFalse(host.level.addFreshEntity(dropped));

        assertTrue(host.player.getMainHandItem().isEmpty());
        assertTrue(host.level.getAllEntities().stream().noneMatch(e -> e instanceof ItemEntity));
        List<EnderDragon> back = host.level.getAllEntities().stream()
                .filter(e -> e instanceof EnderDragon).map(e -> (EnderDragon) e).toList();
        // Exactly two dragons, one per route. The test expects the player's drop first, at the
        // player's X, and the item entity's dragon second, at x 10.
        assertEquals(2, back.size());
        assertEquals(host.player.getX(), back.get(0).getX());
        assertEquals(10.0, back.get(1).getX());
        // 40 is 150 minus the 110 blocked above, so the health on the item wins over the 150 still
        // stored in the entity NBT.
        assertEquals(40.0F, back.get(0).getHealth());
        assertEquals(40.0F, back.get(1).getHealth());
    }
}
