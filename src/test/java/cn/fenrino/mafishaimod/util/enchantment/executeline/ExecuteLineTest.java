/*
 * Checks the Execute Line enchantment on a host that runs a server and a client together. Holding
 * the enchanted sword marks nearby entities on the server, the marks reach
 * ExecuteLineClientManager, and level-stage renderers draw them until the holder lets go and they
 * lapse. The helpers give both player sides the sword, spawn gravity-free armor stands on the x
 * axis, tick server then client in lockstep, and capture the vertices one render event submits.
 * The second test drives a slash through SlashTracker: only a look movement along the mark's angle
 * kills the target, sends a kill packet and starts a burst.
 */
package cn.fenrino.mafishaimod.util.enchantment.executeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.fenrino.mafishaimod.client.renderer.ExecuteLineClientManager;
import cn.fenrino.mafishaimod.client.renderer.SlashEffectRenderer;
import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.network.packet.ExecuteLineKillS2CPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public class ExecuteLineTest {
    @TempDir
    Path world;

    /** Both sides of the host's player hold an iron sword with Execute Line. */
    public static void holdExecuteLine(ExampleHost host) {
        // The enchantment is looked up in the running level's registries, so this needs a started
        // server. orElseThrow fails the test at once if the key is not registered.
        var line = host.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(ModEnchantments.EXECUTE_LINE).orElseThrow();
        // Starting from an empty set leaves Execute Line at level 1 as the sword's only
        // enchantment.
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(line, 1);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        host.player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // The client player gets its own copy, so emptying one side's hand later leaves the other
        // side's stack as it was.
        host.localPlayer.setItemInHand(InteractionHand.MAIN_HAND, sword.copy());
    }

    static ArmorStand standAt(ExampleHost host, double x) {
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, host.level);
        // Without gravity the stand keeps the position set on the next line for the whole run.
        stand.setNoGravity(true);
        stand.setPos(x, 0, 0);
        host.level.addFreshEntity(stand);
        return stand;
    }

    static void tick(ExampleHost host, int ticks) {
        // Each iteration advances the server before the client, one tick each, so a count of ticks
        // means that many on both sides.
        for (int i = 0; i < ticks; i++) {
            host.tickServer();
            host.tickClient();
        }
    }

    /** Vertices the level-stage renderers submit for one frame. */
    static List<Vector3f> frame() {
        var buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        // The drawn list keeps buffers from earlier frames, so its size is taken first and only
        // entries added after it are returned.
        int before = buffers.drawn.size();
        // Posting this stage event with a fresh render state and pose stack makes every renderer
        // listening on that stage submit its geometry for one frame.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentBlocks(new LevelRenderState(), new PoseStack()));
        // Vertices are flattened in submission order, which the four-at-a-time quad check depends
        // on.
        return buffers.drawn.subList(before, buffers.drawn.size()).stream().flatMap(b -> b.vertices.stream()).toList();
    }

    static int renderedVertices() {
        return frame().size();
    }

    @Test
    void holderMarksNearbyEntitiesSyncsThemAndTheyAreDrawnUntilTheyExpire() {
        ExampleHost host = ExampleHost.get().startServer(world);
        holdExecuteLine(host);
        ArmorStand near = standAt(host, 3);
        ArmorStand far = standAt(host, 40);
        // The stand at x 40 is the out-of-range case; twenty ticks give the server time to mark
        // and sync the near one.
        tick(host, 20);

        assertNotNull(ExecuteLineManager.getExecuteLineData(near.getId()));
        assertNull(ExecuteLineManager.getExecuteLineData(far.getId()));
        assertNotNull(ExecuteLineClientManager.getLineData(near.getId()));
        assertNull(ExecuteLineClientManager.getLineData(far.getId()));
        assertTrue(renderedVertices() > 0);
        // The lightning type draws quads: every four vertices are one strip, a parallelogram.
        List<Vector3f> quads = frame();
        for (int i = 0; i < quads.size(); i += 4) {
            // A quad is a parallelogram exactly when v0 + v2 equals v1 + v3, because its diagonals
            // share a midpoint. For example, corners (0,0), (1,0), (2,1), (1,1) give (2,1) on both
            // sides.
            assertEquals(0, new Vector3f(quads.get(i)).add(quads.get(i + 2)).distance(new Vector3f(quads.get(i + 1)).add(quads.get(i + 3))), 1e-4);
        }
        // Only the client player's hand is emptied and the client manager still holds the mark,
        // yet nothing is drawn, so drawing also depends on the local player's held item.
        host.localPlayer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(0, renderedVertices());

        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With the server holder's hand empty, 200 ticks let the mark lapse. The client entry must
        // also be gone, so the removal reaches the client as well.
        tick(host, 200);
        assertNull(ExecuteLineManager.getExecuteLineData(near.getId()));
        assertNull(ExecuteLineClientManager.getLineData(near.getId()));
    }

    /** A swing (what LocalPlayerSlashMixin calls) and then a 20° look movement at the given screen angle. */
    static void slash(ExampleHost host, double angle) {
        // The reference pose is yaw -90 with level pitch; the slash is measured from here.
        host.localPlayer.setYRot(-90);
        host.localPlayer.setXRot(0);
        // Tracking begins after the reference pose is set and before the look moves, as a swing
        // comes before the mouse movement.
        SlashTracker.startTracking();
        // Yaw moves by 20·cos(angle) and pitch by -20·sin(angle). Angle 0 turns yaw to -70 with
        // pitch 0; angle π/2 keeps yaw at -90 and sets pitch to -20, which looks up.
        host.localPlayer.setYRot(-90 + 20 * (float) Math.cos(angle));
        host.localPlayer.setXRot(-20 * (float) Math.sin(angle));
        // One client tick lets the slash logic see the finished movement.
        host.tickClient();
    }

    @Test
    void slashAlongTheLineExecutesTheTargetAndPlaysTheBurstButAcrossDoesNothing() {
        ExampleHost host = ExampleHost.get().startServer(world);
        holdExecuteLine(host);
        ArmorStand stand = standAt(host, 3);
        tick(host, 20);
        // The slash direction is taken from the synced mark, so the test follows whatever angle
        // the server chose.
        float angle = ExecuteLineClientManager.getLineData(stand.getId()).getAngle();
        // DELIVERED and the active burst count are shared static state, so baselines are taken and
        // only what these slashes add is counted.
        int delivered = PacketDistributor.DELIVERED.size();
        int bursts = SlashEffectRenderer.getActiveCount();

        // Adding π/2 makes the movement perpendicular to the mark.
        slash(host, angle + Math.PI / 2);
        assertTrue(stand.isAlive());
        // An unchanged delivered count shows the crossing slash sent no packet at all.
        assertEquals(delivered, PacketDistributor.DELIVERED.size());

        slash(host, angle);
        assertTrue(stand.isRemoved());
        // The kill packet must be the most recent packet delivered.
        assertTrue(PacketDistributor.DELIVERED.get(PacketDistributor.DELIVERED.size() - 1) instanceof ExecuteLineKillS2CPacket);
        assertEquals(bursts + 1, SlashEffectRenderer.getActiveCount());
        assertTrue(renderedVertices() > 0);
        // Halfway, the burst's lines (6 each way, 12 vertices a line, before the sparks) stay within their half
        // width (0.04) of the plane z = 0 they are drawn in.
        for (int i = 0; i < 5; i++) host.tickClient();
        // Six lines each way make 12 lines of 12 vertices, 144 in all, so the slice covers only
        // the lines. The 0.05 tolerance sits just above the 0.04 half width.
        frame().subList(0, 144).forEach(v -> assertEquals(0, v.z, 0.05));
    }
}
