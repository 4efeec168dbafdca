package cn.fenrino.mafishaimod.client.renderer;

import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Client-side manager for execute line rendering data.
 */
public class ExecuteLineClientManager {

    private static final Map<Integer, ExecuteLineData> clientLines = new ConcurrentHashMap<>();
    private static final Map<BlockPos, ExecuteLineData> clientBlockLines = new ConcurrentHashMap<>();

    private static final long lastSyncTick = 0;
    private static long clientTick = 0;

    /**
     * Replaces the client line data with the angles received from the server.
     */
    public static void updateFromServer(Map<Integer, Float> entityAngles, Map<BlockPos, Float> blockAngles, long serverTick) {
        // Full replacement: entities missing from this update disappear.
        clientLines.clear();

        for (Map.Entry<Integer, Float> entry : entityAngles.entrySet()) {
            // Stamped with the local clientTick, not serverTick, so expiry runs on the client
            // clock.
            clientLines.put(entry.getKey(), new ExecuteLineData(entry.getValue(), clientTick));
        }

        // Update block line data
        clientBlockLines.clear();
        for (Map.Entry<BlockPos, Float> entry : blockAngles.entrySet()) {
            clientBlockLines.put(entry.getKey(), new ExecuteLineData(entry.getValue(), clientTick));
        }
    }

    /**
     * Gets line data for a specific entity ID.
     */
    public static ExecuteLineData getLineData(int entityId) {
        return clientLines.get(entityId);
    }

    /**
     * Gets line data for a specific block position.
     */
    public static ExecuteLineData getLineData(BlockPos pos) {
        return clientBlockLines.get(pos);
    }

    /**
     * Checks if an entity has active line data.
     */
    public static boolean hasLine(int entityId) {
        ExecuteLineData data = clientLines.get(entityId);
        // Unlike getLineData, this checks expiry. An expired entry can remain until the next tick
        // removes it.
        return data != null && !data.isExpired(clientTick);
    }

    /**
     * Gets the map of all active lines.
     */
    public static Map<Integer, ExecuteLineData> getAllLines() {
        // Returns the live map. A ConcurrentHashMap lets callers iterate while tick removes
        // entries.
        return clientLines;
    }

    /**
     * Gets the map of all active block lines.
     */
    public static Map<BlockPos, ExecuteLineData> getAllBlockLines() {
        return clientBlockLines;
    }

    /**
     * Called every client tick to update lifetimes.
     */
    public static void tick() {
        // Incremented before the sweep, so entries are judged against the new tick.
        clientTick++;
        // Clean up expired entries
        clientLines.entrySet().removeIf(entry -> entry.getValue().isExpired(clientTick));
        clientBlockLines.entrySet().removeIf(entry -> entry.getValue().isExpired(clientTick));
    }

    /**
     * Gets the current client tick.
     */
    public static long getClientTick() {
        return clientTick;
    }

    /**
     * Clears all data and resets the client tick.
     */
    public static void clear() {
        clientLines.clear();
        clientBlockLines.clear();
        // Entries stamped after this count from tick 0.
        clientTick = 0;
    }

    /**
     * Removes a specific entity line.
     */
    public static void removeLine(int entityId) {
        clientLines.remove(entityId);
    }

    /**
     * Removes a specific block line.
     */
    public static void removeLine(BlockPos pos) {
        clientBlockLines.remove(pos);
    }
}
