/*
 * Checks that dropping an item from the selected slot throws it as a thrown enchanted item,
 * instead of dropping an item entity, when it has Loyalty, the redirect-projectile enchantment, or
 * the UBW pickup flag in its custom data. A plain iron sword is the control case and must stay an
 * ordinary item entity. All four tosses share one level, and each inspects the newest entity it
 * left.
 */
package cn.fenrino.mafishaimod.event;

import static cn.fenrino.mafishaimod.util.enchantment.throwing.ThrowingEnchantmentHelperTest.enchanted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.fml.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OnItemTossTest {
    @TempDir
    Path dir;

    /** The drop key on the stack; the entity it left in the level. */
    private static Entity toss(ExampleHost host, ItemStack stack) {
        ServerPlayer player = host.player;
        player.getInventory().setItem(player.getInventory().selected, stack);
        player.drop(false);
        List<Entity> all = host.level.getAllEntities();
        // Takes the last entity in the list, which the test treats as the one just spawned;
        // entities from earlier tosses stay ahead of it in the same level.
        return all.get(all.size() - 1);
    }

    @Test
    void tossingALoyaltyRedirectOrUbwItemThrowsItInsteadOfDroppingIt() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        CompoundTag ubw = new CompoundTag();
        // The UBW case needs only this boolean flag in custom data, with no enchantment on the
        // sword.
        ubw.putBoolean(UBWTerrainManager.UBW_PICKED_TAG, true);
        ItemStack ubwPickup = new ItemStack(Items.IRON_SWORD);
        ubwPickup.set(DataComponents.CUSTOM_DATA, CustomData.of(ubw));

        // A Loyalty throw must be collectible again, so its pickup mode is ALLOWED.
        assertEquals(AbstractArrow.Pickup.ALLOWED, ((ThrownEnchantedItem) toss(host, enchanted(Items.IRON_SWORD, 1, Enchantments.LOYALTY))).pickup);
        assertTrue(((ThrownEnchantedItem) toss(host, enchanted(Items.IRON_SWORD, 1, ModEnchantments.REDIRECT_PROJECTILE))).isRedirectOnly());
        assertTrue(((ThrownEnchantedItem) toss(host, ubwPickup)).isUbwBlade());
        // An unenchanted, unflagged sword is the control and must still drop normally.
        assertInstanceOf(ItemEntity.class, toss(host, new ItemStack(Items.IRON_SWORD)));
    }
}
