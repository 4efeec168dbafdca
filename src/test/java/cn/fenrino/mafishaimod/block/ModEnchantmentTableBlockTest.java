/*
 * Places the mod's enchantment table, opens it as the host's player, and checks that the menu
 * edits the block entity's own container and that all three slots survive a save and reload.
 * openTable is public and static so other tests can reuse the same placement and opening steps.
 */
package cn.fenrino.mafishaimod.block;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.block.entity.EnchantmentTableBlockEntity;
import cn.fenrino.mafishaimod.gui.EnchantmentTableMenu;
import cn.fenrino.mafishaimod.item.ModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ModEnchantmentTableBlockTest {
    /**
     * One fixed position shared by openTable and the test, so getBlockEntity(POS) finds the table
     * that was just placed.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);

    @TempDir
    Path world;

    /** The table placed at POS and used by the host's player: the menu it opened. */
    public static EnchantmentTableMenu openTable(ExampleHost host) {
        host.level.setBlock(POS, ModBlocks.ENCHANTMENT_TABLE.get().defaultBlockState(), 3);
        // Using the block with an empty hand on its top face opens the menu as the player's
        // containerMenu; the cast on the next line fails if some other menu opened.
        host.level.getBlockState(POS).useWithoutItem(host.level, host.player, new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
        return (EnchantmentTableMenu) host.player.containerMenu;
    }

    @Test
    void placedTableOpensItsMenuAndKeepsItsThreeSlotsThroughSaveAndLoad() {
        ExampleHost host = ExampleHost.get().startServer(world);
        EnchantmentTableMenu menu = openTable(host);
        EnchantmentTableBlockEntity table = assertInstanceOf(EnchantmentTableBlockEntity.class, host.level.getBlockEntity(POS));
        // The same container instance means writes through the menu's slots land in what the block
        // entity saves.
        assertSame(table.getContainer(), menu.getContainer());

        // Input and Mafish through the menu; the result slot fills from them.
        menu.getSlot(0).set(new ItemStack(Items.IRON_SWORD));
        menu.getSlot(1).set(new ItemStack(ModItems.MAFISH.get()));
        // Saves with full metadata and loads into a brand-new block entity at the same position
        // and state, so the checks below see only what came through the tag.
        CompoundTag saved = table.saveWithFullMetadata(host.level.registryAccess());
        EnchantmentTableBlockEntity loaded = new EnchantmentTableBlockEntity(POS, table.getBlockState());
        loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, host.level.registryAccess(), saved));

        assertTrue(loaded.getContainer().getItem(0).is(Items.IRON_SWORD));
        assertTrue(loaded.getContainer().getItem(1).is(ModItems.MAFISH.get()));
        // The result slot must also hold the sword after reload, next to the input sword and the
        // Mafish.
        assertTrue(loaded.getContainer().getItem(2).is(Items.IRON_SWORD));
    }
}
