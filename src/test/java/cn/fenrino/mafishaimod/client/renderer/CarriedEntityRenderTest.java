/*
 * Checks that animation packets for a carried entity change how it is drawn. Animation 1 gives a
 * red hurt overlay in the first-person hand render, animation 2 starts a death animation seen in
 * the third-person render, and the animation state is gone 20 client ticks after the death packet.
 * The carried item is built from a freshly created ender dragon, and its component's uniqueId ties
 * the packets to the animation state.
 */
package cn.fenrino.mafishaimod.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;
import cn.fenrino.mafishaimod.network.packet.CarriedEntityAnimationS2CPacket;

import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CarriedEntityRenderTest {

    @Test
    void animationPacketsDriveHurtAndDeathAndTheEntityIsDrawnInFirstAndThirdPerson(@TempDir Path dir) {
        ExampleHost host = ExampleHost.get().startServer(dir);
        // EntitySpawnReason.LOAD only builds the dragon to copy into the item; it is never added
        // to the level.
        ItemStack stack = CarriedEntityItem.createFromEntity(EntityType.ENDER_DRAGON.create(host.level, EntitySpawnReason.LOAD));
        CarriedEntityData data = stack.get(ModDataComponents.CARRIED_ENTITY.get());

        // Sent to the host player as tracker of itself, so the host's client gets it before the
        // hand render below.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(host.player, new CarriedEntityAnimationS2CPacket(data.uniqueId(), 1));
        SubmitNodeCollector firstPerson = new SubmitNodeCollector();
        RenderHandEvent hand = new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(), firstPerson, 0xF000F0, stack);

        // The handler must cancel the hand event and submit exactly one entity in place of the
        // normal hand.
        assertTrue(NeoForge.EVENT_BUS.post(hand).isCanceled());
        assertEquals(1, firstPerson.entities.size());
        assertTrue(((LivingEntityRenderState) firstPerson.entities.get(0).state()).hasRedOverlay);

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(host.player, new CarriedEntityAnimationS2CPacket(data.uniqueId(), 2));
        // Five client ticks after the death packet the render state reads deathTime 5.0, one per
        // tick.
        for (int i = 0; i < 5; i++) {
            host.tickClient();
        }
        // What ItemInHandLayerMixin calls for the third-person hand.
        SubmitNodeCollector thirdPerson = new SubmitNodeCollector();
        CarriedEntityRenderHelper.renderEntity(data, new PoseStack(), thirdPerson, 0xF000F0, 2);

        assertEquals(5.0F, ((LivingEntityRenderState) thirdPerson.entities.get(0).state()).deathTime);
        // Fifteen more ticks make 20 since the death packet, after which no animation state may
        // remain for that id.
        for (int i = 0; i < 15; i++) {
            host.tickClient();
        }
        assertNull(CarriedEntityAnimationManager.getAnimationState(data.uniqueId()));
    }
}
