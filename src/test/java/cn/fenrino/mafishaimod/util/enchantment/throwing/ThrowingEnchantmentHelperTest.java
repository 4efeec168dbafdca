/*
 * Tests ThrowingEnchantmentHelper.handleThrowingRelease by calling it directly with a use duration
 * and the ticks left, then checking the host server's world. A sword held long enough flies,
 * damages a target, sticks and goes back to its owner. Riptide launches the player only in water.
 * Multishot with Redirect spawns extra copies around the eyes. Bows and crossbows without
 * ammunition throw themselves. The public enchanted helper builds the stacks, and thrown collects
 * the thrown entities around the player.
 */
package cn.fenrino.mafishaimod.util.enchantment.throwing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mixins are not woven: tests call the helper as the releaseUsing handlers do, with the woven 72000-tick use. */
public class ThrowingEnchantmentHelperTest {
    /**
     * Passed as the full use duration. The remaining-ticks argument is WOVEN minus the ticks held,
     * so WOVEN - 10 means ten ticks of use.
     */
    private static final int WOVEN = 72000;

    @TempDir
    Path dir;

    /** A stack with Throwing and the given enchantments, all at the level (also used by the other throwing jobs' tests). */
    @SafeVarargs
    public static ItemStack enchanted(Item item, int level, ResourceKey<Enchantment>... keys) {
        ItemStack stack = new ItemStack(item);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        // Throwing is always added, at the same level as every extra key.
        enchantments.set(RegistryAccess.STANDIN.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.THROWING), level);
        for (ResourceKey<Enchantment> key : keys) {
            // Each extra key is set at the given level; a repeated key is simply set again.
            enchantments.set(RegistryAccess.STANDIN.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), level);
        }
        // The built set replaces whatever enchantments the new stack had.
        EnchantmentHelper.setEnchantments(stack, enchantments.toImmutable());
        return stack;
    }

    private static List<ThrownEnchantedItem> thrown(ExampleHost host) {
        // The 20-block inflation around the player's box catches every throw in these tests;
        // callers index the list by position.
        return host.level.getEntitiesOfClass(ThrownEnchantedItem.class, host.player.getBoundingBox().inflate(20));
    }

    @Test
    void aSwordHeldTenTicksFliesHurtsWhatItHitsSticksAndGoesBackToTheOwnerOnTouch() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        ServerPlayer player = host.player;
        player.setPos(0.5, 64, 0.5);
        // A deepslate floor at y 63 runs from z 0 to 12 under the player's column, so the sword
        // has ground under its flight.
        for (int i = 0; i < 13; i++) {
            host.level.setBlock(new BlockPos(0, 63, i), Blocks.DEEPSLATE.defaultBlockState(), 3);
        }
        // The block at (0, 65, 12) stands at the far end, level with the flight, for the sword to
        // stick in.
        host.level.setBlock(new BlockPos(0, 65, 12), Blocks.DEEPSLATE.defaultBlockState(), 3);
        ArmorStand target = new ArmorStand(EntityType.ARMOR_STAND, host.level);
        // The target stands six blocks ahead on z, in the sword's path.
        target.setPos(0.5, 64, 6.5);
        host.level.addFreshEntity(target);
        ItemStack sword = enchanted(Items.IRON_SWORD, 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);

        // Nine ticks held is below the threshold: the call returns false and nothing is thrown.
        assertFalse(ThrowingEnchantmentHelper.handleThrowingRelease(sword, player, WOVEN, WOVEN - 9));
        // Ten ticks is enough, and a ThrownEnchantedItem appears near the player.
        assertTrue(ThrowingEnchantmentHelper.handleThrowingRelease(sword, player, WOVEN, WOVEN - 10));
        ThrownEnchantedItem item = thrown(host).get(0);
        // Up to 20 server ticks, stopping as soon as the sword lands.
        for (int i = 0; i < 20 && !item.isInGround(); i++) {
            host.tickServer();
        }

        // 1 + the sword's 5 attack damage, nearly doubled at about 2.45 blocks a tick
        assertEquals(8.0F, target.getHealth(), 0.3F);
        assertTrue(item.isInGround());
        // The player is placed half a block short of the stuck sword on z, close enough to touch
        // it within the next eight ticks.
        player.setPos(item.getX(), 64, item.getZ() - 0.5);
        for (int i = 0; i < 8; i++) {
            host.tickServer();
        }
        assertTrue(item.isRemoved());
        // Slot 0 is the main-hand hotbar slot, where the returned sword must be.
        assertSame(Items.IRON_SWORD, player.getInventory().getItem(0).getItem());
    }

    @Test
    void riptideLaunchesThePlayerInWaterAndRefusesOnDryLand() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        ServerPlayer player = host.player;
        ItemStack sword = enchanted(Items.IRON_SWORD, 3, ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("riptide")));

        // Twenty ticks held is enough time, but on dry land the call still refuses.
        assertFalse(ThrowingEnchantmentHelper.handleThrowingRelease(sword, player, WOVEN, WOVEN - 20));
        // Water placed in the player's own block position counts as being in water.
        host.level.setBlock(player.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        assertTrue(ThrowingEnchantmentHelper.handleThrowingRelease(sword, player, WOVEN, WOVEN - 20));

        // Riptide launches the player instead of throwing, so no entity appears.
        assertTrue(thrown(host).isEmpty());
        // The whole launch is along +z, the direction a player faces at yaw 0, with no vertical
        // part.
        assertEquals(new Vec3(0, 0, 3), player.getDeltaMovement());
    }

    @Test
    void multishotWithRedirectLaysTheExtraCopiesOnASpiralBehindTheEyes() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        ItemStack sword = enchanted(Items.IRON_SWORD, 1, Enchantments.MULTISHOT, ModEnchantments.REDIRECT_PROJECTILE);

        // Multishot level 1 gives three entities in all: the main throw and two copies.
        ThrowingEnchantmentHelper.handleThrowingRelease(sword, host.player, WOVEN, WOVEN - 20);

        List<ThrownEnchantedItem> thrown = thrown(host);
        assertEquals(3, thrown.size());
        // The reference point is one block behind the eyes on -z.
        Vec3 behindEyes = host.player.getEyePosition().add(0, 0, -1);
        // The copies lie 1.0 and then 1.05 from that point, so each further copy sits farther out
        // on the spiral.
        assertEquals(1.0, thrown.get(1).position().distanceTo(behindEyes), 1e-3);
        assertEquals(1.05, thrown.get(2).position().distanceTo(behindEyes), 1e-3);
        // The outer copy has no gravity, so it stays where it was laid.
        assertTrue(thrown.get(2).isNoGravity());
    }

    @Test
    void aBowOrCrossbowWithThrowingAndNoAmmoThrowsItself() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        ServerPlayer player = host.player;
        // Each pass builds a new bow or crossbow item, so the check does not depend on registered
        // instances.
        for (Item weapon : List.of(new BowItem(new Item.Properties()), new CrossbowItem(new Item.Properties()))) {
            ItemStack stack = enchanted(weapon, 1);
            // what the mixins check before the helper: no ammunition
            assertTrue(player.getProjectile(stack).isEmpty());
            // Each weapon's own use duration is used, with 15 ticks held.
            int duration = stack.getUseDuration(player);
            assertTrue(ThrowingEnchantmentHelper.handleThrowingRelease(stack, player, duration, duration - 15));
            // The newest thrown entity must carry the weapon itself as its stack.
            assertSame(weapon, thrown(host).get(thrown(host).size() - 1).getItemStack().getItem());
        }
    }
}
