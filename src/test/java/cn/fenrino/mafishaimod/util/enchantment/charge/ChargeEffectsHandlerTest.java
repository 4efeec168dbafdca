/*
 * Runs the Charge enchantment's effects by hand, calling what the charge mixins call. startUse
 * begins a use and plays the charge sound, and hold repeats the damage sweep and tool effects once
 * per server tick for the ticks still left. Test items override getUseDuration to WOVEN so that a
 * use lasts as long as in the woven game. The cases cover a hoe hitting and tilling, the wait
 * before a shovel and a plain tool act, and throwables launched faster the longer they were held.
 */
package cn.fenrino.mafishaimod.util.enchantment.charge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.WindChargeItem;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mixins are not woven: tests call what the charge handlers call; items last as long as woven ItemMixin makes them. */
class ChargeEffectsHandlerTest {
    /**
     * This is the use duration the charge mixins give items, read from the helper so that the test
     * follows it.
     */
    private static final int WOVEN = ChargeEnchantmentHelper.getChargeUseDuration();

    @TempDir
    Path dir;

    @Test
    void aChargedHoeHeldDownHitsWhatIsAheadAndTillsAroundWhereItLooks() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        ServerPlayer player = host.player;
        grass(host.level);
        player.setPos(0.5, 64, 0.5);
        // Pitch 45 looks down and ahead along +Z. The forward motion of 0.5 a tick heads toward
        // the stand 2 blocks ahead for the kinetic damage sweep.
        player.setXRot(45.0F);
        player.setDeltaMovement(new Vec3(0, 0, 0.5));
        ArmorStand target = new ArmorStand(EntityType.ARMOR_STAND, host.level);
        target.setPos(0.5, 64, 2.5);
        host.level.addFreshEntity(target);
        ItemStack hoe = charged(new ItemStack(new HoeItem(new Item.Properties()) {
            @Override
            public int getUseDuration(ItemStack stack, LivingEntity entity) {
                return WOVEN;
            }
        }));

        startUse(player, hoe);
        hold(host, hoe, 14);

        // The first played sound is the spear-use sound from startUse, made before any hit.
        assertEquals(SoundEvents.SPEAR_USE.value(), host.level.playedSounds.get(0).sound());
        assertTrue(target.getHealth() < 20.0F);
        // After 14 held ticks the stand has lost health, and the grass at (1, 63, 3) near the
        // point looked at has become farmland.
        assertSame(Blocks.FARMLAND, host.level.getBlockState(new BlockPos(1, 63, 3)).getBlock());

