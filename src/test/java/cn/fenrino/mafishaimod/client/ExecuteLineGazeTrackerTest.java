/*
 * Checks that a client holding the execute line and looking at a solid block sends no spawn
 * request during the first 20 client ticks and exactly one on the 21st, and that the server then
 * has line data for that block. Requests are counted only past the packet log's starting size, so
 * packets from earlier tests are ignored.
 */
package cn.fenrino.mafishaimod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.fenrino.mafishaimod.network.packet.ExecuteLineSpawnRequestC2SPacket;
import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineManager;
import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineTest;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.network.PacketDistributor;

class ExecuteLineGazeTrackerTest {
    @TempDir
    Path world;

    @Test
    void gazingAtASolidBlockForTheGazeTimeRequestsALineOnIt() {
        ExampleHost host = ExampleHost.get().startServer(world);
        ExecuteLineTest.holdExecuteLine(host);
        BlockPos pos = new BlockPos(4, 3, -7);
        host.level.setBlock(pos, Blocks.END_STONE.defaultBlockState(), 3);
        // Sets the client's crosshair target straight to the placed block; the finally block
        // clears it so later tests don't inherit a stale target.
        Minecraft.getInstance().hitResult = new BlockHitResult(pos.getCenter(), Direction.WEST, pos, false);
        try {
            int delivered = PacketDistributor.DELIVERED.size();
            for (int i = 0; i < 20; i++) host.tickClient();
            assertEquals(0, requestsSince(delivered));
            host.tickClient();
            assertEquals(1, requestsSince(delivered));
            // Non-null data at pos shows the server acted on the request.
            assertNotNull(ExecuteLineManager.getExecuteLineData(pos));
        } finally {
            Minecraft.getInstance().hitResult = null;
        }
    }

    private static long requestsSince(int from) {
        // Counts only ExecuteLineSpawnRequestC2SPacket instances delivered from index from to the
        // end of the log; any other packet in that range is skipped.
        return PacketDistributor.DELIVERED.subList(from, PacketDistributor.DELIVERED.size()).stream()
                .filter(p -> p instanceof ExecuteLineSpawnRequestC2SPacket).count();
    }
}
