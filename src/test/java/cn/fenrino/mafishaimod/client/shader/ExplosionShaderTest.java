/*
 * Checks the client explosion effect in two ways. The first triggers effects 10 and 100 blocks
 * away and expects only the nearer one queued, a render stage event drawing vertices into the
 * dragon rays buffer, and no active explosion after a render pass 2.1 seconds of real time later.
 * The second runs the client command and expects the mod's explosion post effect to be set, the
 * shipped JSON to list passes, and the effect cleared either on the fortieth client tick or at
 * once by the stop command.
 */
package cn.fenrino.mafishaimod.client.shader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

class ExplosionShaderTest {
    @TempDir
    Path world;

    @Test
    void explosionWithin64BlocksIsDrawnForTwoSecondsAndAFartherOneIsIgnored() throws InterruptedException {
        ExampleHost.get().startServer(world);
        // Size taken before triggering, so entries left by earlier tests don't upset the count.
        int queued = ExplosionShaderManager.getActiveExplosions().size();
        // what ClientLevelMixin calls at the head of ClientLevel.trackExplosionEffects
        ExplosionShaderHandler.triggerExplosionEffectAt(new Vec3(10, 0, 0));
        // 100 blocks is past the 64 block range in the test name, so this one must not be queued.
        ExplosionShaderHandler.triggerExplosionEffectAt(new Vec3(100, 0, 0));
        assertEquals(queued + 1, ExplosionShaderManager.getActiveExplosions().size());
        var buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        // Index of the next draw, so the checks below read exactly the draw made by this render
        // event.
        int drawn = buffers.drawn.size();
        // Fetched before the event so assertSame can show the event drew into this very buffer.
        var triangles = buffers.getBuffer(RenderTypes.dragonRays()); // every layer is built of triangles
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentBlocks(new LevelRenderState(), new PoseStack()));
        assertFalse(buffers.drawn.get(drawn).vertices.isEmpty());
        assertSame(triangles, buffers.drawn.get(drawn));

        // The wait is real time, not ticks, 100 ms past two seconds; the next render pass must
        // then leave nothing active.
        Thread.sleep(2100);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentBlocks(new LevelRenderState(), new PoseStack()));
        assertFalse(ExplosionShaderManager.hasActiveExplosions());
    }

    @Test
    void testCommandSetsTheShippedPostEffectUntilStopOrFortyTicks() throws Exception {
        ExampleHost host = ExampleHost.get().startServer(world);
        var gameRenderer = Minecraft.getInstance().gameRenderer;
        Identifier explosion = Identifier.fromNamespaceAndPath("mafishaimod", "explosion");
        host.clientCommands.execute("explosion_shader test", new CommandSourceStack());
        assertEquals(explosion, gameRenderer.postEffectId);
        // Read from the classpath, so the check fails if the post effect file is not packaged with
        // the mod.
        var json = getClass().getClassLoader().getResourceAsStream("assets/mafishaimod/post_effect/explosion.json");
        assertNotNull(json);
        JsonObject effect = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(effect.getAsJsonArray("passes").size() > 0);

        // After 39 ticks the effect is still set; the 40th tick clears it.
        for (int i = 0; i < 39; i++) host.tickClient();
        assertEquals(explosion, gameRenderer.postEffectId);
        host.tickClient();
        assertNull(gameRenderer.postEffectId);

        host.clientCommands.execute("explosion_shader test", new CommandSourceStack());
        // Stop clears the effect immediately, without any ticks.
        host.clientCommands.execute("explosion_shader stop", new CommandSourceStack());
        assertNull(gameRenderer.postEffectId);
    }
}
