/*
 * Tracks how long the player keeps looking at one non-empty block while the main-hand item has the
 * execute-line enchantment, and asks the server to spawn a line there once the gaze lasts long
 * enough. The two static fields hold the current target and tick count across post-phase client
 * ticks. Any failed condition clears both.
 */
package cn.fenrino.mafishaimod.client;

import cn.fenrino.mafishaimod.client.renderer.ExecuteLineClientManager;
import cn.fenrino.mafishaimod.network.packet.ExecuteLineSpawnRequestC2SPacket;
import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineEnchantmentHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

@EventBusSubscriber(modid = "mafishaimod", value = Dist.CLIENT)
public class ExecuteLineGazeTracker {

    private static int gazeTimer = 0;
    private static BlockPos lastTargetBlockPos = null;
    
    /**
     * Counted in client ticks. Counting starts on the tick after a block is first targeted, so the
     * request goes out on the 21st consecutive tick on that block.
     */
    private static final int REQUIRED_TICKS = 20; // 1 second

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            reset();
            return;
        }

        // Only track if holding matched enchantment
        if (!ExecuteLineEnchantmentHelper.hasExecuteLineEnchantmentFromStack(mc.player.getMainHandItem())) {
            reset();
            return;
        }

        HitResult hitResult = mc.hitResult;
        
        // We only care about BlockHitResult
        if (hitResult == null || hitResult.getType() == HitResult.Type.MISS) {
            reset();
            return;
        }

        // An entity in the crosshair breaks the gaze even if a block lies behind it.
        if (hitResult instanceof EntityHitResult) {
            reset();
            return;
        }

        if (hitResult instanceof BlockHitResult blockHit) {
            BlockPos pos = blockHit.getBlockPos();

            // Must be a non-empty block
            if (mc.level.isEmptyBlock(pos)) {
                reset();
                return;
            }

            // A new target only records its position, and counting starts on the next tick.
            if (!pos.equals(lastTargetBlockPos)) {
                lastTargetBlockPos = pos;
                gazeTimer = 0;
            } else {
                incrementTimer(pos);
            }
        } else {
            reset();
        }
    }

    private static void incrementTimer(BlockPos pos) {
        // If a line already exists at this position, the timer freezes and no request is sent.
        if (ExecuteLineClientManager.getLineData(pos) != null) {
            return; // Already exists
        }

        gazeTimer++;

        if (gazeTimer >= REQUIRED_TICKS) {
            // The first packet argument is passed as -1 for gaze-triggered requests.
            ClientPacketDistributor.sendToServer(new ExecuteLineSpawnRequestC2SPacket(-1, pos));
            // If no line data shows up for this block, another request follows every 20 ticks
            // while the gaze holds.
            gazeTimer = 0; // Keep rolling
        }
    }

    private static void reset() {
        gazeTimer = 0;
        lastTargetBlockPos = null;
    }
}