        // On the client, a charged sword in use reports the SPEAR arm pose through the item
        // extension registered for iron swords.
        LocalPlayer client = host.localPlayer;
        ItemStack sword = charged(new ItemStack(Items.IRON_SWORD));
        client.setItemInHand(InteractionHand.MAIN_HAND, sword);
        client.startUsingItem(InteractionHand.MAIN_HAND);
        assertEquals(HumanoidModel.ArmPose.SPEAR, RegisterClientExtensionsEvent.ITEM_EXTENSIONS.get(Items.IRON_SWORD)
                .getArmPose(client, InteractionHand.MAIN_HAND, sword));
    }

    @Test
    void toolEffectsWaitTwelveTicksThenAShovelMakesPathsAndOtherToolsMineTheBlockLookedAt() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        grass(host.level);
        host.player.setPos(0.5, 64, 0.5);
        // Pitch 90 looks straight down at block (0, 63, 0).
        host.player.setXRot(90.0F);
        ItemStack shovel = charged(new ItemStack(new ShovelItem(new Item.Properties()) {
            @Override
            public int getUseDuration(ItemStack stack, LivingEntity entity) {
                return WOVEN;
            }
        }));
        startUse(host.player, shovel);
        // Twelve held ticks change nothing, and on the thirteenth the shovel turns the
        // neighbouring grass at (1, 63, 1) into a path.
        hold(host, shovel, 12);
        assertSame(Blocks.GRASS_BLOCK, host.level.getBlockState(new BlockPos(1, 63, 1)).getBlock());
        hold(host, shovel, 1);
        assertSame(Blocks.DIRT_PATH, host.level.getBlockState(new BlockPos(1, 63, 1)).getBlock());
        // Ends the shovel's use so that the next item starts a use of its own.
        host.player.stopUsingItem();

        ItemStack tool = charged(new ItemStack(new Item(new Item.Properties()) {
            @Override
            public int getUseDuration(ItemStack stack, LivingEntity entity) {
                return WOVEN;
            }
        }));
        startUse(host.player, tool);
        // A plain tool held for the full duration mines the block looked at, (0, 63, 0), and
        // leaves the shovel's path at (1, 63, 1) untouched.
        hold(host, tool, WOVEN);
        assertTrue(host.level.getBlockState(new BlockPos(0, 63, 0)).isAir());
        assertSame(Blocks.DIRT_PATH, host.level.getBlockState(new BlockPos(1, 63, 1)).getBlock());
    }

    @Test
    void aChargedThrowableIsThrownFasterTheLongerItWasHeld() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        ServerPlayer player = host.player;
        ItemStack stack = charged(new ItemStack(new WindChargeItem(new Item.Properties()), 4));
        startUse(player, stack);

        // ItemMixin.releaseUsing hands over the use duration minus the ticks left
        assertFalse(ChargeEffectsHandler.handleThrowableRelease(stack, host.level, player, 4));
        assertTrue(ChargeEffectsHandler.handleThrowableRelease(stack, host.level, player, 10));
        assertTrue(ChargeEffectsHandler.handleThrowableRelease(stack, host.level, player, 40));

        List<WindCharge> thrown = host.level.getEntitiesOfClass(WindCharge.class, player.getBoundingBox().inflate(2.0));
        assertEquals(2, thrown.size());
        // The longer hold gives the faster charge, about 1.7 for 10 ticks and about 2.3 for 40.
        // Each throw takes one item, so the count goes from 4 to 2.
        assertEquals(1.7, thrown.get(0).getDeltaMovement().length(), 0.1);
        assertEquals(2.3, thrown.get(1).getDeltaMovement().length(), 0.1);
        assertSame(player, thrown.get(1).getOwner());
        assertEquals(2, stack.getCount());

        // ender pearls gain 0.01 a tick and stop at 2
        ItemStack pearls = charged(new ItemStack(Items.ENDER_PEARL, 2));
        startUse(player, pearls);
        // This pearl was held for WOVEN - 1 ticks. Its speed comes out at 2 and one of the two
        // pearls is used.
        assertTrue(ChargeEffectsHandler.handleThrowableRelease(pearls, host.level, player, WOVEN - 1));
        ThrownEnderpearl pearl = host.level.getEntitiesOfClass(ThrownEnderpearl.class, player.getBoundingBox().inflate(2.0)).get(0);
        assertEquals(2.0, pearl.getDeltaMovement().length(), 0.05);
        assertEquals(1, pearls.getCount());
    }

    /**
     * Adds Charge at level 1 as the only enchantment. The registry comes from ExampleHost's level,
     * so the server must already be started.
     */
    private static ItemStack charged(ItemStack stack) {
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(ExampleHost.get().level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.CHARGE), 1);
        stack.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        return stack;
    }

    /** What ItemMixin.use / ThrowableItemMixin.use call. */
    private static void startUse(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Asserts that the stack counts as charged before the use begins.
        assertTrue(ChargeEnchantmentHelper.hasChargeEnchantment(stack, player));
        player.startUsingItem(InteractionHand.MAIN_HAND);
        ChargeEnchantmentHelper.createChargeKineticWeapon().makeSound(player);
    }

    /** Per use tick: what ItemStackMixin.onUseTick calls, then the host tick. */
    private static void hold(ExampleHost host, ItemStack stack, int ticks) {
        // The loop stops early once the player no longer uses the item. The remaining ticks are
        // read before the tick that lowers them.
        for (int i = 0; i < ticks && host.player.isUsingItem(); i++) {
            int remaining = host.player.getUseItemRemainingTicks();
            ChargeEnchantmentHelper.createChargeKineticWeapon().damageEntities(stack, remaining, host.player, EquipmentSlot.MAINHAND);
            // Damage and tool effects see the same remaining-ticks count for this tick.
            ChargeEffectsHandler.handleToolEffects(stack, host.level, host.player, remaining);
            host.tickServer();
        }
    }

    /**
     * Lays grass over x -3 to 3 and z -3 to 6 at y 63, so that tilling, paths and mining find a
     * block under and ahead of the player.
     */
    private static void grass(ServerLevel level) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 6; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            }
        }
    }
}
