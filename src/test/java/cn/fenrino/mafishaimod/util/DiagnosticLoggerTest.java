package cn.fenrino.mafishaimod.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.LevelRenderState;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiagnosticLoggerTest {

    /** Server ticks (through the UBW manager) and render frames (through DiagnosticClientHandler) each log a line. */
    @Test
    void serverTicksAndClientFramesLogTheirStatistics(@TempDir Path dir) throws Exception {
        ExampleHost host = ExampleHost.get().startServer(dir);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // Lines come once per interval (5 s while UBW is idle); an earlier test in this JVM may have just logged.
            long end = System.currentTimeMillis() + 6000;
            while (System.currentTimeMillis() < end
                    && !(log.toString(StandardCharsets.UTF_8).contains("[Server]") && log.toString(StandardCharsets.UTF_8).contains("[Client]"))) {
                host.tickServer();
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentBlocks(new LevelRenderState(), new PoseStack()));
                Thread.sleep(50);
            }
        } finally {
            System.setErr(err);
        }
        String out = log.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("[Server] tick=") && out.contains("setBlock=[actual="), out);
        // the mesh queues are read by reflection from the client's level renderer
        assertTrue(out.contains("[Client] fps=60") && out.contains("mesh=[compile=0, upload=0, freeBuffers=32, rendered=0"), out);
    }
}
