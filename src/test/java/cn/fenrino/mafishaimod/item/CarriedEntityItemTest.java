/*
 * Tests the carried-entity item made from an ender dragon at 150 health. Its name is the custom
 * name when one is set, otherwise the type name, and its tooltip shows current and maximum health.
 * Using it on a block spawns the dragon centred above that block, with its health and the item's
 * enchantments kept in the dragon's persistent data. Enchantments removed from the item must not
 * come back on the next pickup.
 */
package cn.fenrino.mafishaimod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CarriedEntityItemTest {

    private static ItemStack carried(ExampleHost host, String name) {
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(host.level, EntitySpawnReason.LOAD);
        dragon.setHealth(150.0F);
        // A null name leaves the dragon without a custom name, so the item falls back to the type
        // name.
        if (name != null) dragon.setCustomName(Component.literal(name));
        return CarriedEntityItem.createFromEntity(dragon);
    }

    /** Uses the stack on the top of the block at (x, 63, x) and returns the dragon that appeared above it. */
    private static EnderDragon place(ExampleHost host, ItemStack stack, int x) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is on the top face of the block at (x, 63, x). For x 4, the dragon is expected
        // at (4.5, 64, 4.5), centred on that block.
        BlockHitResult hit = new BlockHitResult(new Vec3(x, 64, x), Direction.UP, new BlockPos(x, 63, x), false);
        assertEquals(InteractionResult.SUCCESS, stack.getItem().useOn(new UseOnContext(host.player, InteractionHand.MAIN_HAND, hit)));
        // Placing consumes the whole stack from the main hand.
        assertTrue(host.player.getMainHandItem().isEmpty());
        // Matching by exact position keeps the placements at 4 and 8 in one test apart.
        return (EnderDragon) host.level.getAllEntities().stream().filter(e -> e.position().equals(new Vec3(x + 0.5, 64, x + 0.5))).findFirst().orElseThrow();
    }

    private static void enchant(ExampleHost host, ItemStack stack) {
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        // Blocking at level 2 is the enchantment that the placement and pickup tests follow.
        enchantments.set(host.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.BLOCKING), 2);
        stack.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
    }

    @Test
    void placingBringsTheEntityBackWithItsHealthAndTheItemsEnchantments(@TempDir Path dir) {
        ExampleHost host = ExampleHost.get().startServer(dir);
        ItemStack stack = carried(host, null);
        enchant(host, stack);

        EnderDragon placed = place(host, stack, 4);

        assertEquals(150.0F, placed.getHealth());
        // The item's enchantments are saved on the dragon under CARRIED_ENCHANTMENTS_TAG, and the
        // test compares the tag's text form.
        assertEquals("{enchantments:[{id:\"mafishaimod:blocking\",lvl:2}]}",
                placed.getPersistentData().getCompoundOrEmpty(CarriedEntityItem.CARRIED_ENCHANTMENTS_TAG).toString());
    }

    @Test
    void theNameIsTheCustomNameOrTypeNameAndTheTooltipShowsHealth(@TempDir Path dir) {
        ExampleHost host = ExampleHost.get().startServer(dir);
        String typeName = EntityType.ENDER_DRAGON.getDescription().getString();
        ItemStack named = carried(host, "Smaug");
        List<String> tooltip = new ArrayList<>();
        // Hover text is collected line by line through the consumer; the context, flag and extra
        // argument are passed as null.
        named.getItem().appendHoverText(named, null, null, c -> tooltip.add(c.getString()), null);

        assertEquals("Smaug", named.getHoverName().getString());
        // The health line reads current over maximum, 150.0 and 200.0, followed by the type name.
        assertEquals(List.of("❤ 150.0 / 200.0", typeName), tooltip);
        assertEquals(typeName, carried(host, null).getHoverName().getString());
    }

    @Test
    void enchantmentsTakenOffTheItemDoNotComeBackOnTheNextPickUp(@TempDir Path dir) {
        ExampleHost host = ExampleHost.get().startServer(dir);
        ItemStack first = carried(host, null);
        enchant(host, first);
        // Placing and then picking up again carries the enchantments over unchanged.
        ItemStack second = CarriedEntityItem.createFromEntity(place(host, first, 4));
        assertEquals(first.get(DataComponents.ENCHANTMENTS), second.get(DataComponents.ENCHANTMENTS));

        // After the enchantments are cleared from the item, placing and picking up again must not
        // restore them from the dragon's saved copy.
        second.set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        ItemStack third = CarriedEntityItem.createFromEntity(place(host, second, 8));

        assertTrue(third.get(DataComponents.ENCHANTMENTS).isEmpty());
    }
}
