/*
 * Exercises the execute-line slash packet against a block and against entities while the player
 * holds the Execute Line enchantment. Each case creates a line through ExecuteLineManager, reads
 * its stored angle and sends a slash at that angle, and the packet acts only when the angle
 * matches. The active count from SlashEffectRenderer is static, so each case compares against a
 * baseline taken before slashing.
 */
package cn.fenrino.mafishaimod.network.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.fenrino.mafishaimod.client.renderer.SlashEffectRenderer;
import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineManager;
import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineTest;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

class ExecuteLineSlashC2SPacketTest {
    @TempDir
    Path world;

    @Test
    void serverExecutesABlockWithBurstAndSetsTheDragonDyingOnlyAlongTheLine() {
        ExampleHost host = ExampleHost.get().startServer(world);
        ExecuteLineTest.holdExecuteLine(host);
        BlockPos pos = new BlockPos(5, 0, 5);
        // Flag 3 both notifies neighbours and sends the change to clients.
        host.level.setBlock(pos, Blocks.END_STONE.defaultBlockState(), 3);
        ExecuteLineManager.createLineForBlock(pos);
        float blockAngle = ExecuteLineManager.getExecuteLineData(pos).getAngle();
        // This is the baseline of active slash bursts, and each accepted slash adds one.
        int bursts = SlashEffectRenderer.getActiveCount();

        // An angle one unit off the line's angle is refused, so the end stone stays.
        ClientPacketDistributor.sendToServer(new ExecuteLineSlashC2SPacket(pos, blockAngle + 1.0f));
        assertSame(Blocks.END_STONE, host.level.getBlockState(pos).getBlock());
        // The exact angle breaks the block, drops its line data and starts one burst.
        ClientPacketDistributor.sendToServer(new ExecuteLineSlashC2SPacket(pos, blockAngle));
        assertTrue(host.level.isEmptyBlock(pos));
        assertNull(ExecuteLineManager.getExecuteLineData(pos));
        assertEquals(bursts + 1, SlashEffectRenderer.getActiveCount());

        EnderDragon dragon = new EnderDragon(EntityType.ENDER_DRAGON, host.level);
        dragon.setPos(30, 0, 0);
        host.level.addFreshEntity(dragon);
        ExecuteLineManager.createLineForEntity(dragon.getId());
        // The dragon is slashed rather than removed. Its health goes to 0 and it enters its DYING
        // phase while staying in the level.
        ClientPacketDistributor.sendToServer(new ExecuteLineSlashC2SPacket(dragon.getId(), ExecuteLineManager.getExecuteLineData(dragon.getId()).getAngle()));
        assertEquals(0, dragon.getHealth());
        assertSame(EnderDragonPhase.DYING, dragon.getPhaseManager().getCurrentPhase());
        assertFalse(dragon.isRemoved());
        assertEquals(bursts + 2, SlashEffectRenderer.getActiveCount());
    }

    @Test
    void aSlashLeavesUnbreakableBlocksAndKillsAPlayerInsteadOfRemovingIt() {
        ExampleHost host = ExampleHost.get().startServer(world);
        ExecuteLineTest.holdExecuteLine(host);
        BlockPos pos = new BlockPos(5, 0, 5);
        host.level.setBlock(pos, Blocks.BEDROCK.defaultBlockState(), 3);
        ExecuteLineManager.createLineForBlock(pos);
        // Bedrock survives even a correctly angled slash.
        ClientPacketDistributor.sendToServer(new ExecuteLineSlashC2SPacket(pos, ExecuteLineManager.getExecuteLineData(pos).getAngle()));
        assertSame(Blocks.BEDROCK, host.level.getBlockState(pos).getBlock());

        ServerPlayer victim = new ServerPlayer(host.level, "Victim");
        victim.setPos(3, 0, 0);
        host.level.addFreshEntity(victim);
        ExecuteLineManager.createLineForEntity(victim.getId());
        // A player victim is killed and stays in the level rather than being discarded.
        ClientPacketDistributor.sendToServer(new ExecuteLineSlashC2SPacket(victim.getId(), ExecuteLineManager.getExecuteLineData(victim.getId()).getAngle()));
        assertTrue(victim.isDeadOrDying());
        assertFalse(victim.isRemoved());
    }
}
