/*
 * Collects diagnostics for the UBW block transformation and for client rendering, and writes them
 * to an SLF4J logger. On the server side, the transformation code calls counter hooks as blocks
 * change, tickStart/tickEnd time each tick, and serverTick folds the counters into a windowed log
 * line before resetting them. On the client side, clientFrame runs once per frame: it tracks frame
 * time, reads mesh-queue sizes through cached reflection fields, and logs periodically and on
 * alerts. It can also abort the game on sustained overload. Both sides log every 1s while ubwPhase
 * is not "idle" and every 5s otherwise, and all counters are unsynchronized static state.
 */
package cn.fenrino.mafishaimod.util;

import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWClientState;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SectionBufferBuilderPool;
import net.minecraft.client.renderer.chunk.CompileTaskDynamicQueue;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagnostic logger for MafishAI.
 * Logs server-side UBW progress, block update rates, and memory usage.
 * Logs client-side FPS, entity counts, chunk rendering stats, and memory.
 *
 * When UBW is idle, logging is reduced to low-frequency (every 5s) output.
 */
public class DiagnosticLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger("MafishAI-Diag");

    // ========== Server-side counters ==========
    private static int serverTickCount = 0;
    /**
     * Added to in ubwBlockUpdate and zeroed at the end of every serverTick, independently of the
     * logging window.
     */
    private static int ubwBlockUpdatesThisTick = 0;
    private static int ubwBlockUpdatesTotal = 0;
    private static int ubwDynamicExpansionsThisTick = 0;
    /**
     * ubwActive and ubwPhase are set only by ubwStateChange; ubwPhase also drives the log interval
     * on both the server and the client.
     */
    private static boolean ubwActive = false;
    private static String ubwPhase = "idle";

    // ========== setBlock tracking ==========
    private static int actualSetBlockCalls = 0;       // Actual setBlock executions
    /**
     * Together with the fields below, these are window totals: they accumulate between server log
     * lines and are zeroed only when serverTick emits a line.
     */
    private static int skippedSetBlockCalls = 0;      // setBlock calls skipped
    private static int setBlockThisTick = 0;          // setBlock actual calls this tick (peak tracking)
    private static int peakSetBlockPerTick = 0;       // Peak setBlock calls in a single tick
    private static int expandSkippedAlreadyUBW = 0;   // Expand positions skipped: already UBW block
    private static int expandActualTransform = 0;     // Expand positions actually transformed

    // ========== Tick timing ==========
    private static long tickStartNano = 0;
    /**
     * maxTickNanos and totalTickNanos are filled by tickStart/tickEnd pairs, while
     * tickCountInWindow is counted by serverTick, so the average assumes one timed pair per
     * serverTick.
     */
    private static long maxTickNanos = 0;
    private static long totalTickNanos = 0;
    private static int tickCountInWindow = 0;

    // ========== Chunk tracking ==========
    private static final Set<Long> modifiedChunks = new HashSet<>();

    // ========== Timing for specific operations ==========
    private static long operationStartNano = 0;
    /**
     * Reset by transformStart/restoreStart, bumped by operationSetBlock, and read back through
     * getOperationSetBlockCount.
     */
    private static int operationSetBlockCount = 0;
    private static String operationType = "";

    // ========== Client-side counters ==========
    private static int clientFrameCount = 0;
    /**
     * Both timestamps start at 0, so the first serverTick and the first clientFrame always log
     * immediately.
     */
    private static long lastClientLogTime = 0;
    private static long lastServerLogTime = 0;

    // Client-side effect tracking
    private static int explosionEffectsActive = 0;
    /**
     * Latest per-frame effect counts as passed into clientFrame; each call overwrites them.
     */
    private static int slashEffectsActive = 0;
    private static int executeLineEntities = 0;
    private static int carriedEntityRenders = 0;

    // Frame time tracking
    private static long maxFrameTimeNs = 0;

    // Mesh queue growth tracking
    private static int prevCompileQueueSize = -1;
    /**
     * A value of -1 means no sample yet, so the first mesh reading only seeds the previous sizes
     * and is not counted as growth.
     */
    private static int prevUploadQueueSize = -1;
    private static int meshQueueGrowthCompile = 0;  // Max compile queue growth seen in window
    private static int meshQueueGrowthUpload = 0;    // Max upload queue growth seen in window

    // Smart logging intervals
    private static final long LOG_INTERVAL_IDLE_MS = 5000;
    private static final long LOG_INTERVAL_ACTIVE_MS = 1000;

    // FPS below which low-FPS logging kicks in
    private static final int LOW_FPS_THRESHOLD = 30;
    /**
     * Counts down once per low-FPS frame; when it reaches 0 a warning is logged and it is set back
     * to 10.
     */
    private static int lowFpsLogCooldown = 0;

    // ========== Emergency short-circuit (GPU overload protection) ==========
    // When fps < 5 for 5 seconds AND entity count > 5000, crash the game
    // to prevent a GPU driver crash.
    private static long emergencyStartTime = 0;
    /**
     * emergencyStartTime is 0 while no overload episode is running; otherwise it holds the
     * wall-clock millisecond when the current episode began.
     */
    private static final int EMERGENCY_FPS_THRESHOLD = 5;
    private static final int EMERGENCY_ENTITY_THRESHOLD = 5000;
    private static final long EMERGENCY_DURATION_MS = 5000; // 5 seconds

    // ========== Mesh queue access via reflection ==========
    private static Field f_sectionRenderDispatcher;
    /**
     * These are resolved once by initReflection; the two flags below make sure the lookup is
     * attempted at most once.
     */
    private static Field f_compileQueue;
    private static Field f_toUpload;
    private static Field f_bufferPool;
    private static boolean reflectionInitialized = false;
    private static boolean reflectionFailed = false;

    /**
     * Keyed on the phase string, not on ubwActive: any phase other than exactly "idle" selects the
     * 1000 ms interval.
     */
    private static long getLogInterval() {
        return !ubwPhase.equals("idle") ? LOG_INTERVAL_ACTIVE_MS : LOG_INTERVAL_IDLE_MS;
    }

    // ========== Server Tick Logging ==========

    public static void serverTick() {
        serverTickCount++;
        tickCountInWindow++;

        // The peak is folded in before the reset below, so the tick that just ended is included in
        // this window's peak and in the log line.
        if (setBlockThisTick > peakSetBlockPerTick) {
            peakSetBlockPerTick = setBlockThisTick;
        }

        setBlockThisTick = 0;

        long now = System.currentTimeMillis();
        if (now - lastServerLogTime >= getLogInterval()) {
            // The average is in microseconds, e.g. a totalTickNanos of 100,000,000 over 20 ticks
            // gives 5,000,000 ns, which logs as 5000us; an empty window gives 0.
            long avgTickUs = tickCountInWindow > 0 ? (totalTickNanos / tickCountInWindow) / 1000 : 0;
            LOGGER.info("[Server] tick={}, thread={}, ubw={} phase={}, blockUpdates={}, expansions/tick={}, setBlock=[actual={}, skipped={}, peakPerTick={}], expand=[transform={}, skipUBW={}], tickTime=[max={}ms, avg={}us, count={}], chunksModified={}",
                    serverTickCount, Thread.currentThread().getName(),
                    ubwActive, ubwPhase,
                    ubwBlockUpdatesTotal,
                    ubwDynamicExpansionsThisTick,
                    actualSetBlockCalls, skippedSetBlockCalls, peakSetBlockPerTick,
                    expandActualTransform, expandSkippedAlreadyUBW,
                    maxTickNanos / 1_000_000, avgTickUs, tickCountInWindow,
                    modifiedChunks.size());

            // Window totals are cleared only after a line is emitted, so each line covers exactly
            // the ticks since the previous line.
            ubwBlockUpdatesTotal = 0;
            actualSetBlockCalls = 0;
            skippedSetBlockCalls = 0;
            peakSetBlockPerTick = 0;
            expandSkippedAlreadyUBW = 0;
            expandActualTransform = 0;
            maxTickNanos = 0;
            totalTickNanos = 0;
            tickCountInWindow = 0;
            modifiedChunks.clear();
            lastServerLogTime = now;
        }

        // The per-tick counters are zeroed every tick, whether or not a line was logged.
        ubwBlockUpdatesThisTick = 0;
        ubwDynamicExpansionsThisTick = 0;
    }

    public static void tickStart() {
        tickStartNano = System.nanoTime();
    }

    public static void tickEnd() {
        // tickStart must have run first in the same tick; otherwise the elapsed time is measured
        // from the previous start or from 0.
        long elapsed = System.nanoTime() - tickStartNano;
        totalTickNanos += elapsed;
        if (elapsed > maxTickNanos) {
            maxTickNanos = elapsed;
        }
    }

    public static void ubwBlockUpdate(int count) {
        ubwBlockUpdatesThisTick += count;
        ubwBlockUpdatesTotal += count;
    }

    public static void ubwSetBlockExecuted(int x, int z) {
        actualSetBlockCalls++;
        setBlockThisTick++;
        // The chunk key packs chunkX in the high 32 bits and chunkZ in the low 32 bits (& binds
        // tighter than |). For example, x=100, z=-20 gives chunk (6,-2) and key 6<<32 |
        // 0xFFFFFFFE. The mask stops a negative z from sign-filling the high half.
        modifiedChunks.add(((long) (x >> 4)) << 32 | (z >> 4) & 0xFFFFFFFFL);
    }

    public static void ubwSetBlockSkipped() {
        skippedSetBlockCalls++;
    }

    public static void ubwExpandSkippedAlreadyUBW() {
        expandSkippedAlreadyUBW++;
    }

    public static void ubwExpandActualTransform() {
        expandActualTransform++;
    }

    public static void ubwDynamicExpansion(int positionsProcessed) {
        ubwDynamicExpansionsThisTick += positionsProcessed;
    }

    public static void ubwStateChange(String phase, boolean active) {
        ubwPhase = phase;
        ubwActive = active;
        // Used heap is total minus free, in whole MB. For example, 2048 MiB total with 1024 MiB
        // free logs mem=1024M.
        long usedMB = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024);
        long maxMB = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        LOGGER.info("[UBW] State changed: phase={}, active={}, thread={}, mem={}M/{}M",
                phase, active, Thread.currentThread().getName(), usedMB, maxMB);
    }

    // ========== Operation-level logging ==========

    public static void transformStart(String playerId, int centerX, int centerY, int centerZ,
                                       int radius, String presetName) {
        // Starting a new operation overwrites the timer and type, so only one operation is timed
        // at a time.
        operationStartNano = System.nanoTime();
        operationSetBlockCount = 0;
        operationType = "transform";
        LOGGER.info("[UBW-OP] TRANSFORM START: player={}, center=({},{},{}), radius={}, preset={}, thread={}",
                playerId, centerX, centerY, centerZ, radius, presetName, Thread.currentThread().getName());
    }

    public static void restoreStart(String playerId, int centerX, int centerY, int centerZ,
                                     int totalPositions) {
        operationStartNano = System.nanoTime();
        operationSetBlockCount = 0;
        operationType = "restore";
        LOGGER.info("[UBW-OP] RESTORE START: player={}, center=({},{},{}), totalXZPositions={}, thread={}",
                playerId, centerX, centerY, centerZ, totalPositions, Thread.currentThread().getName());
    }

    public static void operationEnd(String playerId, int totalSetBlocks) {
        // Elapsed time is measured from the last transformStart/restoreStart. The set-block total
        // comes from the caller, not from operationSetBlockCount.
        long elapsedMs = (System.nanoTime() - operationStartNano) / 1_000_000;
        long usedMB = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024);
        LOGGER.info("[UBW-OP] {} END: player={}, totalSetBlocks={}, elapsed={}ms, mem={}M, thread={}",
                operationType.toUpperCase(), playerId, totalSetBlocks, elapsedMs, usedMB,
                Thread.currentThread().getName());
        // Clearing the type marks that no operation is being timed any more.
        operationType = "";
    }

    public static void operationTickProgress(String type, String playerId, int currentRadius,
                                              int maxRadius, int positionsThisTick, int setBlocksThisTick) {
        // Ticks that changed no blocks produce no debug line.
        if (setBlocksThisTick > 0) {
            LOGGER.debug("[UBW-TICK] {}: player={}, radius={}/{}, positions={}, setBlocks={}",
                    type, playerId, currentRadius, maxRadius, positionsThisTick, setBlocksThisTick);
        }
    }

    public static void restoreTickProgress(String playerId, int restoreIndex, int totalPositions,
                                            int setBlocksThisTick) {
        if (setBlocksThisTick > 0) {
            // Integer percentage, e.g. index 250 of 1000 gives 25; a total of 0 reports 0 instead
            // of dividing by zero.
            int percent = totalPositions > 0 ? (restoreIndex * 100 / totalPositions) : 0;
            LOGGER.debug("[UBW-TICK] RESTORE: player={}, progress={}/{} ({}%), setBlocks={}",
                    playerId, restoreIndex, totalPositions, percent, setBlocksThisTick);
        }
    }

    public static void operationSetBlock() {
        operationSetBlockCount++;
    }

    public static int getOperationSetBlockCount() {
        return operationSetBlockCount;
    }

    // ========== Client-side Logging (via reflection) ==========

    /**
     * Initialize reflection fields for mesh queue access.
     */
    private static void initReflection() {
        // Once either flag is set this returns immediately, so a failed lookup is not retried on
        // later frames.
        if (reflectionInitialized || reflectionFailed) return;
        try {
            // Fields are looked up by their declared names. If any of the four lookups throws, the
            // whole group is marked failed.
            f_sectionRenderDispatcher = LevelRenderer.class.getDeclaredField("sectionRenderDispatcher");
            f_sectionRenderDispatcher.setAccessible(true);
            f_compileQueue = SectionRenderDispatcher.class.getDeclaredField("compileQueue");
            f_compileQueue.setAccessible(true);
            f_toUpload = SectionRenderDispatcher.class.getDeclaredField("toUpload");
            f_toUpload.setAccessible(true);
            f_bufferPool = SectionRenderDispatcher.class.getDeclaredField("bufferPool");
            f_bufferPool.setAccessible(true);
            reflectionInitialized = true;
            LOGGER.info("[Diag] Reflection initialized successfully for mesh queue diagnostics");
        } catch (Exception e) {
            // Log available field names for debugging
            LOGGER.warn("[Diag] Reflection init failed: {}. Listing available fields:", e.getMessage());
            // Dumps every declared field name and type of both classes so that the names actually
            // present can be seen in the log.
            try {
                LOGGER.warn("[Diag] LevelRenderer fields: {}", getFieldNames(LevelRenderer.class));
                LOGGER.warn("[Diag] SectionRenderDispatcher fields: {}", getFieldNames(SectionRenderDispatcher.class));
            } catch (Exception e2) {
                LOGGER.warn("[Diag] Failed to list fields: {}", e2.getMessage());
            }
            reflectionFailed = true;
        }
    }

    /**
     * Produces "name:Type" pairs separated by ", ", with no separator before the first pair.
     */
    private static String getFieldNames(Class<?> clazz) {
        StringBuilder sb = new StringBuilder();
        for (Field f : clazz.getDeclaredFields()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(f.getName()).append(":").append(f.getType().getSimpleName());
        }
        return sb.toString();
    }

    /**
     * Get mesh queue stats via reflection. Returns int[4]: {pendingCompile, pendingUpload, freeBuffers, renderedSections}
     * or null if reflection not available.
     */
    private static int[] getMeshQueueData() {
        initReflection();
        // From here on, a null return means no mesh data this frame; callers fall back to "N/A"
        // and skip the queue checks.
        if (reflectionFailed) return null;
        try {
            var mc = Minecraft.getInstance();
            var lr = mc.levelRenderer;
            // There is no renderer or dispatcher yet (for example, before a world is loaded), so
            // null is returned instead of reading fields.
            if (lr == null) return null;

            var dispatcher = (SectionRenderDispatcher) f_sectionRenderDispatcher.get(lr);
            if (dispatcher == null) return null;

            CompileTaskDynamicQueue compileQueue = (CompileTaskDynamicQueue) f_compileQueue.get(dispatcher);
            Queue<?> uploadQueue = (Queue<?>) f_toUpload.get(dispatcher);
            SectionBufferBuilderPool pool = (SectionBufferBuilderPool) f_bufferPool.get(dispatcher);

            // Any exception while reading these values, such as a failed cast, turns into a null
            // result through the catch below.
            int pendingCompile = compileQueue.size();
            int pendingUpload = uploadQueue.size();
            int freeBuffers = pool.getFreeBufferCount();
            int renderedSections = lr.countRenderedSections();

            // The array order is fixed and indexed directly by clientFrame: 0 is the compile
            // queue, 1 is the upload queue, 2 is free buffers and 3 is rendered sections.
            return new int[]{pendingCompile, pendingUpload, freeBuffers, renderedSections};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get mesh queue info as int[4]: {pendingCompile, pendingUpload, freeBuffers, renderedSections}
     * or null if reflection not available.
     */
    public static int[] getMeshQueueInfo() {
        // Public entry point; each call re-reads live values rather than returning a cached
        // snapshot.
        return getMeshQueueData();
    }

    /**
     * Call every client frame to track FPS and system state.
     * Uses Minecraft's actual FPS and frame time.
     */
    public static void clientFrame(int explosionFx, int slashFx, int executeLineFx, int carriedFx) {
        // Counts frames since the last periodic client log line, which resets this counter.
        clientFrameCount++;

        // Update effect stats
        explosionEffectsActive = explosionFx;
        slashEffectsActive = slashFx;
        executeLineEntities = executeLineFx;
        carriedEntityRenders = carriedFx;

        var mc = Minecraft.getInstance();

        // Track frame time (doesn't need reflection — just API call every frame)
        int fps = mc.getFps();
        long frameTimeNs = mc.getFrameTimeNs();

        // Emergency short-circuit check: fps under 5 AND entities > 5000 for >5 seconds
        int entityCountForEmergency = mc.level != null ? mc.level.getEntityCount() : 0;
        // An fps of 0 never counts toward an emergency and ends any running episode through the
        // else branch.
        if (fps > 0 && fps < EMERGENCY_FPS_THRESHOLD && entityCountForEmergency > EMERGENCY_ENTITY_THRESHOLD) {
            long now = System.currentTimeMillis();
            // The first qualifying frame only records the start time and logs an error. A later
            // qualifying frame at least 5000 ms after that throws. For example, with a start at
            // t=10,000, a frame at 14,999 does nothing and a frame at 15,000 aborts.
            if (emergencyStartTime == 0) {
                emergencyStartTime = now;
                LOGGER.error("[EMERGENCY] GPU overload detected! fps={}, entities={}", fps, entityCountForEmergency);
            } else if (now - emergencyStartTime >= EMERGENCY_DURATION_MS) {
                // The RuntimeException below propagates out of clientFrame to whatever called it.
                long usedMB = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024);
                LOGGER.error("[EMERGENCY] CIRCUIT BREAKER TRIGGERED! fps<{} for {}s with {} entities. mem={}M. "
                        + "Crashing to prevent GPU driver crash (bluescreen).",
                        EMERGENCY_FPS_THRESHOLD, EMERGENCY_DURATION_MS / 1000, entityCountForEmergency, usedMB);
                // Intentional crash
                throw new RuntimeException("MafishAI GPU overload protection: fps=" + fps + ", entities=" + entityCountForEmergency
                        + ". Intentional crash to prevent bluescreen. Check latest.log for diagnostics.");
            }
        } else {
            // A single frame that fails the condition restarts the 5 s count from scratch.
            emergencyStartTime = 0; // Reset if conditions no longer met
        }

        // Peak frame time within the current client log window; it is cleared after each periodic
        // line.
        if (frameTimeNs > maxFrameTimeNs) {
            maxFrameTimeNs = frameTimeNs;
        }

        // Get mesh queue data (falls back to N/A if reflection unavailable)
        int[] meshData = getMeshQueueData();
        // Queue growth, low-FPS warnings and overload alerts all need mesh data, so none of them
        // run when reflection is unavailable.
        if (meshData != null) {
            // Track queue growth
            if (prevCompileQueueSize >= 0) {
                // Growth is the change since the previous frame, e.g. from 100 to 160 gives 60.
                // Because the maxima start at 0 each window, shrinking queues never register.
                int compileGrowth = meshData[0] - prevCompileQueueSize;
                int uploadGrowth = meshData[1] - prevUploadQueueSize;
                if (compileGrowth > meshQueueGrowthCompile) meshQueueGrowthCompile = compileGrowth;
                if (uploadGrowth > meshQueueGrowthUpload) meshQueueGrowthUpload = uploadGrowth;
            }
            // The previous sizes are updated every frame, so growth is always measured
            // frame-to-frame, not across the whole window.
            prevCompileQueueSize = meshData[0];
            prevUploadQueueSize = meshData[1];

            // Low-FPS periodic logging — catches frame drops between regular logs
            if (fps > 0 && fps < LOW_FPS_THRESHOLD) {
                lowFpsLogCooldown--;
                // The cooldown starts at 0, so the first low-FPS frame logs at once; after that,
                // every tenth consecutive low-FPS frame logs.
                if (lowFpsLogCooldown <= 0) {
                    lowFpsLogCooldown = 10; // Log at most every 10 frames
                    long usedMB = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024);
                    LOGGER.warn("[Client-LOWFPS] fps={}, frameTime={}ms, thread={}, mesh=[compile={}, upload={}, freeBuffers={}, rendered={}], entities={}, fx=[explosion={}, slash={}, executeLine={}], mem={}M",
                            fps, frameTimeNs / 1_000_000, Thread.currentThread().getName(),
                            meshData[0], meshData[1], meshData[2], meshData[3],
                            mc.level != null ? mc.level.getEntityCount() : 0,
                            explosionFx, slashFx, executeLineFx,
                            usedMB);
                }
            } else {
                // Leaving the low-FPS range resets the cooldown, so the next drop is logged on its
                // first frame.
                lowFpsLogCooldown = 0;
            }

            // Immediate alert for mesh queue overload (>500 compile or >200 upload)
            if (meshData[0] > 500 || meshData[1] > 200) {
                // This alert has no cooldown and fires on every frame while either queue is over
                // its limit.
                LOGGER.error("[Client-ALERT] MESH QUEUE OVERLOAD! compile={}, upload={}, freeBuffers={}, rendered={}, fps={}, frameTime={}ms",
                        meshData[0], meshData[1], meshData[2], meshData[3], fps, frameTimeNs / 1_000_000);
            }
        }

        // Smart logging
        long now = System.currentTimeMillis();
        // Same rule as getLogInterval, so the client interval follows the phase last set by
        // ubwStateChange.
        long interval = !ubwPhase.equals("idle") ? LOG_INTERVAL_ACTIVE_MS : LOG_INTERVAL_IDLE_MS;

        if (now - lastClientLogTime >= interval) {
            // Without a loaded level, the dimension is "none" and the entity count is 0.
            String dimension = mc.level != null ? mc.level.dimension().toString() : "none";
            int entityCount = mc.level != null ? mc.level.getEntityCount() : 0;
            String meshStats;
            if (meshData != null) {
                // The peak growth values are the largest single-frame increases seen since the
                // last client line.
                meshStats = String.format("compile=%d, upload=%d, freeBuffers=%d, rendered=%d, peakGrowth=[compile=%d, upload=%d]",
                        meshData[0], meshData[1], meshData[2], meshData[3],
                        meshQueueGrowthCompile, meshQueueGrowthUpload);
            } else {
                meshStats = "N/A";
            }
            // This reads the render-distance option, which is logged as viewDist.
            int clientRenderDist = mc.options.renderDistance().get();
            // The client-side field state comes from UBWClientState, separately from the server's
            // ubwActive flag.
            boolean ubwClientActive = UBWClientState.isInBoundedField();

            long usedMB = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024);
            long maxMB = Runtime.getRuntime().maxMemory() / (1024 * 1024);

            // The fx values logged here are the arguments of this call, i.e. the current frame's
            // counts.
            LOGGER.info("[Client] fps={}, frames={}, maxFrameTime={}ms, thread={}, dim={}, entities={}, mesh=[{}], viewDist={}, ubwClient={}, fx=[explosion={}, slash={}, executeLine={}, carriedEntity={}], mem={}M/{}M",
                    fps, clientFrameCount, maxFrameTimeNs / 1_000_000,
                    Thread.currentThread().getName(),
                    dimension, entityCount, meshStats, clientRenderDist,
                    ubwClientActive,
                    explosionFx, slashFx, executeLineFx, carriedFx,
                    usedMB, maxMB);

            // These window values are reset only after a line is written, so each line summarises
            // the frames since the previous one.
            clientFrameCount = 0;
            maxFrameTimeNs = 0;
            meshQueueGrowthCompile = 0;
            meshQueueGrowthUpload = 0;
            lastClientLogTime = now;
        }
    }

    /**
     * Simplified version without effect stats.
     */
    public static void clientFrame() {
        // This overload reports zero for all effect counts.
        clientFrame(0, 0, 0, 0);
    }
}
