/*
 * Tests Channeling on a thrown enchanted item, which calls one lightning bolt per level on what it
 * strikes, and also tests how the helper reads a book's level and strikes a block. bolts collects
 * bolts from a fixed box around the origin, which covers every strike point used here.
 */
package cn.fenrino.mafishaimod.util.enchantment.channeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChannelingEnchantmentHelperTest {
    @TempDir
    Path dir;

    @Test
    void aThrownItemWithChannelingThreeCallsThreeBoltsOnWhatItHits() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        host.player.setPos(0.5, 64, 0.5);
        ArmorStand target = new ArmorStand(EntityType.ARMOR_STAND, host.level);
        target.setPos(0.5, 64, 6);
        target.setNoGravity(true);
        host.level.addFreshEntity(target);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.set(DataComponents.ENCHANTMENTS, channeling(3));
        // The item starts at z 1.5 and flies along +Z at 2.5 a tick, so after two ticks it has
        // reached about z 6.5 and passed the stand at z 6.
        ThrownEnchantedItem thrown = new ThrownEnchantedItem(host.level, host.player, sword);
        thrown.setPos(0.5, 65, 1.5);
        thrown.shoot(0, 0, 1, 2.5F, 0);
        host.level.addFreshEntity(thrown);

        // Two ticks bring the hit. Level 3 gives three bolts, and the first lands within a block
        // of the stand and is credited to the thrower.
        host.tickServer();
        host.tickServer();
        List<LightningBolt> bolts = bolts(host);
        assertEquals(3, bolts.size());
        assertTrue(bolts.get(0).position().distanceTo(target.position()) < 1.0);
        assertSame(host.player, bolts.get(0).getCause());
        float afterHit = target.getHealth();
        // Health is compared one tick after the bolts appear, and by then the stand has taken
        // damage.
        host.tickServer();
        assertTrue(target.getHealth() < afterHit);
    }

    @Test
    void aBookCountsItsStoredLevelAndABlockIsStruckAtItsBottomCentre() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        // The level is read from the book's stored enchantments and comes back as 2.
        book.set(DataComponents.STORED_ENCHANTMENTS, channeling(2));
        assertEquals(2, ChannelingEnchantmentHelper.getChannelingLevel(book, host.level));

        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, host.level);
        // Block (3, 64, -2) is struck at (3.5, 64, -1.5), with x and z moved to the block's centre
        // and y left on its bottom face. With an armour stand as the last argument, the bolt gets
        // no cause.
        ChannelingEnchantmentHelper.summonLightningAtBlock(host.level, new BlockPos(3, 64, -2), 1, stand);
        LightningBolt bolt = bolts(host).get(0);
        assertEquals(new Vec3(3.5, 64, -1.5), bolt.position());
        assertNull(bolt.getCause());
    }

    private static ItemEnchantments channeling(int level) {
        // The registry comes from ExampleHost's level, so the host must already be started.
        Holder<Enchantment> channeling = ExampleHost.get().level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.CHANNELING);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(channeling, level);
        return enchantments.toImmutable();
    }

    private static List<LightningBolt> bolts(ExampleHost host) {
        return host.level.getEntitiesOfClass(LightningBolt.class, new AABB(-50, 0, -50, 50, 300, 50));
    }
}
