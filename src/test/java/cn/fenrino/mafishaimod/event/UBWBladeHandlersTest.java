/*
 * Tests the UBW blade handlers across client and server. The first test saves a field for the
 * player and posts a login event so the field is active. It then lays a dirt floor and lets three
 * falling blades stick into it. Aimed left-click holds activate single blades, a click at empty
 * sky launches the activated ones, and a click holding a UBW sword raises every nearby blade. The
 * second test checks that right-clicking picks a blade up, and that a batch-activate packet
 * releases a carried mob tagged with the caster.
 */
package cn.fenrino.mafishaimod.event;

import static cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManagerTest.savedField;
import static cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManagerTest.ubwSword;
import static org.junit.jupiter.api.Assertions.*;

import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;
import cn.fenrino.mafishaimod.network.packet.BatchActivateC2SPacket;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UBWBladeHandlersTest {
    @TempDir
    Path world;

    @AfterEach
    void forgetTheFormation() {
        // Runs after every test so the next one starts with no activated blades listed.
        FormationManager.clear();   // client state that outlives the test's world
    }

    /** A blade as the field's spawner makes it, falling at (x, z). */
    static ThrownEnchantedItem blade(ExampleHost host, ItemStack item, double x, double z) {
        ThrownEnchantedItem blade = new ThrownEnchantedItem(host.level, x, 1.5, z, item);
        blade.setUbwBlade(true);
        blade.setOwner(host.player);
        // Moving down at 0.4 per tick from y 1.5, the blade reaches the dirt top at y 0 well
        // within the ten server ticks the test allows.
        blade.setDeltaMovement(new Vec3(0, -0.4, 0));
        host.level.addFreshEntity(blade);
        return blade;
    }

    /** Left button held for some client ticks while looking at a point, then released. */
    static void click(ExampleHost host, Vec3 at, int ticks) {
        Vec3 d = at.subtract(host.localPlayer.getEyePosition());
        // Yaw follows Minecraft's convention, where yaw 0 faces +z: a target straight along +z
        // gives atan2(0, d.z) = 0. Pitch is negated because a negative pitch looks up.
        host.localPlayer.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        host.localPlayer.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        Minecraft.getInstance().options.keyAttack.setDown(true);
        // The attack key is held for the given number of client ticks; 12 gives a long hold and 2
        // a short click.
        for (int i = 0; i < ticks; i++) host.tickClient();
        Minecraft.getInstance().options.keyAttack.setDown(false);
        // One more tick after release so the client handles the key going up.
        host.tickClient();
    }

    @Test
    void sweepClickAndMassSummonActivateBladesAndTheFormationLaunches() {
        ExampleHost host = ExampleHost.get().startServer(world);
        savedField(host.level, host.player.getUUID(), new BlockPos(1000, 0, 0));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));   // the caster's field is active
        // A 17 by 17 dirt floor at y -1 from -8 to 8 covers all three blade positions, (0.5, 6.5),
        // (3.5, 6.5) and (-4.5, -4.5).
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) host.level.setBlock(new BlockPos(x, -1, z), Blocks.DIRT.defaultBlockState(), 3);
        }
        ThrownEnchantedItem swept = blade(host, ubwSword(), 0.5, 6.5);
        ThrownEnchantedItem clicked = blade(host, ubwSword(), 3.5, 6.5);
        ThrownEnchantedItem summoned = blade(host, ubwSword(), -4.5, -4.5);
        for (int i = 0; i < 10; i++) host.tickServer();
        assertTrue(swept.isStuckInGround() && clicked.isStuckInGround() && summoned.isStuckInGround());

        // An empty hand makes clicks act only on the blade in sight, not the mass summon tried
        // later with a UBW sword.
        host.localPlayer.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        click(host, swept.position(), 12);
        click(host, clicked.position(), 2);
        for (ThrownEnchantedItem blade : List.of(swept, clicked)) {
            // Redirect level 2 together with leaving the ground marks a blade as activated.
            assertTrue(blade.getRedirectLevel() == 2 && !blade.isStuckInGround());
        }
        click(host, new Vec3(0, 30, -20), 2);   // nothing in sight: the activated blades fly there
        // Positive y and negative z match the target (0, 30, -20), which lies above the blades and
        // toward -z.
        assertTrue(swept.getDeltaMovement().y > 0 && swept.getDeltaMovement().z < 0);
        assertTrue(clicked.getDeltaMovement().y > 0 && clicked.getDeltaMovement().z < 0);

        host.localPlayer.setItemSlot(EquipmentSlot.MAINHAND, ubwSword());
        click(host, new Vec3(0, 30, -20), 2);   // in the field with a UBW item: every nearby blade rises
        // The summoned blade was never aimed at, so only the UBW-item click can have activated it.
        assertTrue(summoned.getRedirectLevel() == 2 && !summoned.isStuckInGround());
    }

    @Test
    void rightClickPicksABladeUpAndActivatingACarrierReleasesItsMob() {
        ExampleHost host = ExampleHost.get().startServer(world);
        ThrownEnchantedItem picked = blade(host, ubwSword(), 0.5, 2.5);
        // The armor stand is never added to the level; only its data goes into the item that the
        // carrier blade holds.
        ItemStack mob = CarriedEntityItem.createFromEntity(EntityType.ARMOR_STAND.create(host.level, EntitySpawnReason.LOAD));
        ThrownEnchantedItem carrier = blade(host, mob, 4.5, 2.5);

        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(host.player, picked));
        // A successful pickup cancels the event with SUCCESS and removes the blade entity from the
        // level.
        assertTrue(event.isCanceled() && event.getCancellationResult() == InteractionResult.SUCCESS && picked.isRemoved());
        // The sword lands in inventory slot 0 still marked as a UBW pickup.
        assertTrue(UBWTerrainManager.isUBWPickup(host.player.getInventory().getItem(0)));

        // The assertion right after expects the server to have handled the packet by the time this
        // call returns.
        ClientPacketDistributor.sendToServer(new BatchActivateC2SPacket(List.of(carrier.getId())));
        assertTrue(carrier.isRemoved());
        // Searches one block around the removed carrier's box for the stand it released.
        ArmorStand released = host.level.getEntitiesOfClass(ArmorStand.class, carrier.getBoundingBox().inflate(1)).get(0);
        // The released mob records the caster's UUID string in its persistent data under the key
        // ubw_caster.
        assertEquals(host.player.getUUID().toString(), released.getPersistentData().getStringOr("ubw_caster", ""));
    }
}
