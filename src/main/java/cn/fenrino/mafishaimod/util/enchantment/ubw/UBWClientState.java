/*
 * Keeps client-side static state for the active bounded field: its preset, its center and a flag.
 * Entering a field saves the player's render distance once, drops it to 4 chunks and rebroadcasts
 * client information to the server. Clearing the field restores the saved distance and arms a mesh
 * monitor. tickMeshMonitor, called every client tick, counts consecutive ticks with short compile
 * and upload queues and enough free buffers. After 20 such ticks it sends one MeshReady packet to
 * the server.
 */
package cn.fenrino.mafishaimod.util.enchantment.ubw;

import cn.fenrino.mafishaimod.network.packet.UBWMeshReadyC2SPacket;
import cn.fenrino.mafishaimod.util.DiagnosticLogger;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class UBWClientState {

    // 当前激活的场的状态
    private static TerrainPreset activePreset = null;
    private static BlockPos centerPos = null;
    private static boolean isInBoundedField = false;
    /**
     * -1 means nothing is saved. It is set only on the first entry, so a second setActiveField
     * call cannot overwrite the user's value with 4.
     */
    private static int originalRenderDistance = -1;
    private static final int BOUNDED_FIELD_RENDER_DISTANCE = 4;

    private static boolean waitingForMeshReady = false;
    private static int meshHealthyTicks = 0;
    private static final int MESH_HEALTHY_THRESHOLD_TICKS = 20;
    private static final int FREE_BUFFERS_THRESHOLD = 28;
    private static final int QUEUE_THRESHOLD = 2;

    /**
     * 设置当前激活的场
     */
    public static void setActiveField(TerrainPreset preset, BlockPos center) {
        activePreset = preset;
        centerPos = center;
        isInBoundedField = (preset != null);

        if (preset != null) {
            Minecraft mc = Minecraft.getInstance();
            if (originalRenderDistance < 0) {
                originalRenderDistance = mc.options.renderDistance().get();
            }
            mc.options.renderDistance().set(BOUNDED_FIELD_RENDER_DISTANCE);
            if (mc.player != null && mc.player.connection != null) {
                // Rebroadcasting the rebuilt client information sends the changed view distance to
                // the server.
                mc.player.connection.broadcastClientInformation(mc.options.buildPlayerInformation());
            }
        }

        // Starting a field cancels any pending mesh wait left from a previous clear.
        waitingForMeshReady = false;
        meshHealthyTicks = 0;
    }

    /**
     * 清除场状态
     */
    public static void clearActiveField() {
        activePreset = null;
        centerPos = null;
        isInBoundedField = false;

        if (originalRenderDistance > 0) {
            Minecraft mc = Minecraft.getInstance();
            mc.options.renderDistance().set(originalRenderDistance);
            originalRenderDistance = -1;
            if (mc.player != null && mc.player.connection != null) {
                mc.player.connection.broadcastClientInformation(mc.options.buildPlayerInformation());
            }
        }

        // Arms tickMeshMonitor, so a MeshReady packet follows only after leaving a field.
        waitingForMeshReady = true;
        meshHealthyTicks = 0;
    }

    /**
     * 每客户端 Tick 监控 mesh 队列，队列健康后向服务端发送 MeshReady
     */
    public static void tickMeshMonitor() {
        if (!waitingForMeshReady) return;

        // The array holds compile queue, upload queue and free buffers, in that order. A null
        // result breaks the healthy streak.
        int[] meshData = DiagnosticLogger.getMeshQueueInfo();
        if (meshData == null) {
            meshHealthyTicks = 0;
            return;
        }

        int compileQueue = meshData[0];
        int uploadQueue = meshData[1];
        int freeBuffers = meshData[2];

        // For example, 30 free buffers with queues of 1 and 0 counts as healthy. Any failing tick
        // resets the count, so 20 consecutive healthy ticks are needed.
        if (freeBuffers >= FREE_BUFFERS_THRESHOLD && compileQueue <= QUEUE_THRESHOLD && uploadQueue <= QUEUE_THRESHOLD) {
            meshHealthyTicks++;
        } else {
            meshHealthyTicks = 0;
        }

        if (meshHealthyTicks >= MESH_HEALTHY_THRESHOLD_TICKS) {
            // Disarming here sends the packet only once per clear.
            waitingForMeshReady = false;
            meshHealthyTicks = 0;
            ClientPacketDistributor.sendToServer(new UBWMeshReadyC2SPacket());
        }
    }

    public static boolean isInBoundedField() { return isInBoundedField; }
    public static TerrainPreset getActivePreset() { return activePreset; }
    public static BlockPos getCenterPos() { return centerPos; }
}
