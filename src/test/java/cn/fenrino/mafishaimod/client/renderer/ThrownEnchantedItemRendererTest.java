/*
 * Checks how the thrown item renderer orients what it draws. An ordinary item is drawn with its
 * sprite tip pointing along the flight, and a carried mob is drawn as an entity, not an item, with
 * its model's up axis along the flight. draw runs createRenderState, extractRenderState and submit
 * in the order the entity render pass uses and returns the collector, so the test can read the
 * submitted poses.
 */
package cn.fenrino.mafishaimod.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;

import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ExampleHost;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThrownEnchantedItemRendererTest {

    /** Extracts and submits the item as the entity render pass does, flying along the given direction. */
    private static SubmitNodeCollector draw(ExampleHost host, ItemStack stack, Vec3 flight) {
        ThrownEnchantedItem item = new ThrownEnchantedItem(host.level, host.player, stack);
        // Speed 1.0 and inaccuracy 0 keep the motion exactly along the given direction, so the
        // expected alignment is exactly 1.
        item.shoot(flight.x, flight.y, flight.z, 1.0F, 0.0F);
        ThrownEnchantedItemRenderer renderer = (ThrownEnchantedItemRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(item);
        ThrownEnchantedItemRenderState state = renderer.createRenderState();
        renderer.extractRenderState(item, state, 1.0F);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), collector, new CameraRenderState());
        return collector;
    }

    /** How far the model's axis, as the pose turns it, points along the flight (1 = exactly). */
    private static double along(Matrix4f pose, float x, float y, Vec3 flight) {
        // transformDirection ignores translation, and normalizing removes any scale, so the dot
        // product with the unit flight vector is the cosine of the angle between them.
        Vector3f axis = pose.transformDirection(new Vector3f(x, y, 0)).normalize();
        // For example, an axis turned onto the flight gives 1, a perpendicular one 0 and an
        // opposite one -1.
        return axis.x * flight.x + axis.y * flight.y + axis.z * flight.z;
    }

    @Test
    void theItemIsSubmittedTipAlongItsFlightAndACarriedMobHeadFirst(@TempDir Path dir) {
        ExampleHost host = ExampleHost.get().startServer(dir);
        // A diagonal with nonzero x, y and z, so a missing or wrong rotation about any axis
        // changes the result.
        Vec3 flight = new Vec3(1, 1, 0.5).normalize();

        SubmitNodeCollector sword = draw(host, new ItemStack(Items.IRON_SWORD), flight);
        // an item sprite's tip is its upper-right corner
        assertEquals(1.0, along(sword.items.get(0).pose(), 1, 1, flight), 1e-4);

        ItemStack carried = CarriedEntityItem.createFromEntity(EntityType.ARMOR_STAND.create(host.level, EntitySpawnReason.LOAD));
        // The same flight direction as the sword, now with a stack built from an armor stand.
        SubmitNodeCollector mob = draw(host, carried, flight);
        // A carried mob yields no item submission, only a living entity render state.
        assertTrue(mob.items.isEmpty());
        assertInstanceOf(LivingEntityRenderState.class, mob.entities.get(0).state());
        // Axis (0, 1) is the model's up direction, so its head leads along the flight.
        assertEquals(1.0, along(mob.entities.get(0).pose(), 0, 1, flight), 1e-4);
    }
}
